/*
 * Drives one sample run through both concentrator clients in order: a session is opened and
 * continued, then an access token is fetched and reused to list industry agreements and read the
 * FTP data of one CNPJ, with each result printed.
 */
package exemplo;

import br.com.belrelia.comunicador.pbm.ConcentradorRequest;
import br.com.belrelia.comunicador.pbm.EPharmaConcentradorRequest;
import br.com.belrelia.pbm.epharma.rest.model.BenefitDTO;
import br.com.belrelia.pbm.epharma.rest.model.DataFtpDTO;

/** Um ponto de venda chamando alguns trabalhos das duas classes; o argumento é host:porta do concentrador. */
public class Exemplo {

    public static void main(String[] args) throws Exception {
        // With no argument the run falls back to a local default; arguments after the first are
        // ignored.
        String ip = args.length > 0 ? args[0] : "localhost:8082";
        ConcentradorRequest concentrador = new ConcentradorRequest(ip);
        String token = concentrador.iniciarSessao();
        System.out.println("Token da sessão: " + token);
        // Continues the session just opened, so it relies on the token returned on the line above.
        concentrador.continuarInterativo(token, "1");
        System.out.println("Funcional Card: " + concentrador.iniciarSessaoFuncional("farmacia", "senha", "https://funcional.exemplo"));

        EPharmaConcentradorRequest epharma = new EPharmaConcentradorRequest(ip);
        String tokenEpharma = epharma.obterTokenAutenticacao("https://epharma.exemplo", "farmacia", "senha", "pdv").getAccessToken();
        System.out.println("Token ePharma: " + tokenEpharma);
        for (BenefitDTO beneficio : epharma.obterListaConvenioIndustria("https://epharma.exemplo", tokenEpharma, "12345678000199")) {
            System.out.println("Convênio da indústria: " + beneficio.getId() + " - " + beneficio.getName());
        }
        DataFtpDTO ftp = epharma.obterDadosFtp("https://epharma.exemplo", tokenEpharma, "12345678000199");
        // The folder is joined straight after the port with no separator added.
        System.out.println("FTP: " + ftp.getUser() + "@" + ftp.getHost() + ":" + ftp.getPort() + ftp.getFolder());
    }
}
