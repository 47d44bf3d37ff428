/*
 * Declares the account operations an authentication plugin must offer: register, login, token
 * renewal, profile fetch and update, password-reset email, credential confirmation and password
 * change. Each takes plain strings and a TaskThread.TaskCallback and returns an
 * ITaskResultSummary. Failures come back as checked exceptions: network state, Apache HTTP client
 * errors, SAX and parser-configuration errors, and ResponseValidatorException. getUserData,
 * updateAccountDetails, confirm and changePassword also declare token, login and
 * credential-confirmation exceptions, so their callers must handle those on top of the transport
 * ones. The PARAM_ constants are the request keys and action names that implementations share.
 */
package com.dalbevio.engine.interfaces.plugin;

import com.dalbevio.engine.exceptions.AccountRegistrationException;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.InvalidPasswordException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.util.ConcurrentModificationException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Callers must catch or declare every checked exception listed. In Apache HttpClient,
 * HttpResponseException extends ClientProtocolException, which extends IOException, so a single
 * IOException handler covers all three. ConcurrentModificationException on getUserData is
 * unchecked, so listing it there places no obligation on the caller.
 */
public interface IAuthenticationPlugin {
    /**
     * Request key for a clear-text password. PARAM_OLD_PASSWORD holds this same string, so both
     * constants name the same parameter.
     */
    public static final String PARAM_PASSWORD = "password";

    /**
     * Lowercase key, spelled the same as the gamertag argument of updateAccountDetails.
     */
    public static final String PARAM_GAMERTAG = "gamertag";

    public static final String PARAM_PROMO = "promoemails";

    /**
     * All lowercase, so it is not the same as IContentPlugin.PARAM_FIRST_NAME, which is
     * "firstName". Keys from the two interfaces cannot be swapped for each other.
     */
    public static final String PARAM_FIRSTNAME = "firstname";

    /**
     * Lowercase for the same reason as PARAM_FIRSTNAME; IContentPlugin.PARAM_LAST_NAME is
     * "lastName".
     */
    public static final String PARAM_LASTNAME = "lastname";

    public static final String PARAM_DOB = "dob";

    /**
     * Most action values are spelled exactly like a method below: login, getUserData, authToken,
     * register, confirm and emailPwdToken. The two exceptions are PARAM_ACTION_UPDATE and
     * PARAM_ACTION_CHANGEPASSWORD.
     */
    public static final String PARAM_ACTION_LOGIN = "login";

    public static final String PARAM_ACTION_GET_USER_DATA = "getUserData";

    public static final String PARAM_ACTION_AUTHTOKEN = "authToken";

    public static final String PARAM_ACTION_REGISTER = "register";

    /**
     * The value "updateUser" does not match the method name updateAccountDetails, so searching for
     * the method name will not turn up this action string.
     */
    public static final String PARAM_ACTION_UPDATE = "updateUser";

    public static final String PARAM_ACTION_CONFIRM = "confirm";

    public static final String PARAM_ACTION_EMAIL_PWD_TOKEN = "emailPwdToken";

    /**
     * This is the only action value written with an underscore instead of camelCase. It has to be
     * sent exactly as written.
     */
    public static final String PARAM_ACTION_CHANGEPASSWORD = "change_password";

    /**
     * Same string as PARAM_PASSWORD. In one keyed parameter map, the old password and a
     * PARAM_PASSWORD value therefore share one entry. Only PARAM_NEW_PASSWORD keeps the
     * replacement password under a separate key.
     */
    public static final String PARAM_OLD_PASSWORD = "password";

    public static final String PARAM_NEW_PASSWORD = "new_password";

    /**
     * Takes a username and clear-text password but no token, so it can be called before any
     * session exists. It is the only operation here that declares AccountRegistrationException.
     * Like login, it declares no token or login exceptions, only transport, parsing and validation
     * ones.
     */
    public ITaskResultSummary register(String username, String password, TaskThread.TaskCallback callback) throws AccountRegistrationException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException;

