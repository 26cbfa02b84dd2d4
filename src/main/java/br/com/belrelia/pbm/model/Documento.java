package br.com.belrelia.pbm.model;

/** O documento da receita; copyReceita é o caminho da cópia local do arquivo. */
public class Documento {

    private String nome;
    private String copyReceita;

    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }
    public String getCopyReceita() { return copyReceita; }
    public void setCopyReceita(String copyReceita) { this.copyReceita = copyReceita; }
}
