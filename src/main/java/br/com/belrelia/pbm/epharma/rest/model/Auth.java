/*
 * Immutable triple of username, password and client id whose toString is its Gson JSON form, with
 * field names as keys; Gson leaves out null fields by default.
 */
package br.com.belrelia.pbm.epharma.rest.model;

import com.google.gson.Gson;

public class Auth {

    private final String username;
    private final String password;
    private final String clientId;

    public Auth(String username, String password, String clientId) {
        this.username = username;
        this.password = password;
        this.clientId = clientId;
    }

    /** O JSON do corpo da autenticação. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
