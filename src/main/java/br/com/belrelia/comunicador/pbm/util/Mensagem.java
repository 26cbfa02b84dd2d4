/*
 * Builds log text for a failed GET or POST; the POST body goes in through string concatenation, so
 * a null body prints as null.
 */
package br.com.belrelia.comunicador.pbm.util;

public class Mensagem {

    public static String msgErroLogGet(String url) {
        return "Erro na requisição GET " + url;
    }

    public static String msgErroLogPost(String url, Object body) {
        return "Erro na requisição POST " + url + " com o corpo " + body;
    }
}
