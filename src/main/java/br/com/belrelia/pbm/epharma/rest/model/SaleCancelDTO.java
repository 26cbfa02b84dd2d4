package br.com.belrelia.pbm.epharma.rest.model;

import com.google.gson.Gson;

public class SaleCancelDTO {

    private String saleNumber;

    public void setSaleNumber(String saleNumber) { this.saleNumber = saleNumber; }

    /** O JSON que vai no corpo da requisição. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
