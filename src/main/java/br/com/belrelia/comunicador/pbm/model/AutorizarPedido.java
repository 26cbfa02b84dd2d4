/*
 * Setter-only pre-sale request that pairs a session token with a product EAN.
 */
package br.com.belrelia.comunicador.pbm.model;

public class AutorizarPedido {

    private String token;
    private String ean;

    public void setToken(String token) { this.token = token; }
    public void setEan(String ean) { this.ean = ean; }
}