    /**
     * This method logs the user in based on his "id"(email is also used as ID)
     * and password combination.
     * 
     * @param email
     *            - The unique ID or User Email in case when there is only 1
     *            account for this user
     * @param password
     *            - The password in clear- text
     * @param callback
     * @return ITaskResultSummary
     * @throws NetworkNotConnectedException
     * @throws HttpResponseException
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws ResponseValidatorException
     */
    public ITaskResultSummary login(String email, String password, final TaskThread.TaskCallback callback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException;

    /**
     * Get more profile information about the user.
     * 
     * @param email - The email address of the user
     * @param callBack
     * 
     * @return ITaskResultSummary
     * 
     * 
     * @throws InvalidTokenException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws HttpResponseException
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws ResponseValidatorException
     * @throws ConcurrentModificationException
     * @throws TokenNotPresentException
     */
    public ITaskResultSummary getUserData(final String email, final TaskThread.TaskCallback callBack) throws InvalidTokenException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException, ConcurrentModificationException, TokenNotPresentException;

    /**
     * Update firstname/lastname/gamertag/date of birth/promotional emails.
     * 
     * @param token  - The Auth Token
     * @param firstname  -  First name
     * @param lastname  -  Last name
     * @param promo_emails   -   Promotional emails- 1 - Receive the promotional emails 2 - Subscribe to promotional emails
     * @param gamertag   -  Gamertag
     * @param dob
     * @param callback
     * @return ITaskResultSummary
     * @throws InvalidTokenException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws HttpResponseException
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws ResponseValidatorException
     * @throws TokenNotPresentException
     */
    public ITaskResultSummary updateAccountDetails(final String token, final String firstname, final String lastname, final String promo_emails, final String gamertag, final Boolean dob, final TaskThread.TaskCallback callback) throws InvalidTokenException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException, TokenNotPresentException;

    /**
     * Get authToken from expiredToken
     * 
     * @param expiredToken -  The expired authToken (can be the Demo account token)
     * @param callback
     * @throws NetworkNotConnectedException
     * @throws HttpResponseException
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws ResponseValidatorException
     */
    public ITaskResultSummary authToken(String expiredToken, TaskThread.TaskCallback callback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException;

    /**
     * This method sends a request for a new password.
     * 
     * @param username - The unique ID or User Email in case when there is only 1 account for this user
     * @param callback
     * @return ITaskResultSummary
     * @throws NetworkNotConnectedException
     * @throws HttpResponseException
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws ResponseValidatorException
     */
    public ITaskResultSummary emailPwdToken(String username, TaskThread.TaskCallback callback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException;

    /**
     * This method sends a request for a credential confirmation to backend.
     * 
     * @param email
     *            - The unique ID or User Email in case when there is only 1
     *            account for this user
     * @param password
     *            - The password in clear text
     * @param callback
     * @return ITaskResultSummary
     * @throws InvalidTokenException
     * @throws InvalidPasswordException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws HttpResponseException
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws ResponseValidatorException
     */
    public ITaskResultSummary confirm(String email, String password, TaskThread.TaskCallback callback) throws InvalidTokenException, InvalidPasswordException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException;

    /**
     * This method sends a request for change a password to backend.
     * 
     * @param token - credentialConfirmToken - The obtained confirmCredentialToken for this current session
     * @param password - The old password in clear text
     * @param new_password - New password in clear text
     * @param callback
     * @return ITaskResultSummary
     * @throws InvalidTokenException
     * @throws InvalidPasswordException
     * @throws CredentialConfirmationException
     * @throws LoginRequiredException
     * @throws NetworkNotConnectedException
     * @throws HttpResponseException
     * @throws ClientProtocolException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws ResponseValidatorException
     * @throws TokenNotPresentException
     */
    public ITaskResultSummary changePassword(String token, String password, String new_password, final TaskThread.TaskCallback callback) throws InvalidTokenException, InvalidPasswordException, CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException, TokenNotPresentException;
}
