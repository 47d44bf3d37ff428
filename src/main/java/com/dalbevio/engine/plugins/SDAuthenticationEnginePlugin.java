/*
 * Talks to a sign-in web service for registration, login, account confirmation, token renewal,
 * user data, account edits and password changes. Every public method starts its parameter map with
 * action and sends it through call. call issues one HTTP GET, parses the XML answer into a flat
 * map and turns it into a task result summary. Methods that receive a token store it through
 * keepToken in the WatchAuthenticator obtained in intialise, the same object given to the engine,
 * so intialise must run before any other call. The TaskCallback arguments are not used: each call
 * blocks the calling thread until the answer arrives.
 */
package com.dalbevio.engine.plugins;

import android.content.Context;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.authenticator.WatchAuthenticator;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.IEngine;
import com.dalbevio.engine.interfaces.ISystemInfo;
import com.dalbevio.engine.interfaces.plugin.IAuthenticationPlugin;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.HttpManager;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpStatus;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Authentication plugin against the sign-in service (AUTHENTICATOR_BASE_URL). Each call is a GET with
 * service, action and the action's parameters (passwords as their MD5 hash); the answer is
 * <response><result/><authToken/>...<error><code/><msg/></error></response>. A failed call gives
 * GENERAL_ERROR with the service's error code as content. The token is kept by WatchAuthenticator,
 * which this plugin hands to the engine.
 */
public class SDAuthenticationEnginePlugin extends BasePlugin implements IAuthenticationPlugin {

	/**
	 * Keys in the form readElements builds them: a leaf under <error> gets the prefix error/.
	 */
	private static final String ERROR_CODE = "error/code";
	private static final String ERROR_MSG = "error/msg";
	private static final String AUTH_TOKEN = "authToken";

	/**
	 * Shared with the engine; null until intialise runs.
	 */
	private WatchAuthenticator mAuthenticator;

	public SDAuthenticationEnginePlugin() {
		super(PluginType.Auth.AUTHENTICATION);
	}

	@Override
	public void intialise(IEngine engine, Context context, IConfiguration configuration, ISystemInfo systemInfo)
			throws VariableNotAssignedException {
		super.intialise(engine, context, configuration, systemInfo);
		mAuthenticator = WatchAuthenticator.getInstance(context);
		// The engine reads its token from this same authenticator, so tokens kept here are visible
		// to it at once.
		engine.setToken(mAuthenticator);
	}

