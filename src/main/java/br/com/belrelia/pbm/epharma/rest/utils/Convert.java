package br.com.belrelia.pbm.epharma.rest.utils;

import br.com.belrelia.comunicador.pbm.util.Request;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/** Lê o corpo que o Request pôs sob RESPOSTA; num corpo de erro a chave falta e sai JSONException. */
public class Convert {

    public static <T> T toDTO(JSONObject jsonObject, Class<T> classe) {
        return new Gson().fromJson(jsonObject.getJSONObject(Request.RESPOSTA).toString(), classe);
    }

    public static <T> List<T> toListDTO(JSONObject jsonObject, Class<T[]> classe) {
        return Arrays.asList(new Gson().fromJson(jsonObject.getJSONArray(Request.RESPOSTA).toString(), classe));
    }
}
