/*
 * Declares the content-side operations a plugin must offer: content-partner info, remote
 * application settings, the EULA, catalogue information, territory lookup, parental-control level,
 * and reading, creating and editing a content account. Each returns an ITaskResultSummary and
 * takes a TaskThread.TaskCallback. The calls that need no account (partner, settings, EULA,
 * catalogue, territory) take no token. The account calls take a token and a storefront string and
 * declare token, login and credential-confirmation exceptions. getCatalogInformation receives its
 * inputs as a HashMap of string keys, and the PARAM_ constants are keys implementations share.
 */
package com.dalbevio.engine.interfaces.plugin;

import android.content.Context;

import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.UnSupportedDataType;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Fields in an interface are implicitly public static final, so the PARAM_ constants below are
 * constants even though their declarations leave out static final. getContentPartner and
 * getRemoteApplicationSettings are the only methods that declare UnSupportedDataType. getTerritory
 * is the only one that declares InvalidParameterException, which is unchecked in java.security.
 */
public interface IContentPlugin {

    /**
     * Lowercase key "type". Compare the string itself rather than the constant name, since other
     * plugins use different casing for similar keys.
     */
    public String PARAM_TYPE = "type";

    public String PARAM_STOREFRONT = "storefront";

    /**
     * camelCase "firstName", unlike IAuthenticationPlugin.PARAM_FIRSTNAME ("firstname"), so each
     * constant belongs with its own interface's requests.
     */
    public String PARAM_FIRST_NAME = "firstName";

    public String PARAM_LAST_NAME = "lastName";

    /**
     * Spelled the same as the sendMePromoEmails argument of editContentAccount. That argument is a
     * Boolean, so a caller can pass null as well as true or false.
     */
    public String PARAM_SEND_PROMO = "sendMePromoEmails";

    /**
     * This entry point will provide information about the Content Partner
     * 
     * @param context
     *            - Context
     * @param teskCallback
     *            - Task Callback
     * 
     * @throws HttpResponseException
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SAXException
     * @throws UnSupportedDataType
     * @throws NetworkNotConnectedException
     * @throws ResponseValidatorException
     * 
     **/
    public ITaskResultSummary getContentPartner(Context context, TaskThread.TaskCallback teskCallback) throws HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, NetworkNotConnectedException, InvalidTokenException, UnSupportedDataType;

    /**
     * Takes neither a token nor a Context, only the callback. Unlike getContentPartner, it does
     * not declare InvalidTokenException.
     */
    public ITaskResultSummary getRemoteApplicationSettings(TaskThread.TaskCallback teskCallback) throws HttpResponseException, ClientProtocolException, IOException, SAXException, UnSupportedDataType, NetworkNotConnectedException, ResponseValidatorException;

    /* user related functions */
    /**
     * Get EULA document
     * 
     * @param type
     * @param taskCallback
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws ClientProtocolException
     * @throws HttpResponseException
     * @throws NetworkNotConnectedException
     * @throws InvalidTokenException
     */
    public ITaskResultSummary getEula(String type, TaskThread.TaskCallback taskCallback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, InvalidTokenException;

    /**
     * Get catalog information about items
     * 
     * @param params
     *            {Type, ItemItemSize, itemType}
     * @param taskCallback
     * @throws ResponseValidatorException
     * @throws SAXException
     * @throws IOException
     * @throws ClientProtocolException
     * @throws HttpResponseException
     * @throws InvalidTokenException
     * 
     */
    public ITaskResultSummary getCatalogInformation(HashMap<String, String> params, TaskThread.TaskCallback taskCallback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, InvalidTokenException;

    /**
     * Get territory based on the storefront
     * 
     * @param storeFront
     * @param taskCallback
     * @throws ResponseValidatorException
     * @throws NetworkNotConnectedException
     * @throws InvalidParameterException
     * @throws SAXException
     * @throws IOException
     * @throws ClientProtocolException
     * @throws HttpResponseException
     */
    public ITaskResultSummary getTerritory(String storeFront, TaskThread.TaskCallback taskCallback) throws NetworkNotConnectedException, InvalidParameterException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException;

    /**
     * The only method here that declares the broad EngineException instead of listing network,
     * token and login exceptions one by one, so callers must catch that type. Like
     * getContentPartner, it needs both an auth token and an Android Context.
     */
    public ITaskResultSummary getParentalControlLevel(String authToken, Context context, TaskThread.TaskCallback taskCallback) throws EngineException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException;

    /**
     * Get information about the content account based on storefront
     * 
     * @param token
     * @param storefront
     * @param taskCallback
     * @throws InvalidTokenException
     *             , ResponseValidatorException
     * @throws SAXException
     * @throws HttpResponseException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary getContentAccountDetails(String token, String storefront, TaskThread.TaskCallback taskCallback) throws NetworkNotConnectedException, CredentialConfirmationException, LoginRequiredException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * Create a Content Account
     * 
     * @param token
     * @param storefront
     * @param taskCallback
     * @throws InvalidTokenException
     *             , ResponseValidatorException
     * @throws SAXException
     * @throws HttpResponseException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary createContentAccount(String token, String storefront, TaskThread.TaskCallback taskCallback) throws NetworkNotConnectedException, CredentialConfirmationException, LoginRequiredException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

    /**
     * Edit User Data
     * 
     * @param token
     * @param firstName
     * @param lastName
     * @param sendMePromoEmails
     * @param storefront
     * @param taskCallback
     * @throws InvalidTokenException
     *             , ResponseValidatorException
     * @throws SAXException
     * @throws HttpResponseException
     * @throws IOException
     * @throws TokenNotPresentException
     * @throws NetworkNotConnectedException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     */
    public ITaskResultSummary editContentAccount(String token, String firstName, String lastName, Boolean sendMePromoEmails, String storefront, TaskThread.TaskCallback taskCallback) throws NetworkNotConnectedException, CredentialConfirmationException, LoginRequiredException, HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException;

}
