/*
 * Exercises the concentrator client against a ConcentradorStub server started once per class. One
 * access token, obtained in setup, is shared by every test. Helpers rebuild the dependency chain
 * on each use: a beneficiary is registered under the industry benefit, the registration yields an
 * eligibility token, that token plus a CNPJ/EAN transaction yields an authorization, and the
 * authorization yields a sale that can then be cancelled. The FTP test pairs the concentrator's
 * FTP data with an in-memory FakeFtpServer, and the last test walks the error branches.
 */
package br.com.belrelia.comunicador.pbm;

import static org.junit.jupiter.api.Assertions.*;

import br.com.belrelia.comunicador.pbm.model.UsuarioFTP;
import br.com.belrelia.pbm.epharma.rest.model.*;
import br.com.belrelia.pbm.model.Documento;
import com.sun.net.httpserver.HttpServer;
import concentrador.ConcentradorStub;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.*;

class EPharmaConcentradorRequestTest {

    /**
     * BENEFICIO is built from the CNPJ and must equal the id the server gives this pharmacy's
     * industry agreement.
     */
    static final String BASE = "https://epharma.teste", CNPJ = "12345678000199", BENEFICIO = "industria-" + CNPJ, EAN = "7891234567890";
    static HttpServer servidor;
    static EPharmaConcentradorRequest epharma;
    static String token;

    @BeforeAll
    static void iniciar() throws Exception {
        servidor = ConcentradorStub.iniciar(0);
        epharma = new EPharmaConcentradorRequest("localhost:" + servidor.getAddress().getPort());
        // Fetched once; every test reuses this token, so a failure here makes all of them fail.
        token = epharma.obterTokenAutenticacao(BASE, "farmacia", "senha", "pdv").getAccessToken();
    }

    @AfterAll
    static void parar() {
        servidor.stop(0);
    }

    /**
     * Registers the beneficiary under the industry benefit with the single test EAN. Tests that
     * query a beneficiary call this first.
     */
    static RegistrationBeneficiaryResponseDTO registrar(String beneficiario) throws Exception {
        RegistrationBeneficiaryValueQuizDTO formulario = new RegistrationBeneficiaryValueQuizDTO();
        formulario.setBeneficiaryId(beneficiario);
        formulario.setEans(List.of(EAN));
        return epharma.registrarFormRegistroDinamico(BASE, token, BENEFICIO, formulario);
    }

    /**
     * Registers a fixed beneficiary and then asks for its eligibility token, so each caller gets a
     * fresh token without relying on another test.
     */
    static String elegibilidade() throws Exception {
        registrar("11122233344");
        return epharma.obterTokenEligibilidade(BASE, token, BENEFICIO, "11122233344").getToken();
    }

    static TransactionDTO transacao() {
        TransactionDTO transacao = new TransactionDTO();
        transacao.setCnpj(CNPJ);
        transacao.setEan(EAN);
        return transacao;
    }

    static TransactionResponseDTO autorizar() throws Exception {
        // Each call gets a new eligibility token, so every authorization comes from its own chain.
        return epharma.gerarAutorizacao(BASE, token, elegibilidade(), transacao());
    }

    static SaleResponseDTO vender() throws Exception {
        SaleDTO venda = new SaleDTO();
        venda.setAuthorizationNumber(autorizar().getAuthorizationNumber());
        // The sale finishes the authorization just issued, under yet another fresh eligibility
        // token.
        return epharma.finalizarAutorizacaoGerarVenda(BASE, token, elegibilidade(), venda);
    }

    @Test
    void obterTokenAutenticacaoDaUmTokenAceito() throws Exception {
        assertNotNull(token);
        // A follow-up call that succeeds shows the token is accepted; the industry list must hold
        // exactly one entry for this CNPJ.
        assertEquals(1, epharma.obterListaConvenioIndustria(BASE, token, CNPJ).size());
    }

    @Test
    void obterListaConvenioCorporativoDaFarmacia() throws Exception {
        assertEquals(CNPJ, epharma.obterListaConvenioCorporativo(BASE, token, CNPJ).get(0).getCnpj());
    }

    @Test
    void obterListaConvenioCorporativoPorDocumentoNaFarmacia() throws Exception {
        BenefitDTO beneficio = epharma.obterListaConvenioCorporativoPorDocumento(BASE, token, "11122233344", CNPJ).get(0);
        // The benefit id is built from the document, and its name ends with the CNPJ.
        assertEquals("corporativo-11122233344", beneficio.getId());
        assertTrue(beneficio.getName().endsWith(CNPJ));
    }

