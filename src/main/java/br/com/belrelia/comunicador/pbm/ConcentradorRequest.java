/*
 * Wraps calls to a PBM concentrator through one ConcentradorRest client built from a base address.
 * Each public method serializes a request object to JSON with Gson and passes it, with an endpoint
 * path, to sendRequest. The response text is then returned as is, parsed into a response model, or
 * only printed. iniciarSessao yields a token read from the response's dados, which
 * capturarPreAutorizacao and continuarInterativo take back. The Funcional sales methods send a
 * token as a Bearer Authorization header and add the target url into the JSON body.
 */
package br.com.belrelia.comunicador.pbm;

import br.com.belrelia.comunicador.pbm.model.AutenticacaoFuncionalCard;
import br.com.belrelia.comunicador.pbm.model.AutorizacoesRequest;
import br.com.belrelia.comunicador.pbm.model.AutorizarPedido;
import br.com.belrelia.comunicador.pbm.model.AutorizarResposta;
import br.com.belrelia.comunicador.pbm.model.IniciarPedido;
import br.com.belrelia.comunicador.pbm.model.IniciarResposta;
import br.com.belrelia.comunicador.pbm.model.PostResult;
import br.com.belrelia.comunicador.pbm.model.RequestContinueDTO;
import br.com.belrelia.comunicador.pbm.model.SaleTransactionFuncionalCard;
import br.com.belrelia.comunicador.pbm.model.SalesConfirmPreAuthorizedSaleServiceFuncionalCard;
import br.com.belrelia.comunicador.pbm.service.ConcentradorRest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConcentradorRequest {

    /**
     * The single client shared by every method; both constructors assign it, so it is set before
     * any request is sent.
     */
    ConcentradorRest concentradorRest ;           

    /**
     * ip is inserted verbatim between the scheme and /pbm, so it may carry a port after the host.
     */
    public ConcentradorRequest(String ip){
        concentradorRest = new ConcentradorRest("http://"+ip+"/pbm");
    }
    public ConcentradorRequest(){
        concentradorRest = new ConcentradorRest("http://localhost:8082/pbm/");
    }
    
    /**
     * Sends an AutorizacoesRequest filled with fixed values and returns the token from the reply.
     * Returns null when dados is null or when the call or parsing throws. If dados has no "token"
     * member, get returns null, getAsString throws, and that is caught too.
     */
    public String iniciarSessao(){
        String token =null;
        AutorizacoesRequest autR =  new   AutorizacoesRequest ();
        autR.setCdEmp("0");
        autR.setIpServidor("192.168.1.107");
        autR.setIdTerminal("LJ001001");
        autR.setNroCupom("1234");
        autR.setDataVenda("2021-03-05");
        autR.setHoraVenda("10:30:00");
        autR.setOperador("Operador Teste");
        autR.setNroAutorizacao("1234");
        Gson g = new Gson();
        try {
            String resposta = concentradorRest.sendRequest("/iniciarSessao/", g.toJson(autR));
            PostResult result = g.fromJson(resposta,PostResult.class);
            if(result.getDados()!=null){
                // dados is serialized back to JSON and reparsed as a JsonObject so its "token"
                // member can be read by name, whatever type PostResult gives it.
                JsonObject jsonObject = g.fromJson(g.toJson(result.getDados()),JsonObject.class);
                token = jsonObject.get("token").getAsString();
            }
            System.out.println("Resultado: "+resposta);
            return token;
        } catch (Exception ex) {
            Logger.getLogger(ConcentradorRequest.class.getName()).log(Level.SEVERE, null, ex);
            
        }
        return token;
    }
 
   /**
    * Sends only the token; the reply is printed, not returned, and failures are only logged.
    */
   public void capturarPreAutorizacao(String token) {
        RequestContinueDTO continueRequest = new RequestContinueDTO();
        continueRequest.setToken(token);
        Gson g = new Gson();
        try {
            System.out.println("Resultado: "+concentradorRest.sendRequest("/capturaPreAutorizacao/", g.toJson(continueRequest)));
        } catch (Exception ex) {
            Logger.getLogger(ConcentradorRequest.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
       /**
        * Sends the token plus the chosen option; as in capturarPreAutorizacao, the reply is only
        * printed.
        */
       public void continuarInterativo(String token,String opcao) {
        RequestContinueDTO continueRequest = new RequestContinueDTO();
        continueRequest.setToken(token);
        continueRequest.setOpcaoSelecionada(opcao);
        Gson g = new Gson();
        try {
            System.out.println("Resultado: "+concentradorRest.sendRequest("/continuaInterativo/", g.toJson(continueRequest)));
        } catch (Exception ex) {
            Logger.getLogger(ConcentradorRequest.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Logs the request JSON first, and unlike the catching methods, lets any exception from
     * sendRequest or parsing reach the caller.
     */
    public IniciarResposta iniciarSessaoOld(IniciarPedido iniciarPedido)throws Exception {
        Gson g = new Gson();
        System.out.println("Objeto Pedido: "+g.toJson(iniciarPedido));
        return g.fromJson(concentradorRest.sendRequest("/iniciarSessaoTRN/", g.toJson(iniciarPedido)),IniciarResposta.class);
    }

    /**
     * Returns null on any failure, so callers must check for null before reading the response.
     */
    public AutorizarResposta autorizarPreVendaOld(AutorizarPedido autorizacaoPedido) {
        Gson g = new Gson();
        try {
            return g.fromJson(concentradorRest.sendRequest("/autorizarPreVendaTRN/", g.toJson(autorizacaoPedido)),AutorizarResposta.class);
        } catch (Exception ex) {
            Logger.getLogger(ConcentradorRequest.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    public AutorizarResposta confirmarVenda(AutorizacoesRequest autorizacaoPedido) {
        Gson g = new Gson();
        try {
            return g.fromJson(concentradorRest.sendRequest("/confirmarVendaTRN/", g.toJson(autorizacaoPedido)),AutorizarResposta.class);
        } catch (Exception ex) {
            Logger.getLogger(ConcentradorRequest.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
   
    /**
     * Propagates exceptions and returns the whole PostResult wrapper rather than a typed response.
     */
    public PostResult confirmarVendaTelevendas(AutorizacoesRequest autorizacaoPedido) throws Exception {
        Gson g = new Gson();
        return g.fromJson(concentradorRest.sendRequest("/confirmarVendaTelevendas/", g.toJson(autorizacaoPedido)),PostResult.class);
    }


    public String iniciarSessaoFuncional(String login,String password, String url) {
        Gson g = new GsonBuilder().disableHtmlEscaping().create();
        AutenticacaoFuncionalCard autentication =  new   AutenticacaoFuncionalCard (login,password,url);
        try {
            return concentradorRest.sendRequest("/iniciarSessaoFuncional/", g.toJson(autentication));
        } catch (Exception ex) {
            Logger.getLogger(ConcentradorRequest.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
 
    public String salesTransactionFuncional(String token,String url,SaleTransactionFuncionalCard sales)throws Exception{
        Gson g = new Gson();
        String json = g.toJson(sales);
        // Reparsing into a JsonObject lets url be added beside the model's fields; addProperty
        // replaces any existing url member.
        JsonObject jo = new Gson().fromJson(json, JsonElement.class).getAsJsonObject();
        jo.addProperty("url", url);
        Map<String, String> headers= new HashMap<>();
        // The token is prefixed with "Bearer "; a null token yields the header "Bearer null".
        headers.put("Authorization", "Bearer "+token);
        return concentradorRest.sendRequest("/salesTransaction/", jo.toString(),headers);
    }
    
    public String salesConfirmTransactionFuncional(String token,String url,SalesConfirmPreAuthorizedSaleServiceFuncionalCard salesConfirm)throws Exception{
        // serializeNulls keeps null fields as explicit nulls, but the pretty printing does not
        // reach the body, since jo.toString() writes compact JSON.
        Gson g = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
        String json =g.toJson(salesConfirm);
        JsonObject jo = new Gson().fromJson(json, JsonElement.class).getAsJsonObject();
        jo.addProperty("url", url);
        Map<String, String> headers= new HashMap<>();
        headers.put("Authorization", "Bearer "+token);
        return concentradorRest.sendRequest("/salesConfirmTransaction/", jo.toString(),headers);
    }

}
