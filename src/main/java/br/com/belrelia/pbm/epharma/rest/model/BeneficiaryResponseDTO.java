/*
 * Read-only reply that pairs an eligibility token with the beneficiary id.
 */
package br.com.belrelia.pbm.epharma.rest.model;

public class BeneficiaryResponseDTO {

    private String token;
    private String beneficiaryId;

    public String getToken() { return token; }
    public String getBeneficiaryId() { return beneficiaryId; }
}
