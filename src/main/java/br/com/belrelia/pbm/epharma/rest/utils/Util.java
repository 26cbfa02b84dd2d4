/*
 * Small static helpers that check input strings and build query strings.
 */
package br.com.belrelia.pbm.epharma.rest.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Util {

    public static boolean isBlank(String valor) {
        return valor == null || valor.trim().isEmpty();
    }

    /** Monta "?nome=v1&nome=v2"; uma lista vazia dá "". */
    public static String obterRequestParamMontado(List<String> valores, String nome) {
        // The builder's length picks the separator, so only the first pair gets the question mark.
        // Values are URL-encoded but the name is not: ["a b", "c"] under ean gives ?ean=a+b&ean=c.
        StringBuilder sb = new StringBuilder();
        for (String valor : valores) {
            sb.append(sb.length() == 0 ? "?" : "&").append(nome).append("=").append(URLEncoder.encode(valor, StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
