/*
 * Declares the payment operations a plugin must offer: list payment methods and transactions, add,
 * edit and delete a credit card, grant licences, redeem a voucher, and parse carrier-billing
 * headers. Every account call takes an auth token string and a TaskThread.TaskCallback, returns an
 * ITaskResultSummary, and declares transport, parsing, validation, token and login exceptions.
 * getPaymentMethods also declares EngineNotInitializedException, ProviderNotInitializedException
 * and CorruptedDataException. parseHeadersCarrierBilling takes only a referer URL and no token or
 * callback. The PARAM_ constants are the request keys for card, address and voucher fields.
 */
package com.dalbevio.engine.interfaces.plugin;

import com.dalbevio.engine.exceptions.CorruptedDataException;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.ProviderNotInitializedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Card fields reach addCreditCard and editCreditCard as separate strings, and the expiry as two
 * ints, month and year. Nothing in these signatures limits their range, so any checking has to
 * happen in the implementation. grantLicense takes two parallel arrays, itemIDs and labels;
 * callers should keep them the same length so each index pairs an item with its label.
 */
public interface IPaymentPlugin {

    /**
     * Key for the cardholder name, spelled the same as the cardholder argument of addCreditCard
     * and editCreditCard.
     */
    public static final String PARAM_CARDHOLDER = "cardholder";

    /**
     * Key for a card label. Only editCreditCard has a label argument; addCreditCard has none.
     */
    public static final String PARAM_LABEL = "label";

    /**
     * Snake-case key, while the methods use card_id on addCreditCard and cardId on editCreditCard.
     * Always send this constant, not either parameter name.
     */
    public static final String PARAM_CARD_ID = "card_id";

    /**
     * Carries the card number that addCreditCard and editCreditCard receive as a String, so any
     * leading zeros are kept as given.
     */
    public static final String PARAM_CARD_NUMBER = "card_number";

    /**
     * Snake-case key "card_type", while both card methods name the argument cardType.
     */
    public static final String PARAM_CARD_TYPE = "card_type";

    /**
     * Single expiry key, while the card methods take expiry month and year as two separate ints.
     */
    public static final String PARAM_EXPIRY_DATE = "expiry_date";

    /**
     * camelCase "voucherCode", unlike the snake_case card and address keys around it. Each key
     * must be sent exactly as spelled.
     */
    public static final String PARAM_VOUCHER_CODE = "voucherCode";

    /**
     * Uses the stem "expiration_date", not the "expiry_date" stem of PARAM_EXPIRY_DATE, so neither
     * key can be built from the other.
     */
    public static final String PARAM_EXPIRY_YEAR = "expiration_date_year";

    /**
     * Key for the country argument of both card methods.
     */
    public static final String PARAM_COUNTRY = "country";

    /**
     * Key for the state argument of both card methods.
     */
    public static final String PARAM_STATE = "state";

    /**
     * Key spelled the same as the address_street argument of both card methods, as are the city
     * and postcode keys below.
     */
    public static final String PARAM_ADDRESS_STREET = "address_street";

    public static final String PARAM_ADDRESS_CITY = "address_city";

    public static final String PARAM_ADDRESS_POSTCODE = "address_postcode";
    
    /**
     * Key with no method argument of the same name among the declarations here.
     */
    public static final String PARAM_HASH = "hash";

    /**
     * This entry point will provide all payment methods that belongs to a user.
     * 
     * @param token
     *            - authToken provided as string
     * @param locationId
     * @param menuType
     * @param tskCallback
     *            - Task Callback
     * 
     * 
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws ResponseValidatorException
     * @throws CorruptedDataException
     * @throws TokenNotPresentException
     **/
    public ITaskResultSummary getPaymentMethods(final String token, int locationId, int menuType, final TaskThread.TaskCallback tskCallback) throws NetworkNotConnectedException, CredentialConfirmationException, LoginRequiredException, HttpResponseException, ClientProtocolException, EngineNotInitializedException, ProviderNotInitializedException, IOException, SAXException, CorruptedDataException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /* payment related functions */

    /**
     * This entry point will provide all related transactions
     * 
     * @param token
     * @param tskCallback
     * 
     * 
     * @throws InvalidTokenException
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary getTransactions(String token, final TaskThread.TaskCallback tskCallback) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * This will delete a credit card
     * 
     * @param token
     * @param cardID
     * @param task
     *            Callback
     * 
     * 
     * @throws InvalidTokenException
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary deleteCeditCard(String token, String cardID, final TaskThread.TaskCallback tskCallback) throws NetworkNotConnectedException, CredentialConfirmationException, LoginRequiredException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * This will add a credit card to a user
     * 
     * @param token
     * @param cardholder
     * @param card_number
     * @param cardType
     * @param card_id
     * @param address_street
     * @param address_city
     * @param address_postcode
     * @param state
     * @param country
     * @param expiry_date_month
     * @param expiry_date_year
     * @param task
     *            Callback
     * 
     * 
     * @throws InvalidTokenException
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary addCreditCard(String token, String cardholder, String card_number, String cardType, String card_id, String address_street, String address_city, String address_postcode, String state, String country, int expiry_date_month, int expiry_date_year, final TaskThread.TaskCallback tskCallback) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * This will edit an existing credit card
     * 
     * @param token
     * @param cardId
     * @param label
     * @param cardholder
     * @param card_number
     * @param cardType
     * @param address_street
     * @param address_city
     * @param address_postcode
     * @param state
     * @param country
     * @param expiry_date_month
     * @param expiry_date_year
     * @param task
     *            Callback
     * 
     * 
     * @throws InvalidTokenException
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary editCreditCard(String token, String cardId, String label, String cardholder, String card_number, String cardType, String address_street, String address_city, String address_postcode, String state, String country, int expiry_date_month, int expiry_date_year, final TaskThread.TaskCallback tskCallback) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * This entry point will grant a license to a user based on credit. This method must be used when a sandbox mode is
     * available for payment.
     * 
     * @param token
     * @param itemIDs
     * @param labels
     * @param task
     *            Callback
     * 
     * 
     * @throws InvalidTokenException
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary grantLicense(String token, String[] itemIDs, String[] labels, final TaskThread.TaskCallback tskCallback) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * This entry point will add a voucher based on certain restrictions. In case of success it will increase the
     * balance and a transaction will be present
     * 
     * @param token
     * @param voucherCode
     * @param task
     *            Callback
     * 
     * 
     * @throws InvalidTokenException
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary redeemVoucher(String token, String voucherCode, final TaskThread.TaskCallback tskCallback) throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * This method is used for processing IP based headers
     * 
     * @param currentRefererURL
     *            - current referer provided as String
     * 
     * 
     * @throws HttpResponseException
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SAXException
     * @throws ResponseValidatorException
     */
    public ITaskResultSummary parseHeadersCarrierBilling(String currentRefererURL) throws HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException;
}
