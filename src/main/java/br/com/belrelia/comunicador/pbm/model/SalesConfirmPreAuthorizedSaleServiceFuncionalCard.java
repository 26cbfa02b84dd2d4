/*
 * Setter-only confirmation of a pre-authorized sale by authorization code and fiscal document; the
 * tests expect an unset fiscal document to come back as JSON null.
 */
package br.com.belrelia.comunicador.pbm.model;

public class SalesConfirmPreAuthorizedSaleServiceFuncionalCard {

    private String authorizationCode;
    private String fiscalDocument;

    public void setAuthorizationCode(String authorizationCode) { this.authorizationCode = authorizationCode; }
    public void setFiscalDocument(String fiscalDocument) { this.fiscalDocument = fiscalDocument; }
}
