/*
 * Read-only holder of an access token, which is its only field.
 */
package br.com.belrelia.pbm.epharma.rest.model;

public class TokenDTO {

    private String accessToken;

    public String getAccessToken() { return accessToken; }
}
