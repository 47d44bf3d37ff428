/*
 * Wraps a user's payment server calls: carrier-billing header parsing, listing payment methods,
 * adding, editing and deleting credit cards, redeeming vouchers, granting licenses and listing
 * transactions. Each call starts from the base request parameters and headers, adds its own fields
 * and sends an HTTP GET with a ResponseValidator. On status 200 it parses the XML body. All but
 * the carrier-billing call first run the token and data-network checks and begin as GENERAL_ERROR.
 * They pass the parsed reply to handleErrorCode and switch to NO_ERROR only when the reply's error
 * block reports success, and for list calls only when a matching item is found.
 */
package com.dalbevio.engine.plugins;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.datatypes.CreditCard;
import com.dalbevio.engine.datatypes.PaymentOption;
import com.dalbevio.engine.datatypes.PaymentResult;
import com.dalbevio.engine.datatypes.Transaction;
import com.dalbevio.engine.datatypes.XmlResponse;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.ICreditCard;
import com.dalbevio.engine.interfaces.datatypes.IPaymentOption;
import com.dalbevio.engine.interfaces.datatypes.ITransaction;
import com.dalbevio.engine.interfaces.plugin.IPaymentPlugin;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.engine.utils.MiscUtils;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.HttpManager;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

public class SDPaymentEnginePlugin extends BasePlugin implements IPaymentPlugin {

    
    public SDPaymentEnginePlugin(PluginType pluginType) {
        super(pluginType);
    }
    
    /**
     * The no-argument constructor registers the plugin under the general PAYMENT plugin type.
     */
    public SDPaymentEnginePlugin() {
        super(PluginType.General.PAYMENT);
    }
    
    /**
     * Builds the service name mixed into the carrier-billing hash. It uses the
     * AUTHENTICATOR_SERVICE_NAME setting when present, otherwise a fixed prefix followed by the
     * SERVER_URL string, and an empty string when there is no configuration.
     */
    private String getServiceName()  {
        IConfiguration config = this.getConfig();
        String service_name; 
        if(config == null) {
            service_name = "";
        } else {
            service_name = config.getSettingValue("AUTHENTICATOR_SERVICE_NAME");
            if( service_name == null ) {
                service_name = "HTC004-" + config.getString("SERVER_URL");
            }
        }

        return service_name;
    }
    
    @Override
    public ITaskResultSummary parseHeadersCarrierBilling(String userId)
            throws HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException {
        
        
        // The result is NO_ERROR whenever the method returns; the server reply is discarded, so a
        // failure can only reach the caller as one of the declared exceptions.
        ITaskResultSummary resultSummary = new TaskResultSummary();        
        resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
        
        // authToken is kept out of the base parameters for this request, which carries id and hash
        // in its place.
        HashSet<String> exceptKey = new HashSet<String>();
        exceptKey.add("authToken");
        
        HashMap<String, String> param = this.getParameters(exceptKey);
        HashMap<String, String> header = this.getHeaders();
        
        // The hash is the MD5 of the user id followed by the service name; a null user id is
        // concatenated as the text null.
        String uId = userId + this.getServiceName();
        String devHackMsisdn = null;
        param.put("id", userId);
        param.put("hash", MiscUtils.getMd5Hash(uId));
        // optional configured MSISDN header override for carrier billing tests
        devHackMsisdn = this.getConfig().getString("HACK_CARRIER_BILLING_MSISDN");
        // Only a non-empty configured value replaces the MSISDN header; a null or empty setting
        // leaves the headers as getHeaders returned them.
        if( devHackMsisdn != null && devHackMsisdn.length() > 0 )
            header.put("MSISDN", devHackMsisdn);
        
        // No token or network check runs before this request, unlike every other call in this
        // class, and the response is not kept.
        HttpManager.get(
                Configuration.URL_USER_PARSE_HEADERS_CARRIER_BILLING,
                param, header, 
                getSystemInfo().getSocketTimeout(), 
                null, 
                new ResponseValidator());
        
        return resultSummary;
    }
    
