/*
 * Read-only entry that names an associated client by CNPJ and name.
 */
package br.com.belrelia.pbm.epharma.rest.model;

public class ClientAssociatedDTO {

    private String cnpj;
    private String name;

    public String getCnpj() { return cnpj; }
    public String getName() { return name; }
}
