/*
 * Runs ConcentradorRequest against a ConcentradorStub server that is started once for the class
 * and stopped after it. Helpers chain real calls the way a sale does: iniciarTRN opens a session,
 * autorizarPreVenda uses its token to get an authorization number that the confirmation tests pass
 * back, and tokenFuncional logs in for the card-sale calls. Calls that print instead of returning
 * are checked by capturing System.out. Each test opens its own session, so no test depends on
 * another's state.
 */
package br.com.belrelia.comunicador.pbm;

import static org.junit.jupiter.api.Assertions.*;

import br.com.belrelia.comunicador.pbm.model.*;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import concentrador.ConcentradorStub;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConcentradorRequestTest {

    static final String URL = "https://funcional.teste/api";
    static HttpServer servidor;
    static ConcentradorRequest concentrador;

    @BeforeAll
    static void iniciar() throws Exception {
        servidor = ConcentradorStub.iniciar(0);
        // The real port is read back from the server, so no fixed port is assumed.
        concentrador = new ConcentradorRequest("localhost:" + servidor.getAddress().getPort());
    }

    @AfterAll
    static void parar() {
        servidor.stop(0);
    }

    /**
     * Redirects System.out to a UTF-8 buffer only while the call runs, and finally restores it
     * even if the call throws. A Runnable can't throw checked exceptions, so only calls without
     * them can be wrapped.
     */
    static String impresso(Runnable chamada) {
        PrintStream original = System.out;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(saida, true, StandardCharsets.UTF_8));
        try {
            chamada.run();
        } finally {
            System.setOut(original);
        }
        return saida.toString(StandardCharsets.UTF_8);
    }

    static IniciarResposta iniciarTRN() throws Exception {
        IniciarPedido pedido = new IniciarPedido();
        pedido.setIdTerminal("LJ001002");
        return concentrador.iniciarSessaoOld(pedido);
    }

    /**
     * Fills only the authorization number, the one field the confirmation tests set.
     */
    static AutorizacoesRequest venda(String nroAutorizacao) {
        AutorizacoesRequest venda = new AutorizacoesRequest();
        venda.setNroAutorizacao(nroAutorizacao);
        return venda;
    }

    /**
     * Opens a new session and asks for a pre-sale authorization of one EAN. The reply message must
     * name that EAN, and the number is returned for the confirmation tests.
     */
    static String autorizarPreVenda() throws Exception {
        AutorizarPedido pedido = new AutorizarPedido();
        pedido.setToken(iniciarTRN().getToken());
        pedido.setEan("7891234567890");
        AutorizarResposta resposta = concentrador.autorizarPreVendaOld(pedido);
        assertTrue(resposta.getMensagem().contains("7891234567890"));
        return resposta.getNroAutorizacao();
    }

    static String tokenFuncional() {
        // The login result is a raw JSON string, so its token field is parsed out here.
        return JsonParser.parseString(concentrador.iniciarSessaoFuncional("farmacia", "senha", URL)).getAsJsonObject().get("token").getAsString();
    }

    @Test
    void iniciarSessaoDevolveOTokenDaSessaoImpressa() {
        // A one-element array carries the token out of the lambda, because a lambda can only
        // capture effectively final locals.
        String[] token = new String[1];
        String saida = impresso(() -> token[0] = concentrador.iniciarSessao());
        assertNotNull(token[0]);
        // The returned token must also appear in the printed output as a JSON token field.
        assertTrue(saida.contains("\"token\":\"" + token[0] + "\""), saida);
    }

    @Test
    void capturarPreAutorizacaoImprimeAAutorizacaoDaSessao() {
        String token = concentrador.iniciarSessao();
        String saida = impresso(() -> concentrador.capturarPreAutorizacao(token));
        // (?s) lets .* cross line breaks; the same token must be followed directly by a numeric
        // nroAutorizacao.
        assertTrue(saida.matches("(?s)Resultado: .*\"token\":\"" + token + "\",\"nroAutorizacao\":\"\\d+\".*"), saida);
    }

    @Test
    void continuarInterativoImprimeAOpcaoEscolhida() {
        String token = concentrador.iniciarSessao();
        assertTrue(impresso(() -> concentrador.continuarInterativo(token, "2")).contains("\"opcaoSelecionada\":\"2\""));
        // An unknown token must print nothing at all.
        assertEquals("", impresso(() -> concentrador.continuarInterativo("desconhecido", "2")));
    }

    @Test
    void iniciarSessaoOldDevolveTokenEMensagem() throws Exception {
        IniciarResposta resposta = iniciarTRN();
        assertNotNull(resposta.getToken());
        assertEquals("Sessão iniciada no terminal LJ001002", resposta.getMensagem());
    }

    @Test
    void autorizarPreVendaOldEmiteAutorizacao() throws Exception {
        assertNotNull(autorizarPreVenda());
    }

    @Test
    void confirmarVendaNomeiaAAutorizacao() throws Exception {
        // The authorization is issued inside this test, so the confirmation doesn't rely on test
        // order.
        String nroAutorizacao = autorizarPreVenda();
        AutorizarResposta resposta = concentrador.confirmarVenda(venda(nroAutorizacao));
        assertEquals(nroAutorizacao, resposta.getNroAutorizacao());
        assertEquals("Venda confirmada para a autorização " + nroAutorizacao, resposta.getMensagem());
    }

    @Test
    void confirmarVendaTelevendasDevolveOsDados() throws Exception {
        String nroAutorizacao = autorizarPreVenda();
        // getDados is untyped, so the check goes through its toString, which must contain
        // nroAutorizacao=<number>.
        assertTrue(concentrador.confirmarVendaTelevendas(venda(nroAutorizacao)).getDados().toString().contains("nroAutorizacao=" + nroAutorizacao));
    }

    @Test
    void iniciarSessaoFuncionalDevolveOCorpoCru() {
        String corpo = concentrador.iniciarSessaoFuncional("farmacia", "senha", URL);
        // The raw body is matched whole: a word-character token, then the login and the URL, in
        // that order and with no spaces.
        assertTrue(corpo.matches("\\{\"token\":\"\\w+\",\"login\":\"farmacia\",\"url\":\"" + URL + "\"}"), corpo);
    }

    @Test
    void salesTransactionFuncionalEnviaBearerEUrl() throws Exception {
        String token = tokenFuncional();
        SaleTransactionFuncionalCard venda = new SaleTransactionFuncionalCard();
        venda.setCardNumber("6062820000000001");
        // The reply must echo the token, URL and card number that were sent, and must carry an
        // authorization code.
        JsonObject resposta = JsonParser.parseString(concentrador.salesTransactionFuncional(token, URL, venda)).getAsJsonObject();
        assertEquals(token, resposta.get("token").getAsString());
        assertEquals(URL, resposta.get("url").getAsString());
        assertEquals("6062820000000001", resposta.get("cardNumber").getAsString());
        assertNotNull(resposta.get("authorizationCode"));
    }

    @Test
    void salesConfirmTransactionFuncionalEnviaNulosComoNull() throws Exception {
        String token = tokenFuncional();
        // Even a sale with nothing set gets an authorization code, which the confirmation reuses.
        String codigo = JsonParser.parseString(concentrador.salesTransactionFuncional(token, URL, new SaleTransactionFuncionalCard()))
                .getAsJsonObject().get("authorizationCode").getAsString();
        SalesConfirmPreAuthorizedSaleServiceFuncionalCard confirmacao = new SalesConfirmPreAuthorizedSaleServiceFuncionalCard();
        confirmacao.setAuthorizationCode(codigo);
        String resposta = concentrador.salesConfirmTransactionFuncional(token, URL, confirmacao);
        // The unset fiscal document must appear as an explicit JSON null next to confirmed:true.
        assertTrue(resposta.contains("\"fiscalDocument\":null") && resposta.contains("\"confirmed\":true"), resposta);
    }

    @Test
    void falhasDaoNuloOuChegamAoChamador() throws Exception {
        int portaLivre;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, which
        // gives the refused-connection case.
        try (ServerSocket socket = new ServerSocket(0)) {
            portaLivre = socket.getLocalPort();
        }
        // A refused connection and an unknown path must both make iniciarSessao return null
        // instead of throwing.
        assertNull(new ConcentradorRequest("localhost:" + portaLivre).iniciarSessao());
        assertNull(new ConcentradorRequest("localhost:" + servidor.getAddress().getPort() + "/fora").iniciarSessao());
        // These calls throw instead, with the HTTP status in the message: 400 for an empty session
        // request and 404 for an unknown authorization.
        assertTrue(assertThrows(Exception.class, () -> concentrador.iniciarSessaoOld(new IniciarPedido())).getMessage().contains("400"));
        assertTrue(assertThrows(Exception.class, () -> concentrador.confirmarVendaTelevendas(venda("0"))).getMessage().contains("404"));
        // An unknown card token must throw as well.
        assertThrows(Exception.class, () -> concentrador.salesTransactionFuncional("desconhecido", URL, new SaleTransactionFuncionalCard()));
    }
}
