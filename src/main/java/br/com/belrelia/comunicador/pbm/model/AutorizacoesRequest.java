/*
 * Mutable, setter-only holder for the data that identifies one sale. Every field, date and time
 * included, is a plain String, and no format is checked here. The tests set only the authorization
 * number before handing it to confirmarVenda or confirmarVendaTelevendas, so the other fields may
 * stay null.
 */
package br.com.belrelia.comunicador.pbm.model;

public class AutorizacoesRequest {

    private String cdEmp;
    private String ipServidor;
    private String idTerminal;
    private String nroCupom;
    private String dataVenda;
    private String horaVenda;
    private String operador;
    private String nroAutorizacao;

    public void setCdEmp(String cdEmp) { this.cdEmp = cdEmp; }
    public void setIpServidor(String ipServidor) { this.ipServidor = ipServidor; }
    public void setIdTerminal(String idTerminal) { this.idTerminal = idTerminal; }
    public void setNroCupom(String nroCupom) { this.nroCupom = nroCupom; }
    public void setDataVenda(String dataVenda) { this.dataVenda = dataVenda; }
    public void setHoraVenda(String horaVenda) { this.horaVenda = horaVenda; }
    public void setOperador(String operador) { this.operador = operador; }
    public void setNroAutorizacao(String nroAutorizacao) { this.nroAutorizacao = nroAutorizacao; }
}
