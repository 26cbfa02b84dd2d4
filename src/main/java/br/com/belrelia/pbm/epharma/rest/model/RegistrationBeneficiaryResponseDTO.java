/*
 * Read-only result of a registration, giving the beneficiary id and the benefit it was filed
 * under.
 */
package br.com.belrelia.pbm.epharma.rest.model;

public class RegistrationBeneficiaryResponseDTO {

    private String beneficiaryId;
    private String benefitId;

    public String getBeneficiaryId() { return beneficiaryId; }
    public String getBenefitId() { return benefitId; }
}
