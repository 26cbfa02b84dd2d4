/*
 * Immutable holder of a login, password and URL, set once in the constructor and with no getters.
 */
package br.com.belrelia.comunicador.pbm.model;

public class AutenticacaoFuncionalCard {

    private final String login;
    private final String password;
    private final String url;

    public AutenticacaoFuncionalCard(String login, String password, String url) {
        this.login = login;
        this.password = password;
        this.url = url;
    }
}
