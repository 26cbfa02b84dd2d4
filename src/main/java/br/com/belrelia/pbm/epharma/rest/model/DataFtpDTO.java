/*
 * Read-only FTP connection data: host, port, user, password and folder. The test copies each value
 * into a UsuarioFTP before uploading.
 */
package br.com.belrelia.pbm.epharma.rest.model;

public class DataFtpDTO {

    private String host;
    private int port;
    private String user;
    private String password;
    private String folder;

    public String getHost() { return host; }
    public int getPort() { return port; }
    public String getUser() { return user; }
    public String getPassword() { return password; }
    public String getFolder() { return folder; }
}
