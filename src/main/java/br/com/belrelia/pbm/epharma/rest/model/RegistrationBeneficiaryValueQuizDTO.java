/*
 * Registration form body with a beneficiary id and a list of EANs, turned into JSON by toString
 * through Gson. A null list is left out of the JSON, while an empty list is written as [].
 */
package br.com.belrelia.pbm.epharma.rest.model;

import com.google.gson.Gson;

import java.util.List;

public class RegistrationBeneficiaryValueQuizDTO {

    private String beneficiaryId;
    private List<String> eans;

    public void setBeneficiaryId(String beneficiaryId) { this.beneficiaryId = beneficiaryId; }
    public void setEans(List<String> eans) { this.eans = eans; }

    /** O JSON que vai no corpo da requisição. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
