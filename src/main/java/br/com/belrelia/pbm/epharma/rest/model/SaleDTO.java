package br.com.belrelia.pbm.epharma.rest.model;

import com.google.gson.Gson;

public class SaleDTO {

    private String authorizationNumber;

    public void setAuthorizationNumber(String authorizationNumber) { this.authorizationNumber = authorizationNumber; }

    /** O JSON que vai no corpo da requisição. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
