/*
 * Read-only reply to a finished sale, with the new sale number and an authorization number.
 */
package br.com.belrelia.pbm.epharma.rest.model;

public class SaleResponseDTO {

    private String saleNumber;
    private String authorizationNumber;

    public String getSaleNumber() { return saleNumber; }
    public String getAuthorizationNumber() { return authorizationNumber; }
}
