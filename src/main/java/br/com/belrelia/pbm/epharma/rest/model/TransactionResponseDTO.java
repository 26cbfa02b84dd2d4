/*
 * Read-only transaction reply with authorization number, CNPJ and a status string; the tests
 * expect values such as PRE_AUTORIZADA and AUTORIZADA.
 */
package br.com.belrelia.pbm.epharma.rest.model;

public class TransactionResponseDTO {

    private String authorizationNumber;
    private String cnpj;
    private String status;

    public String getAuthorizationNumber() { return authorizationNumber; }
    public String getCnpj() { return cnpj; }
    public String getStatus() { return status; }
}
