/*
 * Calls a concentrator service reached at "/pbm/epharma" on a configured host. Every public method
 * except the FTP upload builds a path under that URL and sends a GET or POST through Request with
 * a "base_url" header. It then maps the JSON reply to a DTO through Convert. The only state is the
 * URL fixed in the constructor. No token is stored, so the caller passes the authentication token
 * to each call after login, and also the eligibility token to the pre-authorization,
 * authorization, authorization query and sale calls. Replies that fail JSON mapping are reread as
 * a DefaultError and turned into an exception message; any other failure is logged and rethrown
 * wrapped.
 */
package br.com.belrelia.comunicador.pbm;

import br.com.belrelia.comunicador.pbm.model.DefaultError;
import br.com.belrelia.comunicador.pbm.model.UsuarioFTP;
import br.com.belrelia.comunicador.pbm.util.FtpUtil;
import br.com.belrelia.comunicador.pbm.util.Mensagem;
import br.com.belrelia.comunicador.pbm.util.Request;
import br.com.belrelia.pbm.epharma.rest.model.Auth;
import br.com.belrelia.pbm.epharma.rest.model.BeneficiaryResponseDTO;
import br.com.belrelia.pbm.epharma.rest.model.BenefitDTO;
import br.com.belrelia.pbm.epharma.rest.model.ClientAssociatedDTO;
import br.com.belrelia.pbm.epharma.rest.model.DataFtpDTO;
import br.com.belrelia.pbm.epharma.rest.model.MembershipProductDTO;
import br.com.belrelia.pbm.epharma.rest.model.RegistrationBeneficiaryResponseDTO;
import br.com.belrelia.pbm.epharma.rest.model.RegistrationBeneficiaryValueQuizDTO;
import br.com.belrelia.pbm.epharma.rest.model.RegistrationPageConfigDTO;
import br.com.belrelia.pbm.epharma.rest.model.SaleCancelDTO;
import br.com.belrelia.pbm.epharma.rest.model.SaleCancelResponseDTO;
import br.com.belrelia.pbm.epharma.rest.model.SaleDTO;
import br.com.belrelia.pbm.epharma.rest.model.SaleResponseDTO;
import br.com.belrelia.pbm.epharma.rest.model.TokenDTO;
import br.com.belrelia.pbm.epharma.rest.model.TransactionDTO;
import br.com.belrelia.pbm.epharma.rest.model.TransactionResponseDTO;
import br.com.belrelia.pbm.epharma.rest.utils.Convert;
import br.com.belrelia.pbm.epharma.rest.utils.Util;
import br.com.belrelia.pbm.model.Documento;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EPharmaConcentradorRequest {

    private String baseUrl;

    public EPharmaConcentradorRequest(String ip) {
        baseUrl = "http://" + ip + "/pbm/epharma";
        if (Util.isBlank(ip)) {
            baseUrl = "http://localhost:8082/pbm/epharma";
        }
    }

    /**
     * Posts the Auth body built from the three credentials to "/autenticacao" and maps the reply
     * to a TokenDTO. Unlike the other HTTP calls it sends no Authorization header.
     */
    public TokenDTO obterTokenAutenticacao(String baseUrl, String username, String password, String clientId) throws Exception {
        String url = this.montarUrl("/autenticacao");
        Auth auth = new Auth(username, password, clientId);
        Map<String, String> header = new HashMap<>();
        // The method's baseUrl argument goes in this header, while the field decides where the
        // request is actually sent; the two are independent values.
        header.put("base_url", baseUrl);
        // Starts as an empty object so the catch blocks can always read it. If the failure comes
        // before a reply is assigned, DefaultError is parsed from "{}" and its fields keep Gson's
        // unset defaults.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.post(url, header, auth.toString());
            return Convert.toDTO(jsonObject, TokenDTO.class);
        } catch (JSONException ex) {
            // Reached when the request or Convert.toDTO raises JSONException; the reply body is
            // reread as the API error shape. An exception thrown inside this catch is not caught
            // by the sibling catch below, so this path writes no log entry.
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            String msg = "Houve um erro durante a autenticação na api do epharma!";
            throw new Exception(formatarMsgException(defaultError, msg));
        } catch (Exception ex) {
            // senha mascarada para não ir ao log
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogPost(url, new Auth(username, "****", clientId)), ex);
            // Any other failure is logged, then wrapped, so the thrown message is the cause's
            // toString rather than its bare message.
            throw new Exception(ex);
        }
    }

    /**
     * Lists corporate agreements for the pharmacy CNPJ. A JSON failure here does not use
     * formatarMsgException: it yields only the server message for status 500 and the raw reply
     * text for any other status.
     */
    public List<ClientAssociatedDTO> obterListaConvenioCorporativo(String baseUrl, String tokenAutenticacao, String cnpjFarmacia) throws Exception {
        String url = montarUrl("/convenio/corporativo/" + cnpjFarmacia);
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.get(url, header);
            return Convert.toListDTO(jsonObject, ClientAssociatedDTO[].class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            // Status 500 keeps just the error message; a reply with status 400, for example,
            // becomes an exception whose message is the whole JSON text.
            if (defaultError.getStatus() == 500) {
                throw new Exception(defaultError.getMessage());
            } else {
                throw new Exception(jsonObject.toString());
            }
        } catch (Exception ex) {
            // GET failures log only the URL, which already carries the CNPJ and any other path
            // values.
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogGet(url), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Same flow as the corporate list, narrowed by a beneficiary document placed before the CNPJ
     * in the path, and mapped to BenefitDTO items.
     */
    public List<BenefitDTO> obterListaConvenioCorporativoPorDocumento(String baseUrl, String tokenAutenticacao, String documento, String cnpjFarmacia) throws Exception {
        String url = montarUrl("/convenio/corporativo/" + documento + "/" + cnpjFarmacia);
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.get(url, header);
            return Convert.toListDTO(jsonObject, BenefitDTO[].class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            if (defaultError.getStatus() == 500) {
                throw new Exception(defaultError.getMessage());
            } else {
                throw new Exception(jsonObject.toString());
            }
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogGet(url), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Lists agreements under "/convenio/industria" for the pharmacy CNPJ, with the same
     * status-based error handling as the corporate lists.
     */
    public List<BenefitDTO> obterListaConvenioIndustria(String baseUrl, String tokenAutenticacao, String cnpjFarmacia) throws Exception {
        String url = montarUrl("/convenio/industria/" + cnpjFarmacia);
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.get(url, header);
            return Convert.toListDTO(jsonObject, BenefitDTO[].class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            if (defaultError.getStatus() == 500) {
                throw new Exception(defaultError.getMessage());
            } else {
                throw new Exception(jsonObject.toString());
            }
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogGet(url), ex);
            throw new Exception(ex);
        }
    }

    //elegibilidade beneficiário
    public BeneficiaryResponseDTO obterTokenEligibilidade(String baseUrl, String tokenAutenticacao, String convenioId, String beneficiarioId) throws Exception {
        // Validates a beneficiary against an agreement with a GET and maps the reply to a
        // BeneficiaryResponseDTO.
        String url = montarUrl("/convenio/" + convenioId + "/beneficiario/" + beneficiarioId + "/validacao");
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.get(url, header);
            return Convert.toDTO(jsonObject, BeneficiaryResponseDTO.class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            // A 404 means the beneficiary identifiers were not found under this plan, so it gets a
            // fixed user-facing message instead of the raw reply. A 500 passes the server message
            // through, and any other status passes the whole JSON text.
            if (defaultError.getStatus() == 404) {
                throw new Exception("Dados de Autenticação CPF/Carteirinha/Matrícula não foram encontrados vinculados a este plano!");
            } else if (defaultError.getStatus() == 500) {
                throw new Exception(defaultError.getMessage());
            } else {
                throw new Exception(jsonObject.toString());
            }
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogGet(url), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Checks whether the beneficiary is linked to the benefit for one product EAN. Failures carry
     * the full DefaultError detail through formatarMsgException.
     */
    public MembershipProductDTO obterSeBeneficiarioProdutoCadastradoBeneficio(String baseUrl, String tokenAutenticacao, String benefitId, String beneficiaryId, String ean) throws Exception {
        String url = montarUrl("/beneficio/" + benefitId + "/beneficiario/" + beneficiaryId + "/produto/" + ean + "/vinculo");
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.get(url, header);
            return Convert.toDTO(jsonObject, MembershipProductDTO.class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            String msg = "Houve um erro durante a verificação se o beneficiário está cadastrado no benefício enviado!";
            throw new Exception(formatarMsgException(defaultError, msg));
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogGet(url), ex);
            throw new Exception(ex);
        }
    }

    //registro beneficiário
    public RegistrationPageConfigDTO obterFormRegistroDinamico(String baseUrl, String tokenAutenticacao, String benefitId, List<String> listaEan) throws Exception {
        // The EAN list is turned into a query string by Util.obterRequestParamMontado under the
        // name "ean" and appended right after the fixed path.
        String url = montarUrl("/beneficio/" + benefitId + "/beneficiario/registro/configuracao" + Util.obterRequestParamMontado(listaEan, "ean"));
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.get(url, header);
            return Convert.toDTO(jsonObject, RegistrationPageConfigDTO.class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            String msg = "Houve um erro durante a obtenção do formulário de registro dinâmico!";
            throw new Exception(formatarMsgException(defaultError, msg));
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogGet(url), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Posts the filled-in dynamic form answers, serialized through the DTO's toString, to register
     * the beneficiary in the benefit. The same DTO is passed to the error log when the call fails.
     */
    public RegistrationBeneficiaryResponseDTO registrarFormRegistroDinamico(String baseUrl, String tokenAutenticacao, String benefitId, RegistrationBeneficiaryValueQuizDTO dto) throws Exception {
        String url = montarUrl("/beneficio/" + benefitId + "/beneficiario/registro");
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.post(url, header, dto.toString());
            return Convert.toDTO(jsonObject, RegistrationBeneficiaryResponseDTO.class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            String msg = "Houve um erro durante o registro do beneficiário!";
            throw new Exception(formatarMsgException(defaultError, msg));
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogPost(url, dto), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Each transaction call adds the eligibility token as a third header named "elegibilityToken"
     * next to Authorization. Failures log the URL together with the posted DTO.
     */
    public TransactionResponseDTO gerarPreAutorizacao(String baseUrl, String tokenAutenticacao, String tokenEligibilidade, TransactionDTO dto) throws Exception {
        String url = montarUrl("/transacao/preautorizacao");
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        header.put("elegibilityToken", tokenEligibilidade);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.post(url, header, dto.toString());
            return Convert.toDTO(jsonObject, TransactionResponseDTO.class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            String msg = "Houve um erro durante a geração da pré-autorização!";
            throw new Exception(formatarMsgException(defaultError, msg));
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogPost(url, dto), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Same request shape as the pre-authorization but sent to "/transacao/autorizacao"; errors
     * differ only in the leading message text.
     */
    public TransactionResponseDTO gerarAutorizacao(String baseUrl, String tokenAutenticacao, String tokenEligibilidade, TransactionDTO dto) throws Exception {
        String url = montarUrl("/transacao/autorizacao");
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        header.put("elegibilityToken", tokenEligibilidade);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.post(url, header, dto.toString());
            return Convert.toDTO(jsonObject, TransactionResponseDTO.class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            String msg = "Houve um erro durante a geração da autorização!";
            throw new Exception(formatarMsgException(defaultError, msg));
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogPost(url, dto), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Looks up an existing authorization by its number and CNPJ with a GET. It still sends the
     * eligibility token header, so the caller must hold one.
     */
    public TransactionResponseDTO consultarAutorizacao(String baseUrl, String tokenAutenticacao, String tokenEligibilidade, String numAutorizacao, String cnpj) throws Exception {
        String url = montarUrl("/transacao/autorizacao/" + numAutorizacao + "/cnpj/" + cnpj);
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        header.put("elegibilityToken", tokenEligibilidade);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.get(url, header);
            return Convert.toDTO(jsonObject, TransactionResponseDTO.class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            String msg = "Houve um erro durante a consulta da autorização!";
            throw new Exception(formatarMsgException(defaultError, msg));
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogGet(url), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Confirms an authorization as a sale by posting the SaleDTO to "/transacao/venda"; the reply
     * maps to SaleResponseDTO.
     */
    public SaleResponseDTO finalizarAutorizacaoGerarVenda(String baseUrl, String tokenAutenticacao, String tokenEligibilidade, SaleDTO dto) throws Exception {
        String url = montarUrl("/transacao/venda");
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        header.put("elegibilityToken", tokenEligibilidade);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.post(url, header, dto.toString());
            return Convert.toDTO(jsonObject, SaleResponseDTO.class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            String msg = "Houve um erro durante a confirmação/finalização da autorização!";
            throw new Exception(formatarMsgException(defaultError, msg));
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogPost(url, dto), ex);
            throw new Exception(ex);
        }
    }

    /**
     * Posts a return to "/transacao/venda/devolucao". Unlike the other transaction calls it sends
     * no eligibility token, only Authorization.
     */
    public SaleCancelResponseDTO cancelarVenda(String baseUrl, String tokenAutenticacao, SaleCancelDTO dto) throws Exception {
        String url = montarUrl("/transacao/venda/devolucao");
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.post(url, header, dto.toString());
            return Convert.toDTO(jsonObject, SaleCancelResponseDTO.class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            String msg = "Houve um erro durante o cancelamento da autorização!";
            throw new Exception(formatarMsgException(defaultError, msg));
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogPost(url, dto), ex);
            throw new Exception(ex);
        }
    }

    //upload receita
    public boolean enviaArquivoReceita(Documento receita, UsuarioFTP ftp) throws Exception {
        // Copies the path from getCopyReceita and the document name onto the caller's UsuarioFTP
        // before the upload. The same ftp object keeps these values after the method returns.
        ftp.setPathReceita(receita.getCopyReceita());
        ftp.setNmReceita(receita.getNome());

        // No HTTP endpoint is involved here; the boolean is whatever FtpUtil reports for the
        // upload, and its exceptions pass straight through.
        return FtpUtil.enviaReceitaFtp(ftp);
    }

    //dados ftp
    public DataFtpDTO obterDadosFtp(String baseUrl, String tokenAutenticacao, String cnpj) throws Exception {
        // Fetches the pharmacy's FTP data by CNPJ and maps it to a DataFtpDTO, with failures
        // detailed through formatarMsgException.
        String url = montarUrl("/info/ftp/" + cnpj);
        Map<String, String> header = new HashMap<>();
        header.put("base_url", baseUrl);
        header.put("Authorization", tokenAutenticacao);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = Request.get(url, header);
            return Convert.toDTO(jsonObject, DataFtpDTO.class);
        } catch (JSONException ex) {
            DefaultError defaultError = new Gson().fromJson(jsonObject.toString(), DefaultError.class);
            String msg = "Houve um erro durante o carregamento dos dados de FTP da farmácia!";
            throw new Exception(formatarMsgException(defaultError, msg));
        } catch (Exception ex) {
            Logger.getLogger(EPharmaConcentradorRequest.class.getName()).log(Level.SEVERE, Mensagem.msgErroLogGet(url), ex);
            throw new Exception(ex);
        }
    }

    private String montarUrl(String path) {
        return baseUrl + path;
    }

    /**
     * Builds a multi-line message: the caller's text, then labeled Path, Error, Message, Timestamp
     * and Status lines from the DefaultError, e.g. msg + "\nPath: /x ... \nStatus: 400". A null
     * field appears as the text "null".
     */
    private String formatarMsgException(DefaultError defaultError, String msg) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(msg);
        sb.append("\nPath: ").append(defaultError.getPath());
        sb.append("\nError: ").append(defaultError.getError());
        sb.append("\nMessage: ").append(defaultError.getMessage());
        sb.append("\nTimestamp: ").append(defaultError.getTimestamp());
        sb.append("\nStatus: ").append(defaultError.getStatus());
        return sb.toString();
    }
}
