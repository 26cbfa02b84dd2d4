/*
 * Setter-only session-opening request; the tests expect a 400 from the concentrator when it is
 * sent with nothing set.
 */
package br.com.belrelia.comunicador.pbm.model;

public class IniciarPedido {

    private String idTerminal;
    private String operador;

    public void setIdTerminal(String idTerminal) { this.idTerminal = idTerminal; }
    public void setOperador(String operador) { this.operador = operador; }
}