	@Override
	public ITaskResultSummary register(String username, String password, TaskThread.TaskCallback callback)
			throws NetworkNotConnectedException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
		// Register sends only the id and the password hash; no token is kept, even if the answer
		// carries one.
		HashMap<String, String> params = action(PARAM_ACTION_REGISTER, username);
		params.put(PARAM_PASSWORD, MiscUtils.getMd5Hash(password));
		return call(params, Constants.ServiceCallType.AUTH_CREATE_ACCOUNT, null);
	}

	@Override
	public ITaskResultSummary login(String email, String password, TaskThread.TaskCallback callback)
			throws NetworkNotConnectedException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
		return signIn(PARAM_ACTION_LOGIN, Constants.ServiceCallType.AUTH_LOGIN_ACCOUNT, email, password);
	}

	@Override
	public ITaskResultSummary getUserData(String email, TaskThread.TaskCallback callBack)
			throws LoginRequiredException, CredentialConfirmationException, TokenNotPresentException,
			NetworkNotConnectedException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
		checkToken(mAuthenticator, false);
		HashMap<String, String> params = action(PARAM_ACTION_GET_USER_DATA, email);
		params.put(AUTH_TOKEN, mAuthenticator.getTokenValue());
		// On success the summary's content becomes the whole flat answer map, with every leaf of
		// the response keyed by its path.
		HashMap<String, String> answer = new HashMap<String, String>();
		ITaskResultSummary summary = call(params, Constants.ServiceCallType.AUTH_GET_USER_DATA, answer);
		if (summary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
			summary.setContent(answer);
		}
		return summary;
	}

	@Override
	public ITaskResultSummary updateAccountDetails(String token, String firstname, String lastname, String promo_emails,
			String gamertag, Boolean dob, TaskThread.TaskCallback callback)
			throws LoginRequiredException, CredentialConfirmationException, TokenNotPresentException,
			NetworkNotConnectedException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
		checkToken(mAuthenticator, true);
		// The provider hands in (userId, firstName, lastName, gamerTag, DOB, promotions) in this order.
		HashMap<String, String> params = action(PARAM_ACTION_UPDATE, token);
		params.put(AUTH_TOKEN, mAuthenticator.getTokenValue());
		putIfSet(params, PARAM_FIRSTNAME, firstname);
		putIfSet(params, PARAM_LASTNAME, lastname);
		putIfSet(params, PARAM_GAMERTAG, promo_emails);
		putIfSet(params, PARAM_DOB, gamertag);
		// A null Boolean leaves this parameter out; otherwise it is sent as true or false.
		putIfSet(params, PARAM_PROMO, dob == null ? null : dob.toString());
		return call(params, Constants.ServiceCallType.AUTH_EDIT_ACCOUNT, null);
	}

	@Override
	public ITaskResultSummary authToken(String expiredToken, TaskThread.TaskCallback callback)
			throws NetworkNotConnectedException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
		// The id is the stored identifier, not a parameter; with none stored, action sends an
		// empty id.
		String userId = mAuthenticator.getIdentifierValue();
		HashMap<String, String> params = action(PARAM_ACTION_AUTHTOKEN, userId);
		params.put(AUTH_TOKEN, expiredToken);
		HashMap<String, String> answer = new HashMap<String, String>();
		ITaskResultSummary summary = call(params, Constants.ServiceCallType.AUTH_VERIFY_TOKEN, answer);
		if (summary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
			// No password hash is known here, so null is passed with the renewed token.
			keepToken(userId, answer.get(AUTH_TOKEN), null);
		}
		return summary;
	}

	@Override
	public ITaskResultSummary emailPwdToken(String username, TaskThread.TaskCallback callback)
			throws NetworkNotConnectedException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
		// Needs no token: only service, action and id are sent.
		return call(action(PARAM_ACTION_EMAIL_PWD_TOKEN, username), Constants.ServiceCallType.AUTH_RESET_PASSWORD, null);
	}

	@Override
	public ITaskResultSummary confirm(String email, String password, TaskThread.TaskCallback callback)
			throws NetworkNotConnectedException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
		return signIn(PARAM_ACTION_CONFIRM, Constants.ServiceCallType.AUTH_CONFIRM_ACCOUNT, email, password);
	}

	/** Login and confirm: the password's hash for a token, kept for the user on success. */
	private ITaskResultSummary signIn(String action, Constants.ServiceCallType type, String email, String password)
			throws NetworkNotConnectedException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
		// The hash is computed once, so the value sent and the value stored are the same.
		String hash = MiscUtils.getMd5Hash(password);
		HashMap<String, String> params = action(action, email);
		params.put(PARAM_PASSWORD, hash);
		HashMap<String, String> answer = new HashMap<String, String>();
		ITaskResultSummary summary = call(params, type, answer);
		if (summary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
			keepToken(email, answer.get(AUTH_TOKEN), hash);
		}
		return summary;
	}

	@Override
	public ITaskResultSummary changePassword(String token, String password, String new_password, TaskThread.TaskCallback callback)
			throws LoginRequiredException, CredentialConfirmationException, TokenNotPresentException,
			NetworkNotConnectedException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
		checkToken(mAuthenticator, false);
		// Hashed up front because this same hash is stored with the new token on success.
		String newHash = MiscUtils.getMd5Hash(new_password);
		HashMap<String, String> params = action(PARAM_ACTION_CHANGEPASSWORD, mAuthenticator.getIdentifierValue());
		params.put(AUTH_TOKEN, mAuthenticator.getTokenValue());
		params.put(PARAM_OLD_PASSWORD, MiscUtils.getMd5Hash(password));
		params.put(PARAM_NEW_PASSWORD, newHash);
		HashMap<String, String> answer = new HashMap<String, String>();
		ITaskResultSummary summary = call(params, Constants.ServiceCallType.AUTH_PASSWORD_CHANGE, answer);
		if (summary.getTaskResult() == Constants.TaskResult.NO_ERROR) {
			keepToken(mAuthenticator.getIdentifierValue(), answer.get(AUTH_TOKEN), newHash);
		}
		return summary;
	}

	private HashMap<String, String> action(String action, String userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Every request names the configured service; callers add their own parameters to the
		// returned map.
		params.put(PARAM_SERVICE, getConfig().getString(IConfiguration.KEY_AUTHENTICATOR_SERVICE_NAME));
		params.put(PARAM_ACTION, action);
		// A null id is sent as an empty value rather than left out.
		params.put("id", userId == null ? "" : userId);
		return params;
	}

	private static void putIfSet(HashMap<String, String> params, String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	/** Stores a token the service handed out, in the existing account or a new one. */
	private void keepToken(String userId, String token, String passwordHash) {
		// An answer without authToken leaves the stored account untouched, yet still counts as
		// success for the caller.
		if (token == null) {
			return;
		}
		Long expire = getConfig().getLong("CREDENTIAL_EXPIRE_TIME");
		// The configured value is added to the current time in milliseconds, so 3600000 gives an
		// expiry one hour ahead; with no value set, the expiry is the current time.
		long serverTimeout = System.currentTimeMillis() + (expire == null ? 0 : expire);
		// For the same user the account is updated in place; any other id adds a new account.
		if (mAuthenticator.getIdentifierValue() != null && mAuthenticator.getIdentifierValue().equals(userId)) {
			mAuthenticator.setAccount(token, serverTimeout, passwordHash);
		} else {
			mAuthenticator.addAccount(userId, token, serverTimeout, passwordHash);
		}
		mAuthenticator.resetLocalTokenTimeout();
	}

	/** Sends the call; fills answer with the response's elements (nested ones as parent/child). */
	private ITaskResultSummary call(HashMap<String, String> params, Constants.ServiceCallType type, HashMap<String, String> answer)
			throws NetworkNotConnectedException, IOException, SAXException, ParserConfigurationException, ResponseValidatorException {
		checkDataNetwork(getContext());
		TaskResultSummary summary = new TaskResultSummary();
		summary.setServiceCallType(type);
		// Starts as a failure, so every early return reports GENERAL_ERROR.
		summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		HttpManager.Response response = HttpManager.get(getConfig().getString(IConfiguration.KEY_AUTHENTICATOR_BASE_URL),
				params, getHeaders(), getSystemInfo().getSocketTimeout(), null, new ResponseValidator());
		if (response.getStatusCode() != HttpStatus.SC_OK || response.getContent() == null) {
			// A status other than 200, or a missing body, leaves the status code as the message
			// text, e.g. "404".
			summary.setMessageText(String.valueOf(response.getStatusCode()));
			return summary;
		}
		// When the caller wants no answer, a throwaway map is used, because the error code still
		// has to be found.
		HashMap<String, String> values = answer != null ? answer : new HashMap<String, String>();
		// A malformed body surfaces to the caller as SAXException rather than as a summary.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(response.getContent()))).getDocumentElement();
		readElements(root, "", values);
		String code = values.get(ERROR_CODE);
		// Any error/code element marks failure, whatever the result element says; answer is filled
		// in either case.
		if (code != null) {
			Log.w(this, params.get(PARAM_ACTION) + " refused: " + code);
			summary.setContent(code);
			summary.setMessageText(values.get(ERROR_MSG));
		} else {
			summary.setTaskResult(Constants.TaskResult.NO_ERROR);
		}
		return summary;
	}

	private static void readElements(Element parent, String prefix, HashMap<String, String> values) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n instanceof Element) {
				Element e = (Element) n;
				// Matches descendant elements at any depth, so any element with a child element is
				// treated as a branch and its own text is dropped.
				if (e.getElementsByTagName("*").getLength() > 0) {
					readElements(e, prefix + e.getTagName() + "/", values);
				} else {
					// Example: <response><authToken> abc
					// </authToken><error><code>12</code></error></response> gives authToken=abc
					// and error/code=12. The root's name is never part of a key, and a repeated
					// path keeps the last value.
					values.put(prefix + e.getTagName(), e.getTextContent().trim());
				}
			}
		}
	}
}