    @Override
    public ITaskResultSummary getPaymentMethods(String userId, int itemId,
            int licenseId, TaskThread.TaskCallback callback) throws NetworkNotConnectedException, CredentialConfirmationException, LoginRequiredException,
            HttpResponseException, ClientProtocolException, EngineNotInitializedException, ProviderNotInitializedException, IOException, SAXException, CorruptedDataException, ResponseValidatorException,
            TokenNotPresentException, InvalidTokenException
    {
        
        
        ITaskResultSummary resultSummary = new TaskResultSummary();
        resultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
        
        HashMap<String, String> parameters = this.getParameters();
        HashMap<String, String> headers = this.getHeaders();

        // Item and license ids are sent only as a pair and only when both are non-zero; for
        // example, itemId 5 with licenseId 0 sends neither.
        if ( itemId != 0 && licenseId != 0 ) {
            parameters.put("itemID", "" + itemId);
            parameters.put("licenseId", "" + licenseId);
        }
        
        HttpManager.Response response = null;
        this.checkToken(this.getEngine().getToken(), true);
        this.checkDataNetwork(getContext());
        response = HttpManager.get(Configuration.URL_USER_GET_PAYMENT_METHODS,
                parameters, 
                headers, getSystemInfo().getSocketTimeout(), null,
                new ResponseValidator());
        
        // A non-200 reply returns the GENERAL_ERROR summary with no content and no message.
        if (response.getStatusCode() == 200) {          

            XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), this.getContext());

            // Unlike the other calls, the context stored here is the reply's XML form from
            // toXmlString.
            resultSummary.setContextString(xmlResponse.toXmlString());
            // The boolean from handleErrorCode is ignored here; success is judged from the reply's
            // error block below.
            this.handleErrorCode(xmlResponse, resultSummary);
            
