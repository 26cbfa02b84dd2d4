/*
 * Read-only answer on whether one EAN is linked; linked defaults to false.
 */
package br.com.belrelia.pbm.epharma.rest.model;

public class MembershipProductDTO {

    private String ean;
    private boolean linked;

    public String getEan() { return ean; }
    public boolean isLinked() { return linked; }
}
