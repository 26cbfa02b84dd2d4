package br.com.belrelia.comunicador.pbm.service;

import br.com.belrelia.comunicador.pbm.util.Request;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

public class ConcentradorRest {

    private final String urlBase;

    public ConcentradorRest(String urlBase) {
        this.urlBase = urlBase;
    }

    public String sendRequest(String path, String json) throws Exception {
        return sendRequest(path, json, new HashMap<>());
    }

    /** POST do JSON em urlBase + path; um status fora de 2xx vira Exception com o status e o corpo. */
    public String sendRequest(String path, String json, Map<String, String> headers) throws Exception {
        HttpResponse<String> resposta = Request.enviar("POST", urlBase + path, headers, json);
        if (resposta.statusCode() / 100 != 2) {
            throw new Exception("Concentrador respondeu " + resposta.statusCode() + ": " + resposta.body());
        }
        return resposta.body();
    }
}
