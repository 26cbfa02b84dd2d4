/*
 * Read-only reply carrying an authorization number and a message, with no setters.
 */
package br.com.belrelia.comunicador.pbm.model;

public class AutorizarResposta {

    private String nroAutorizacao;
    private String mensagem;

    public String getNroAutorizacao() { return nroAutorizacao; }
    public String getMensagem() { return mensagem; }
}
