/*
 * Read-only form configuration that pairs a benefit id with a list of EANs; getEans returns the
 * held list itself.
 */
package br.com.belrelia.pbm.epharma.rest.model;

import java.util.List;

public class RegistrationPageConfigDTO {

    private String benefitId;
    private List<String> eans;

    public String getBenefitId() { return benefitId; }
    public List<String> getEans() { return eans; }
}
