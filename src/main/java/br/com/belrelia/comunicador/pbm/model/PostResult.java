/*
 * Holds an untyped payload, so callers must inspect or convert dados themselves.
 */
package br.com.belrelia.comunicador.pbm.model;

public class PostResult {

    private Object dados;

    public Object getDados() { return dados; }
}