            if(xmlResponse.getError().isSuccess()) {    
                // A PaymentResult is set as content on every successful reply, but its two lists
                // are only filled in when the reply has items.
                PaymentResult paymentResult = new PaymentResult();

                if (xmlResponse.getResponse().size() > 0) {
                    ArrayList<ICreditCard> cc_result = new ArrayList<ICreditCard>();
                    ArrayList<IPaymentOption> v_result = new ArrayList<IPaymentOption>();
                    // Credit cards and payment options are split into two lists, and other item
                    // types are skipped without logging. The result turns NO_ERROR on the first
                    // matching item, so a successful reply holding neither type stays
                    // GENERAL_ERROR.
                    for (BaseType bt : xmlResponse.getResponse()) {
                        if (bt instanceof CreditCard) {
                            cc_result.add((CreditCard)bt);
                            resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
                        }
                        else if (bt instanceof PaymentOption) {
                            v_result.add((PaymentOption)bt);
                            resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
                        }
                    }
                    paymentResult.setCreditCardList(cc_result);
                    paymentResult.setPaymentOptionList(v_result);
                }
                resultSummary.setContent(paymentResult);

            } else { 
                Log.e(this, "No payment methods found in response");
            }
        }
     
        return resultSummary;
    }
    
    
    
    @Override
    public ITaskResultSummary addCreditCard(String userId, String cardNickName,
            String nameOnCard, String addressStreet, String addresscity,
            String cardState, String cardCountry, String addressPostCode,
            String cardType, String cardNumber, int expirationMonth,
            int expirationYear, TaskThread.TaskCallback callback)
            throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
        HttpResponseException, ClientProtocolException, IOException, SAXException, 
            ResponseValidatorException, TokenNotPresentException, InvalidTokenException
    {
        TaskResultSummary resultSummary = new TaskResultSummary();
        resultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
        
        // The token check runs before argument validation here, whereas deleteCeditCard validates
        // its argument first.
        this.checkToken(this.getEngine().getToken(), true);

        // The month must be at least 1 and the year at least 2010, with no upper bound on the
        // month; card number, country and state are not checked here.
        if( cardNickName == null || nameOnCard == null || addressStreet == null || addresscity == null 
                || addressPostCode == null || cardType == null 
                || expirationMonth < 1 || expirationYear < 2010) {
            resultSummary.setMessageText("Invalid parameters");
            return resultSummary;
        }
        
        HashMap<String, String> parameters = this.getParameters();
        HashMap<String, String> headers = this.getHeaders();
        
        parameters.put("card_number", cardNumber);
        // Expiry is built as MM/YYYY: month 3 with year 2025 gives 03/2025, and month 11 gives
        // 11/2025. The full year is also sent on its own as expiration_date_year.
        String expiry_date = "" + expirationMonth;
        if( expiry_date.length() < 2 )
            expiry_date = "0" + expiry_date;
        expiry_date += "/";
        String str = "" + expirationYear;
        if( str.length() < 2 )
            str = "0" + str;
        expiry_date += str; 
        parameters.put("expiry_date", expiry_date);
        parameters.put("expiration_date_year", ""+ expirationYear);
        
        parameters.put("address_street", addressStreet);
        parameters.put("address_city", addresscity);
        parameters.put("country", cardCountry);
        parameters.put("state", cardState);
       
        parameters.put("address_postcode", addressPostCode);
        parameters.put("card_type", cardType);
        parameters.put("label", cardNickName);
        parameters.put("cardholder", nameOnCard);
        
        // The network check runs only after the parameters are built, just before the request.
        this.checkDataNetwork(this.getContext());
        
        HttpManager.Response response = HttpManager.get(
                Configuration.URL_USER_ADD_CARD, parameters, headers,
                getSystemInfo().getSocketTimeout(), null,
                new ResponseValidator());
        
        // As in the other card calls, handleErrorCode's return value is ignored and only isSuccess
        // on the error block turns the result to NO_ERROR; a non-200 status keeps GENERAL_ERROR.
        if (response.getStatusCode() == 200) {
            XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), this.getContext());
            resultSummary.setContextString(xmlResponse.toString());
        this.handleErrorCode(xmlResponse, resultSummary);
            if(xmlResponse.getError().isSuccess()) {    
                resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
            }
        }
        
        return resultSummary;
    }
    
    
    /**
     * Deletes one card by id. The id is validated before the token check, so a null or empty id
     * returns Invalid parameters without checking the token or sending a request.
     */
    @Override
    public ITaskResultSummary deleteCeditCard(String userId, String cardId,
            TaskThread.TaskCallback callback)
            throws NetworkNotConnectedException, CredentialConfirmationException, LoginRequiredException,
        HttpResponseException, ClientProtocolException, IOException, SAXException, 
            ResponseValidatorException, TokenNotPresentException, InvalidTokenException{
        
        TaskResultSummary resultSummary = new TaskResultSummary();
        resultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
                
        if( cardId == null || cardId.length() == 0) {
            resultSummary.setMessageText("Invalid parameters");
            return resultSummary;
        }
        
        HashMap<String, String> parameters = this.getParameters();
        HashMap<String, String> headers = this.getHeaders();
       
        parameters.put("card_id", cardId);
        
        this.checkToken(this.getEngine().getToken(), true);

        this.checkDataNetwork(this.getContext());
        
        HttpManager.Response response = HttpManager.get(
                Configuration.URL_USER_DELETE_CARD, parameters, headers,
                getSystemInfo().getSocketTimeout(), null,
                new ResponseValidator());
        
        if (response.getStatusCode() == 200) {
            XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), this.getContext());
            resultSummary.setContextString(xmlResponse.toString());
        this.handleErrorCode(xmlResponse, resultSummary);
            if(xmlResponse.getError().isSuccess()) {    
                resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
            }
        }
        
        return resultSummary;
        
    }
    
    
    /**
     * Mirrors addCreditCard, with card_id added and the card number optional. Here both the token
     * and network checks run before argument validation, so they apply even to calls that then
     * fail as Invalid parameters.
     */
    @Override
    public ITaskResultSummary editCreditCard(String userId, String cardNickName,
            String nameOnCard, String addressStreet, String addressCity,
            String addressState, String cardCountry, String addressPostCode,
            String cardType, String cardNumber, String cardId, int expirationMonth,
            int expirationYear, TaskThread.TaskCallback callback)
            throws CredentialConfirmationException, LoginRequiredException,
        NetworkNotConnectedException, HttpResponseException, ClientProtocolException,
        IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException {

        TaskResultSummary resultSummary = new TaskResultSummary();
        resultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
        
        this.checkToken(this.getEngine().getToken(), true);

        this.checkDataNetwork(this.getContext());

        if( cardNickName == null || nameOnCard == null || addressStreet == null ||
                addressCity == null || addressPostCode == null || cardType == null
                || expirationMonth < 1 || expirationYear < 2010) {
            resultSummary.setMessageText("Invalid parameters");
            return resultSummary;
        }
        
        HashMap<String, String> parameters = this.getParameters();
        HashMap<String, String> headers = this.getHeaders();
        
        // the card number is optional when editing
        if( cardNumber != null )
            parameters.put("card_number", cardNumber);
        
        // Same MM/YYYY expiry form as addCreditCard, e.g. month 7 with year 2030 gives 07/2030.
        String expiry_date = "" + expirationMonth;
        if( expiry_date.length() < 2 )
            expiry_date = "0" + expiry_date;
        expiry_date += "/";
        
        String str = "" + expirationYear;
        if( str.length() < 2 )
            str = "0" + str;
        expiry_date += str; 
        
        parameters.put("expiry_date", expiry_date);
        parameters.put("expiration_date_year", ""+ expirationYear);
        
        parameters.put("address_street", addressStreet);
        parameters.put("address_city", addressCity);
        parameters.put("country", cardCountry);
        parameters.put("state", addressState);
       
        parameters.put("address_postcode", addressPostCode);
        parameters.put("card_type", cardType);
        parameters.put("label", cardNickName);
        parameters.put("cardholder", nameOnCard);
        
        // card_id is not validated above, so a null id is put into the map as a null value.
        parameters.put("card_id", cardId);
        HttpManager.Response response = HttpManager.get(
                Configuration.URL_USER_EDIT_CARD, parameters, headers,
                getSystemInfo().getSocketTimeout(), null,
                new ResponseValidator());
    
        if (response.getStatusCode() == 200) {
            XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), this.getContext());

            resultSummary.setContextString(xmlResponse.toString());
        this.handleErrorCode(xmlResponse, resultSummary);
            if(xmlResponse.getError().isSuccess()) {    
                resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
            }
        }
        
        return resultSummary;

    }
    
    
    /**
     * A null or empty code returns GENERAL_ERROR with the message Code is empty, before any token
     * or network check and before any request.
     */
    @Override
    public ITaskResultSummary redeemVoucher(String userID, String voucherCode, TaskThread.TaskCallback callback)
            throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
        HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException,
        TokenNotPresentException, InvalidTokenException
    {
        
        TaskResultSummary taskResult = new TaskResultSummary();
        taskResult.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
        
        if( voucherCode == null || voucherCode.length() == 0 ) {
            taskResult.setMessageText("Code is empty");
            return taskResult;
        }
        
        
        HashMap<String, String> parameters = this.getParameters();
        HashMap<String, String> headers = this.getHeaders();
        
        parameters.put("voucherCode", voucherCode);
        
        this.checkToken(this.getEngine().getToken(), true);
        this.checkDataNetwork(this.getContext());
        
        HttpManager.Response response = HttpManager.get(
                Configuration.URL_USER_REDEEM_VOUCHER, parameters, headers,
                getSystemInfo().getSocketTimeout(), null,
                new ResponseValidator());
        
        if (response.getStatusCode() == 200) {
            XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), this.getContext());

            taskResult.setContextString(xmlResponse.toString());
        this.handleErrorCode(xmlResponse, taskResult);
            if(xmlResponse.getError().isSuccess()) {    
                taskResult.setTaskResult(Constants.TaskResult.NO_ERROR);
            }
        }
        
        return taskResult;      
    }
    
    
    /**
     * Sends caller-supplied key/value pairs and, on a successful non-empty reply, returns a single
     * Transaction as content.
     */
    @Override
    public ITaskResultSummary grantLicense(String userID, String[] keys,
            String[] parameters, TaskThread.TaskCallback callback)
            throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
        HttpResponseException, ClientProtocolException, IOException, SAXException,
        ResponseValidatorException, TokenNotPresentException, InvalidTokenException 
    {
        
        
        TaskResultSummary resultSummary = new TaskResultSummary();
        resultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
        
        HashMap<String, String> params = this.getParameters();
        HashMap<String, String> headers = this.getHeaders();
        
        // Keys and values are paired by index, so parameters must be at least as long as keys. A
        // repeated key keeps its last value and also overrides any base parameter of the same
        // name.
        for( int i = 0; i < keys.length; i++ )
           params.put(keys[i], parameters[i]);
        
        this.checkToken(this.getEngine().getToken(), true);

        this.checkDataNetwork(this.getContext());
        
        HttpManager.Response response = HttpManager.get(
                Configuration.URL_USER_GRANT_LICENSE, params, headers,
                getSystemInfo().getSocketTimeout(), null,
                new ResponseValidator());
        
        if (response.getStatusCode() == 200) {
            XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), this.getContext());
            resultSummary.setContextString(xmlResponse.toString());
        this.handleErrorCode(xmlResponse, resultSummary);
            // The reply must report success and hold at least one item; otherwise the summary
            // keeps GENERAL_ERROR and gets no content.
            if(xmlResponse.getError().isSuccess() &&
               xmlResponse.getResponse().size() > 0) {
                
                resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
                
                // Starts from an empty Transaction so the content is never null; when there are
                // several Transaction items, the last one wins.
                ITransaction transactionResult = new Transaction();
                
                for (BaseType bt : xmlResponse.getResponse()) {
                    if (bt instanceof Transaction) {
                        transactionResult = (ITransaction)bt;
                    } else {
                        // Any non-Transaction item sets the result back to GENERAL_ERROR, and a
                        // later Transaction does not restore NO_ERROR, though content is still
                        // set.
                        resultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
                        Log.e(this, "Unexpected item in GrantLicense response: \n" + bt.toString());                   
                    }
                }
                resultSummary.setContent(transactionResult);
                return resultSummary;
                
            }
        } else {    
            // This log runs only on a non-200 status; a 200 reply that lacks success or items
            // returns without logging.
            Log.e(this, "No transactions found in response");
        }
        
        return resultSummary;
    }
    
    
    
    
    /**
     * Returns the reply's Transaction items as a list when the reply succeeds and is non-empty.
     */
    @Override
    public ITaskResultSummary getTransactions(String userID, TaskThread.TaskCallback callback)
            throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
        HttpResponseException, ClientProtocolException, IOException, SAXException,
        ResponseValidatorException, TokenNotPresentException, InvalidTokenException 
    {
        
        
        TaskResultSummary resultSummary = new TaskResultSummary();
        resultSummary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
        
        HashMap<String, String> params = this.getParameters();
        HashMap<String, String> headers = this.getHeaders();
        
        this.checkToken(this.getEngine().getToken(), true);

        this.checkDataNetwork(this.getContext());
        
        HttpManager.Response response = HttpManager.get(Configuration.URL_USER_GET_TRANSACTIONS,
                params, headers,
                getSystemInfo().getSocketTimeout(), null,
                new ResponseValidator());

        if (response.getStatusCode() == 200) {
            XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), this.getContext());
            resultSummary.setContextString(xmlResponse.toString());
        this.handleErrorCode(xmlResponse, resultSummary);
            if(xmlResponse.getError().isSuccess()) {
                
                if (xmlResponse.getResponse().size() > 0) {
                    ArrayList<Transaction> result = new ArrayList<Transaction>();
                    
                    // NO_ERROR is set on the first Transaction found. A non-empty reply with no
                    // Transaction still returns an empty list as content, with GENERAL_ERROR kept.
                    for (BaseType bt : xmlResponse.getResponse()) {
                        if (bt instanceof Transaction) {
                            result.add((Transaction)bt);
                            resultSummary.setTaskResult(Constants.TaskResult.NO_ERROR);
                        } else {
                            Log.e(this, "Unexpected item in getDevices response: \n" + bt.toString());
                        }
                    }
                    resultSummary.setContent(result);
                    return resultSummary;
                }

            } else { 
                // This logs only when the reply's error block reports failure; a non-200 status,
                // or a successful empty reply, returns without logging.
                Log.e(this, "No transactions found in response");
            }
        }
        
        return resultSummary;
    }


}
