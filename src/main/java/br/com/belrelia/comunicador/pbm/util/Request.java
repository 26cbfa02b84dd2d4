package br.com.belrelia.comunicador.pbm.util;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chamadas HTTP com JSON ao concentrador. Uma resposta 2xx volta com o corpo sob a chave RESPOSTA,
 * que o Convert lê; qualquer outro status volta como o próprio corpo de erro, sem essa chave, de
 * modo que o Convert lança JSONException e o chamador monta o DefaultError a partir dele. Um corpo
 * que não é JSON lança JSONException aqui mesmo.
 */
public class Request {

    public static final String RESPOSTA = "resposta";
    private static final HttpClient CLIENTE = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    public static JSONObject get(String url, Map<String, String> headers) throws Exception {
        return lerJson(enviar("GET", url, headers, null));
    }

    public static JSONObject post(String url, Map<String, String> headers, String body) throws Exception {
        return lerJson(enviar("POST", url, headers, body));
    }

    /** Envia a requisição e devolve a resposta como veio, qualquer que seja o status. */
    public static HttpResponse<String> enviar(String metodo, String url, Map<String, String> headers, String body) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json; charset=UTF-8");
        headers.forEach((nome, valor) -> {
            if (valor != null) {
                builder.header(nome, valor);
            }
        });
        builder.method(metodo, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
        return CLIENTE.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    private static JSONObject lerJson(HttpResponse<String> resposta) {
        String corpo = resposta.body().trim();
        if (resposta.statusCode() / 100 != 2) {
            return new JSONObject(corpo);
        }
        return new JSONObject().put(RESPOSTA, corpo.startsWith("[") ? new JSONArray(corpo) : new JSONObject(corpo));
    }
}
