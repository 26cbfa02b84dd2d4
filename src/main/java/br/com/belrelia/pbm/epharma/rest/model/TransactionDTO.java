/*
 * Transaction body with CNPJ, EAN and quantity, turned into JSON by toString through Gson.
 * Quantity is a boxed Integer, so when it is never set Gson leaves it out instead of sending 0.
 */
package br.com.belrelia.pbm.epharma.rest.model;

import com.google.gson.Gson;

public class TransactionDTO {

    private String cnpj;
    private String ean;
    private Integer quantity;

    public void setCnpj(String cnpj) { this.cnpj = cnpj; }
    public void setEan(String ean) { this.ean = ean; }
    public void setQuantity(Integer quantity) { this.quantity = quantity; }

    /** O JSON que vai no corpo da requisição. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
