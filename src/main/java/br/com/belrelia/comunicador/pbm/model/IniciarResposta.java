/*
 * Read-only reply to a session opening: the session token and a message.
 */
package br.com.belrelia.comunicador.pbm.model;

public class IniciarResposta {

    private String token;
    private String mensagem;

    public String getToken() { return token; }
    public String getMensagem() { return mensagem; }
}
