/*
 * Uploads one local file to an FTP server with Apache Commons Net, taking every setting from a
 * UsuarioFTP.
 */
package br.com.belrelia.comunicador.pbm.util;

import br.com.belrelia.comunicador.pbm.model.UsuarioFTP;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FtpUtil {

    /** Grava o arquivo de pathReceita com o nome nmReceita na pasta do FTP; true quando o servidor o guardou. */
    public static boolean enviaReceitaFtp(UsuarioFTP ftp) throws Exception {
        FTPClient cliente = new FTPClient();
        // The local file is opened first, so a missing file throws before any connection is made.
        try (InputStream arquivo = new FileInputStream(ftp.getPathReceita())) {
            cliente.connect(ftp.getHost(), ftp.getPorta());
            // A refused login returns false instead of throwing, and the finally block still logs
            // out and disconnects.
            if (!cliente.login(ftp.getUsuario(), ftp.getSenha())) {
                return false;
            }
            cliente.enterLocalPassiveMode();
            // Binary type keeps the server from converting line endings, so the stored bytes match
            // the source.
            cliente.setFileType(FTP.BINARY_FILE_TYPE);
            // && short-circuits: if the folder can't be entered, nothing is stored and false comes
            // back.
            return cliente.changeWorkingDirectory(ftp.getPasta()) && cliente.storeFile(ftp.getNmReceita(), arquivo);
        } finally {
            if (cliente.isConnected()) {
                cliente.logout();
                cliente.disconnect();
            }
        }
    }
}
