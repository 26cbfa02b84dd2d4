/*
 * STAND-IN, not the real concentrator. The PBM concentrator is a server of the library's maker that
 * commands the PBM providers, and it is not rebuilt here. This small HTTP server answers, under /pbm,
 * the routes that ConcentradorRequest and EPharmaConcentradorRequest call, from what they send: the
 * tokens, authorization and sale numbers that it issues and later recognises, and what it was sent.
 * A refusal is an error status with the JSON body timestamp, status, error, message, path.
 * The FTP data of /pbm/epharma/info/ftp/{cnpj} come from the settings -Dftp.host, -Dftp.port,
 * -Dftp.usuario and -Dftp.senha (this machine, 21, farmacia, farmacia); the folder is /receitas/{cnpj}.
 */
package concentrador;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves every /pbm request through one handler that merges repeated slashes, sends paths under
 * /pbm/epharma/ to the ePharma dispatcher and all other paths to the concentrator dispatcher,
 * whose routes must match exactly, including the trailing slash. Its state lives only in memory,
 * in concurrent maps: issued tokens, authorizations with the request body that created each one,
 * sale-to-authorization links and registered beneficiaries. Tokens ("TK" plus a number),
 * authorization numbers and sale numbers all draw from one counter that starts at 100000, so the
 * first value issued is 100001 and no two of them repeat. Calls must come in order: a session or
 * authentication first, to get a token; then an authorization; then its confirmation or sale; and
 * a beneficiary must be registered before it can be validated. Any Recusa thrown along the way
 * becomes the JSON error body, with its status mapped to a reason phrase.
 */
public class ConcentradorStub {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> autorizacoes = new ConcurrentHashMap<>();
    private final Map<String, String> vendas = new ConcurrentHashMap<>();
    /** "beneficio/beneficiario" registrado, com os EANs do formulário. */
    private final Map<String, JsonArray> beneficiarios = new ConcurrentHashMap<>();
    private final AtomicLong numeros = new AtomicLong(100000);

