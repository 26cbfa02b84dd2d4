/*
 * Mutable settings for one upload by FtpUtil.enviaReceitaFtp: host, porta and the credentials for
 * connecting and logging in, pasta as the remote folder to enter, pathReceita as the local file
 * that is read, and nmReceita as the name given to the stored copy.
 */
package br.com.belrelia.comunicador.pbm.model;

public class UsuarioFTP {

    private String host;
    /**
     * Stays 0 until set; FtpUtil passes it to connect unchanged.
     */
    private int porta;
    private String usuario;
    private String senha;
    private String pasta;
    private String pathReceita;
    private String nmReceita;

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPorta() { return porta; }
    public void setPorta(int porta) { this.porta = porta; }
    public String getUsuario() { return usuario; }
    public void setUsuario(String usuario) { this.usuario = usuario; }
    public String getSenha() { return senha; }
    public void setSenha(String senha) { this.senha = senha; }
    public String getPasta() { return pasta; }
    public void setPasta(String pasta) { this.pasta = pasta; }
    public String getPathReceita() { return pathReceita; }
    public void setPathReceita(String pathReceita) { this.pathReceita = pathReceita; }
    public String getNmReceita() { return nmReceita; }
    public void setNmReceita(String nmReceita) { this.nmReceita = nmReceita; }
}