    @Test
    void obterListaConvenioIndustriaDaFarmacia() throws Exception {
        assertEquals(BENEFICIO, epharma.obterListaConvenioIndustria(BASE, token, CNPJ).get(0).getId());
    }

    @Test
    void obterTokenEligibilidadeDeBeneficiarioRegistrado() throws Exception {
        registrar("22233344455");
        assertEquals("22233344455", epharma.obterTokenEligibilidade(BASE, token, BENEFICIO, "22233344455").getBeneficiaryId());
        // An unregistered document must throw, and the server's message must arrive as the
        // exception message without any added formatting.
        Exception erro = assertThrows(Exception.class, () -> epharma.obterTokenEligibilidade(BASE, token, BENEFICIO, "99999999999"));
        assertEquals("Dados de Autenticação CPF/Carteirinha/Matrícula não foram encontrados vinculados a este plano!", erro.getMessage());
    }

    @Test
    void obterSeBeneficiarioProdutoCadastradoBeneficioPeloEan() throws Exception {
        registrar("33344455566");
        // linked is true for the EAN registered with the beneficiary and false for a different
        // EAN.
        assertTrue(epharma.obterSeBeneficiarioProdutoCadastradoBeneficio(BASE, token, BENEFICIO, "33344455566", EAN).isLinked());
        assertFalse(epharma.obterSeBeneficiarioProdutoCadastradoBeneficio(BASE, token, BENEFICIO, "33344455566", "7890000000000").isLinked());
    }

    @Test
    void obterFormRegistroDinamicoListaOsEans() throws Exception {
        // The EAN list comes back as sent, in the same order, and an empty list gives an empty
        // list.
        assertEquals(List.of(EAN, "7890"), epharma.obterFormRegistroDinamico(BASE, token, BENEFICIO, List.of(EAN, "7890")).getEans());
        assertEquals(List.of(), epharma.obterFormRegistroDinamico(BASE, token, BENEFICIO, List.of()).getEans());
    }

    @Test
    void registrarFormRegistroDinamicoNoBeneficio() throws Exception {
        // The registration echoes the benefit it was filed under.
        assertEquals(BENEFICIO, registrar("44455566677").getBenefitId());
    }

    @Test
    void gerarPreAutorizacaoEmiteNumero() throws Exception {
        TransactionResponseDTO resposta = epharma.gerarPreAutorizacao(BASE, token, elegibilidade(), transacao());
        // Pre-authorization and authorization differ only in status here: PRE_AUTORIZADA versus
        // AUTORIZADA.
        assertEquals("PRE_AUTORIZADA", resposta.getStatus());
        assertNotNull(resposta.getAuthorizationNumber());
    }

    @Test
    void gerarAutorizacaoEmiteNumero() throws Exception {
        TransactionResponseDTO resposta = autorizar();
        assertEquals("AUTORIZADA", resposta.getStatus());
        assertEquals(CNPJ, resposta.getCnpj());
    }

    @Test
    void consultarAutorizacaoAchaAEmitida() throws Exception {
        String numero = autorizar().getAuthorizationNumber();
        // autorizar and this call each get their own eligibility token, so the lookup must find an
        // authorization issued under an earlier token.
        TransactionResponseDTO resposta = epharma.consultarAutorizacao(BASE, token, elegibilidade(), numero, CNPJ);
        assertEquals(numero, resposta.getAuthorizationNumber());
        assertEquals("AUTORIZADA", resposta.getStatus());
    }

    @Test
    void finalizarAutorizacaoGerarVendaNomeiaAAutorizacao() throws Exception {
        SaleResponseDTO venda = vender();
        assertNotNull(venda.getSaleNumber());
        assertNotNull(venda.getAuthorizationNumber());
    }

    @Test
    void cancelarVendaDevolveAVenda() throws Exception {
        SaleResponseDTO venda = vender();
        SaleCancelDTO devolucao = new SaleCancelDTO();
        devolucao.setSaleNumber(venda.getSaleNumber());
        // Cancelling needs only the sale number, and must return both the sale number and the
        // original authorization.
        SaleCancelResponseDTO resposta = epharma.cancelarVenda(BASE, token, devolucao);
        assertEquals(venda.getSaleNumber(), resposta.getSaleNumber());
        assertEquals(venda.getAuthorizationNumber(), resposta.getAuthorizationNumber());
    }