    public static HttpServer iniciar(int porta) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
        servidor.createContext("/pbm", new ConcentradorStub()::atender);
        servidor.start();
        return servidor;
    }

    public static void main(String[] args) throws IOException {
        HttpServer servidor = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        System.out.println("Concentrador (stand-in) em http://localhost:" + servidor.getAddress().getPort() + "/pbm");
    }

    private void atender(HttpExchange troca) throws IOException {
        String rota = troca.getRequestURI().getPath().replaceAll("/+", "/");
        int status = 200;
        JsonElement resposta;
        try {
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject pedido = corpo.isBlank() ? new JsonObject() : GSON.fromJson(corpo, JsonObject.class);
            resposta = rota.startsWith("/pbm/epharma/")
                    ? epharma(rota.substring("/pbm/epharma".length()), troca, pedido)
                    : concentrador(rota.substring("/pbm".length()), troca.getRequestHeaders(), pedido);
        } catch (Recusa recusa) {
            status = recusa.status;
            String erro = status == 400 ? "Bad Request" : status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : "Internal Server Error";
            resposta = objeto("timestamp", Instant.now().toString(), "status", status, "error", erro, "message", recusa.getMessage(), "path", rota);
        }
        byte[] bytes = GSON.toJson(resposta).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        troca.sendResponseHeaders(status, bytes.length);
        troca.getResponseBody().write(bytes);
        troca.close();
    }

    private JsonElement concentrador(String rota, Headers headers, JsonObject pedido) {
        switch (rota) {
            case "/iniciarSessao/":
                exigir(pedido, "idTerminal");
                return objeto("dados", objeto("token", novoToken(), "idTerminal", texto(pedido, "idTerminal"), "nroCupom", texto(pedido, "nroCupom")));
            case "/capturaPreAutorizacao/":
                return objeto("dados", objeto("token", sessao(pedido), "nroAutorizacao", novaAutorizacao(pedido)));
            case "/continuaInterativo/":
                return objeto("dados", objeto("token", sessao(pedido), "opcaoSelecionada", exigir(pedido, "opcaoSelecionada")));
            case "/iniciarSessaoTRN/":
                return objeto("token", novoToken(), "mensagem", "Sessão iniciada no terminal " + exigir(pedido, "idTerminal"));
            case "/autorizarPreVendaTRN/":
                sessao(pedido);
                return objeto("nroAutorizacao", novaAutorizacao(pedido), "mensagem", "Pré-venda autorizada para o EAN " + texto(pedido, "ean"));
            case "/confirmarVendaTRN/":
                return confirmacao(pedido);
            case "/confirmarVendaTelevendas/":
                return objeto("dados", confirmacao(pedido));
            case "/iniciarSessaoFuncional/":
                return objeto("token", novoToken(), "login", exigir(pedido, "login"), "url", texto(pedido, "url"));
            case "/salesTransaction/":
                pedido.addProperty("token", bearer(headers));
                pedido.addProperty("authorizationCode", novaAutorizacao(pedido));
                return pedido;
            case "/salesConfirmTransaction/":
                pedido.addProperty("token", bearer(headers));
                autorizacao(exigir(pedido, "authorizationCode"));
                pedido.addProperty("confirmed", true);
                return pedido;
            default:
                throw new Recusa(404, "Rota desconhecida: " + rota);
        }
    }

    private JsonElement epharma(String rota, HttpExchange troca, JsonObject pedido) {
        Headers headers = troca.getRequestHeaders();
        if (texto(headers.getFirst("base_url")) == null) {
            throw new Recusa(500, "base_url da api do epharma não informada");
        }
        if (rota.equals("/autenticacao")) {
            if (texto(pedido, "password") == null) {
                throw new Recusa(401, "Usuário ou senha inválidos");
            }
            return objeto("accessToken", novoToken());
        }
        valido(headers.getFirst("Authorization"));
        if (rota.startsWith("/transacao/") && !rota.endsWith("/devolucao")) {
            valido(headers.getFirst("elegibilityToken"));
        }
        String[] p = rota.split("/");
        if (rota.matches("/convenio/corporativo/[^/]+")) {
            return lista(objeto("cnpj", p[3], "name", "Empresa conveniada à farmácia " + p[3]));
        }
        if (rota.matches("/convenio/corporativo/[^/]+/[^/]+")) {
            return lista(objeto("id", "corporativo-" + p[3], "name", "Convênio corporativo de " + p[3] + " na farmácia " + p[4]));
        }
        if (rota.matches("/convenio/industria/[^/]+")) {
            return lista(objeto("id", "industria-" + p[3], "name", "Programa da indústria na farmácia " + p[3]));
        }
        if (rota.matches("/convenio/[^/]+/beneficiario/[^/]+/validacao")) {
            if (!beneficiarios.containsKey(p[2] + "/" + p[4])) {
                throw new Recusa(404, "Beneficiário " + p[4] + " não registrado no convênio " + p[2]);
            }
            return objeto("token", novoToken(), "beneficiaryId", p[4]);
        }
        if (rota.matches("/beneficio/[^/]+/beneficiario/[^/]+/produto/[^/]+/vinculo")) {
            JsonArray eans = beneficiarios.get(p[2] + "/" + p[4]);
            return objeto("ean", p[6], "linked", eans != null && eans.contains(new JsonPrimitive(p[6])));
        }
        if (rota.matches("/beneficio/[^/]+/beneficiario/registro/configuracao")) {
            List<String> eans = new ArrayList<>();
            String query = troca.getRequestURI().getQuery();
            for (String parametro : query == null ? new String[0] : query.split("&")) {
                if (parametro.startsWith("ean=")) {
                    eans.add(parametro.substring(4));
                }
            }
            return objeto("benefitId", p[2], "eans", eans);
        }
        if (rota.matches("/beneficio/[^/]+/beneficiario/registro")) {
            String beneficiario = exigir(pedido, "beneficiaryId");
            beneficiarios.put(p[2] + "/" + beneficiario, pedido.has("eans") ? pedido.getAsJsonArray("eans") : new JsonArray());
            return objeto("beneficiaryId", beneficiario, "benefitId", p[2]);
        }
        if (rota.matches("/transacao/(pre)?autorizacao")) {
            exigir(pedido, "cnpj");
            pedido.addProperty("status", p[2].equals("preautorizacao") ? "PRE_AUTORIZADA" : "AUTORIZADA");
            pedido.addProperty("authorizationNumber", novaAutorizacao(pedido));
            return pedido;
        }
        if (rota.matches("/transacao/autorizacao/[^/]+/cnpj/[^/]+")) {
            JsonObject autorizacao = autorizacao(p[3]);
            if (!p[5].equals(texto(autorizacao, "cnpj"))) {
                throw new Recusa(404, "Autorização " + p[3] + " não pertence ao CNPJ " + p[5]);
            }
            return autorizacao;
        }
        if (rota.equals("/transacao/venda")) {
            String nroAutorizacao = exigir(pedido, "authorizationNumber");
            autorizacao(nroAutorizacao);
            String venda = String.valueOf(numeros.incrementAndGet());
            vendas.put(venda, nroAutorizacao);
            return objeto("saleNumber", venda, "authorizationNumber", nroAutorizacao);
        }
        if (rota.equals("/transacao/venda/devolucao")) {
            String venda = exigir(pedido, "saleNumber");
            String nroAutorizacao = vendas.remove(venda);
            if (nroAutorizacao == null) {
                throw new Recusa(404, "Venda " + venda + " não encontrada");
            }
            return objeto("saleNumber", venda, "authorizationNumber", nroAutorizacao);
        }
        if (rota.matches("/info/ftp/[^/]+")) {
            return objeto("host", System.getProperty("ftp.host", "localhost"), "port", Integer.getInteger("ftp.port", 21),
                    "user", System.getProperty("ftp.usuario", "farmacia"), "password", System.getProperty("ftp.senha", "farmacia"),
                    "folder", "/receitas/" + p[3]);
        }
        throw new Recusa(404, "Rota desconhecida: " + rota);
    }

    private JsonObject confirmacao(JsonObject pedido) {
        String nroAutorizacao = exigir(pedido, "nroAutorizacao");
        autorizacao(nroAutorizacao);
        return objeto("nroAutorizacao", nroAutorizacao, "mensagem", "Venda confirmada para a autorização " + nroAutorizacao);
    }

    private String novoToken() {
        String token = "TK" + numeros.incrementAndGet();
        tokens.add(token);
        return token;
    }

    private String novaAutorizacao(JsonObject dados) {
        String numero = String.valueOf(numeros.incrementAndGet());
        autorizacoes.put(numero, dados);
        return numero;
    }

    private JsonObject autorizacao(String numero) {
        JsonObject autorizacao = autorizacoes.get(numero);
        if (autorizacao == null) {
            throw new Recusa(404, "Autorização " + numero + " não encontrada");
        }
        return autorizacao;
    }

    private String sessao(JsonObject pedido) {
        return valido(texto(pedido, "token"));
    }

    private String bearer(Headers headers) {
        String autorizacao = headers.getFirst("Authorization");
        if (autorizacao == null || !autorizacao.startsWith("Bearer ")) {
            throw new Recusa(401, "Cabeçalho Authorization Bearer ausente");
        }
        return valido(autorizacao.substring("Bearer ".length()));
    }

    private String valido(String token) {
        if (token == null || !tokens.contains(token)) {
            throw new Recusa(401, "Token inválido ou não emitido por este concentrador");
        }
        return token;
    }

    private static String exigir(JsonObject pedido, String campo) {
        String valor = texto(pedido, campo);
        if (valor == null) {
            throw new Recusa(400, "Campo obrigatório ausente: " + campo);
        }
        return valor;
    }

    private static String texto(JsonObject pedido, String campo) {
        JsonElement valor = pedido.get(campo);
        return valor == null || valor.isJsonNull() ? null : texto(valor.getAsString());
    }

    private static String texto(String valor) {
        return valor == null || valor.isBlank() ? null : valor;
    }

    private static JsonArray lista(JsonElement item) {
        JsonArray lista = new JsonArray();
        lista.add(item);
        return lista;
    }

    private static JsonObject objeto(Object... pares) {
        JsonObject objeto = new JsonObject();
        for (int i = 0; i < pares.length; i += 2) {
            objeto.add((String) pares[i], GSON.toJsonTree(pares[i + 1]));
        }
        return objeto;
    }

    private static class Recusa extends RuntimeException {
        final int status;

        Recusa(int status, String mensagem) {
            super(mensagem);
            this.status = status;
        }
    }
}
