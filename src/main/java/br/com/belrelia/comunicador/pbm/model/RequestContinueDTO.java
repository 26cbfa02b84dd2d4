/*
 * Setter-only request that continues an interactive session by naming its token and the chosen
 * option.
 */
package br.com.belrelia.comunicador.pbm.model;

public class RequestContinueDTO {

    private String token;
    private String opcaoSelecionada;

    public void setToken(String token) { this.token = token; }
    public void setOpcaoSelecionada(String opcaoSelecionada) { this.opcaoSelecionada = opcaoSelecionada; }
}
