/*
 * Setter-only sale request with card number, product EAN and quantity; quantity is a boxed
 * Integer, so it can stay null when unset.
 */
package br.com.belrelia.comunicador.pbm.model;

public class SaleTransactionFuncionalCard {

    private String cardNumber;
    private String ean;
    private Integer quantity;

    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public void setEan(String ean) { this.ean = ean; }
    public void setQuantity(Integer quantity) { this.quantity = quantity; }
}