    @Test
    void obterDadosFtpDaFarmacia() throws Exception {
        DataFtpDTO dados = epharma.obterDadosFtp(BASE, token, CNPJ);
        // The host is local, and the folder is built from the CNPJ.
        assertEquals("localhost", dados.getHost());
        assertEquals("/receitas/" + CNPJ, dados.getFolder());
    }

    @Test
    void enviaArquivoReceitaGravaNoFtp(@TempDir Path pasta) throws Exception {
        UnixFakeFileSystem arquivos = new UnixFakeFileSystem();
        // The folder the concentrator reports is created up front so that an upload into it can
        // succeed.
        arquivos.add(new DirectoryEntry("/receitas/" + CNPJ));
        FakeFtpServer ftp = new FakeFtpServer();
        // Control port 0 lets the fake server pick a free port, which is read back after start.
        ftp.setServerControlPort(0);
        // This account must match the user and password the concentrator returns, because those
        // values are copied into the UsuarioFTP.
        ftp.addUserAccount(new UserAccount("farmacia", "farmacia", "/"));
        ftp.setFileSystem(arquivos);
        ftp.start();
        try {
            // Set before obterDadosFtp so that the port it reports can point at this fake server;
            // it is cleared in finally.
            System.setProperty("ftp.port", String.valueOf(ftp.getServerControlPort()));
            DataFtpDTO dados = epharma.obterDadosFtp(BASE, token, CNPJ);
            UsuarioFTP usuario = new UsuarioFTP();
            usuario.setHost(dados.getHost());
            usuario.setPorta(dados.getPort());
            usuario.setUsuario(dados.getUser());
            usuario.setSenha(dados.getPassword());
            usuario.setPasta(dados.getFolder());
            byte[] conteudo = "receita %PDF".getBytes(StandardCharsets.UTF_8);
            Documento receita = new Documento();
            receita.setNome("receita-1.pdf");
            // copyReceita is the path of a real temporary file with known bytes; nome is the name
            // expected on the server.
            receita.setCopyReceita(Files.write(pasta.resolve("copia.pdf"), conteudo).toString());

            assertTrue(epharma.enviaArquivoReceita(receita, usuario));
            FileEntry gravado = (FileEntry) arquivos.getEntry("/receitas/" + CNPJ + "/receita-1.pdf");
            // The stored file must match the source byte for byte, under the document's name in
            // the reported folder.
            assertArrayEquals(conteudo, gravado.createInputStream().readAllBytes());

            // A wrong password must make the upload return false instead of throwing, and no file
            // may be left behind.
            usuario.setSenha("errada");
            receita.setNome("receita-2.pdf");
            assertFalse(epharma.enviaArquivoReceita(receita, usuario));
            assertFalse(arquivos.exists("/receitas/" + CNPJ + "/receita-2.pdf"));
        } finally {
            System.clearProperty("ftp.port");
            ftp.stop();
        }
    }

    @Test
    void respostasDeErroChegamAosRamosDeJSONException() throws Exception {
        // An authorization that doesn't exist gets a 404 body. The client formats it under an
        // operation-specific heading, with path, error, message, timestamp and status on separate
        // lines.
        Exception formatada = assertThrows(Exception.class, () -> epharma.consultarAutorizacao(BASE, token, elegibilidade(), "1", CNPJ));
        assertTrue(formatada.getMessage().matches("Houve um erro durante a consulta da autorização!\nPath: /pbm/epharma/transacao/autorizacao/1/cnpj/" + CNPJ
                + "\nError: Not Found\nMessage: Autorização 1 não encontrada\nTimestamp: \\S+\nStatus: 404"), formatada.getMessage());

        // An empty base URL throws with a fixed message.
        assertEquals("base_url da api do epharma não informada",
                assertThrows(Exception.class, () -> epharma.obterListaConvenioCorporativo("", token, CNPJ)).getMessage());
        // An unknown access token yields a 401, and the raw JSON error body becomes the message
        // without formatting.
        assertTrue(assertThrows(Exception.class, () -> epharma.obterListaConvenioCorporativo(BASE, "desconhecido", CNPJ))
                .getMessage().matches("\\{.*\"status\":401.*}"));

        // An unknown base path on the concentrator makes the call throw with {} as its whole
        // message.
        EPharmaConcentradorRequest semJson = new EPharmaConcentradorRequest("localhost:" + servidor.getAddress().getPort() + "/fora");
        assertEquals("{}", assertThrows(Exception.class, () -> semJson.obterListaConvenioIndustria(BASE, token, CNPJ)).getMessage());
    }
}
