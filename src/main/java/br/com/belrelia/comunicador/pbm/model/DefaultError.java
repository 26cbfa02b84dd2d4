package br.com.belrelia.comunicador.pbm.model;

/** Corpo de erro do concentrador: timestamp, status, error, message e path. */
public class DefaultError {

    private String timestamp;
    private int status;
    private String error;
    private String message;
    private String path;

    public String getTimestamp() { return timestamp; }
    public int getStatus() { return status; }
    public String getError() { return error; }
    public String getMessage() { return message; }
    public String getPath() { return path; }
}
