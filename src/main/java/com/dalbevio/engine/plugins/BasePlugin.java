package com.dalbevio.engine.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.dalbevio.engine.authenticator.SSOAuthenticator;
import com.dalbevio.engine.datatypes.ErrorMsg;
import com.dalbevio.engine.datatypes.XmlResponse;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.VariableNotAssignedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.IEngine;
import com.dalbevio.engine.interfaces.IPlugin;
import com.dalbevio.engine.interfaces.ISystemInfo;
import com.dalbevio.engine.interfaces.IToken;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettingsStoreFront;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.observer.NetworkAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class BasePlugin implements IPlugin {

	private IEngine mEngine = null;
	private IConfiguration mConfig;
	private ISystemInfo mSystemInfo;
	private Context mContext;
	private final com.dalbevio.engine.enums.PluginType mPluginType;

	public IEngine getEngine() {
		return mEngine;
	}
	
	/**
	 * Create an instance of a plugin
	 * @param pluginType type of this plugin
	 */
	public BasePlugin(PluginType pluginType) {
		this.mPluginType = pluginType;
	}

	/**
	 * Get the plugin type
	 * @return plugin type
	 */
	@Override
	public PluginType getPluginType() {
		return this.mPluginType;
	}

	/**
	 * Get the list of additional parameters to be added to the request
	 * @see getParameters(Set<String> exceptKey)
	 * @return list of additional parameters to be added to the request
	 */
	public HashMap<String, String> getParameters() {
		return getParameters(null);
	}
	
	/**
	 * Get the list of additional parameters to be added to the request
	 * @param exceptKey - Set of key of the parameter that will not
	 * be put in the result
	 * 
	 * @return list of additional parameters to be added to the request
	 */
	public HashMap<String, String> getParameters(Set<String> exceptKey) {
		HashMap<String, String> result = new HashMap<String, String>();
		
		// The map is always freshly created, so callers may modify the result freely; an empty
		// exceptKey set or null keeps every parameter.
		buildParameters(result, exceptKey);
		
		return result;
	}

	/**
	 * Get the list of additional headers to be added to the request
	 *@see getHeaders(Set<String> exceptKey)
	 * @return list of additional headers to be added to the request
	 */
	public HashMap<String, String> getHeaders() {
		return getHeaders(null);
	}

	/**
	 * Get the list of additional headers to be added to the request
	 * @param exceptKey - Set of key of the parameter that will not
	 * be put in the result 
	 * @return list of additional headers to be added to the request
	 */
	public HashMap<String, String> getHeaders(Set<String> exceptKey) {
		HashMap<String, String> result = new HashMap<String, String>();
		// Unlike buildParameters, this reads mConfig without a null check, so calling getHeaders
		// before intialise throws a NullPointerException.
		buildHeaders(result, exceptKey);
		return result;
	}
	
	/**
	 * get the system information assign to the plugin
	 * @return system information assign to the plugin
	 */
	public ISystemInfo getSystemInfo() {
		return this.mSystemInfo;
	}
	
	/**
	 * get the configuration settings assign to the plugin
	 * @return configuration settings assign to the plugin
	 */
	public IConfiguration getConfig() {
		return this.mConfig;
	}
	
	/**
	 * get the engine's context assign to the plugin
	 * @return engine's context assign to the plugin
	 */
	public Context getContext() {
		return this.mContext;
	}
	
	/**
	 * Check if the token provided is a valid one
	 * @param token Token to be checked
	 * @param checkTransactionWindow - check the transactional requestWindow of the token
	 * @throws TokenNotPresentException token has not been retrieved and linked with the identity
	 * @throws LoginRequiredException trying to access information when the device is in non-authenticated state
	 * @throws CredentialConfirmationException trying to access a transactional request window information 
	 * but the source identity has not be verified for a while
	 */
	protected void checkToken(IToken token, boolean checkTransactionWindow) throws CredentialConfirmationException, TokenNotPresentException, LoginRequiredException {
		//is token null
		if (token == null || token.getIdentifierValue() == null) {
			Log.d(this, "throw LoginRequiredException");
			throw new LoginRequiredException();
		}
		//is token is present
		if (token.isTokenPresent() == false) {
			Log.d(this, "token is not presented, throw TokenNotPresentException");
			throw new TokenNotPresentException();
		}
		//is token in transactional window
		if (checkTransactionWindow && !token.isInTransactionalWindow()) {
			Log.d(this, "token is not in transactional window, throw CredentialConfirmationException");
			throw new CredentialConfirmationException();
		}
	}
	
	/**
	 * Silently skips a null map, a null or empty key, and any key listed in exceptKey; a null
	 * value is still stored.
	 */
	private static void setValueByCheckExceptKey(Map<String, String> map, String key, String value, Set<String> exceptKey){
		if (map == null || TextUtils.isEmpty(key)) {
			return;
		}
		if (exceptKey != null && exceptKey.contains(key)) {
			return;
		}
		map.put(key, value);
	}
	
	private void buildParameters(Map<String, String> parameters, Set<String> exceptKey) {
		// Authentication Token
		IToken token = null;
		// Without an engine (the three-argument intialise), no id or authToken is sent, but
		// territory, lang and the rest still are.
		if (mEngine != null) {
			token = mEngine.getToken();
		}
		if (token != null) {
			setValueByCheckExceptKey(parameters, "id", token.getIdentifierValue(),exceptKey);
		}
		if (token != null) {
			String tokenValue = token.getTokenValue();
			if (tokenValue != null) {
				setValueByCheckExceptKey(parameters, "authToken", tokenValue,exceptKey);
				// The server URI is only added alongside a non-null token value, and only when the
				// token is an SSOAuthenticator.
				if (token instanceof SSOAuthenticator) {
					final String ssoUri = ((SSOAuthenticator)token).getServerUri();
					if (!TextUtils.isEmpty(ssoUri)) {
						setValueByCheckExceptKey(parameters, "htcDC", ssoUri, exceptKey);
					}
				}
			}
		}
		
		//Preference storeFront / territory
		ITerritory territory = PreferenceUtils.getTerritory(getContext());
		if (territory != null) {
			String iso = territory.getIso();
			if (iso != null && iso.length() > 0) {
				setValueByCheckExceptKey(parameters, "territory", iso,exceptKey);
			}
		}
		
		//Language
		setValueByCheckExceptKey(parameters, "lang", Locale.getDefault().getISO3Language() + "-" + Locale.getDefault().getISO3Country(), exceptKey);
		
		// Caller phone Id, CPID
		if (mConfig != null && mConfig.getPhoneID() != null) {
			setValueByCheckExceptKey(parameters, "callerPhoneID", mConfig.getPhoneID(), exceptKey);
		}
		
		// Applicable StoreFront (if applicable)
		IApplicationRemoteSettingsStoreFront sf;
		sf = PreferenceUtils.getApplicableStoreFront(getContext());

		if (sf != null && sf.getCode() != null)
			setValueByCheckExceptKey(parameters, "storefront", sf.getCode(), exceptKey);
		
	}

	private void buildHeaders(Map<String, String> headers, Set<String> exceptKey) {
		// Only a non-empty configured value produces the header; otherwise the map stays empty.
		String xForwardAddress = mConfig.getString("HTTP_X_REMOTE_ADDRESS");
		if (!TextUtils.isEmpty(xForwardAddress)) {
			setValueByCheckExceptKey(headers, "X_Remote_Address", xForwardAddress, exceptKey);
		}
	}
	
	@Override
	public void intialise(Context context, IConfiguration config, ISystemInfo info) {
		mSystemInfo = info;
		mConfig = config;
		
		String applicationId = mConfig.getString("APPLICATION_IDENTIFIER");
		if(TextUtils.isEmpty(applicationId)) {
			mConfig.setValue("APPLICATION_IDENTIFIER", mSystemInfo.getApplicationIdentifier());
		}
		
		String userAgent = mConfig.getString("HTTP_USER_AGENT");
		if(TextUtils.isEmpty(userAgent)) {
			mConfig.setValue("HTTP_USER_AGENT", mSystemInfo.getUserAgent());
		}
		// The context is assigned last, so getContext returns null until both configuration
		// defaults are written.
		mContext = context;
		
	}

	@Override
	public void intialise(IEngine engine,Context context, IConfiguration config, ISystemInfo info) throws VariableNotAssignedException {
		// The engine is stored before delegating so it is available to token-based parameters as
		// soon as initialisation finishes.
		mEngine = engine;
		intialise(context,config, info);
	}

	/**
	 * Handle all the error code encountered by all the plugins
	 * @param xmlObj Xml object holding the errorCode node
	 * @param summary Task result summary
	 * @return true - no error, false - error encountered and/ or error summary is generated
	 * @throws InvalidTokenException
	 */
	@Override
	public Boolean handleErrorCode(XmlResponse xmlObj, ITaskResultSummary summary) throws InvalidTokenException {
		Boolean retval;
		// A null response or one without an error node counts as a general error and returns
		// false.
		if(xmlObj!= null && xmlObj.getError()!=null) {
			//Set the message text from the error msg
			ErrorMsg error=xmlObj.getError();
			
			if(error.isSuccess()) {
				//Report no error to the main thread
				summary.setTaskResult(Constants.TaskResult.NO_ERROR);
			} else {
				switch(error.getCode()) {
				case invalid_login:
					summary.setTaskResult(Constants.TaskResult.INVALID_PASS);
					break;
				case failed:
					//Report general error
					summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
					break;
				case general:
					//Report general error
					summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
					break;
				case no_account:
					//ReportNoAccount
					summary.setTaskResult(Constants.TaskResult.NO_ACCOUNT);
					break;
				// Falls through on purpose: invalid_token and TokenExpired both invalidate the
				// engine token and throw instead of filling the summary.
				case invalid_token:
					//Throw invalid token exception
				case TokenExpired:
					Log.w(this, "Server reply " + error.getCode().toString() + ". throw InvalidTokenException.");
					if (mEngine != null && mEngine.getToken() != null) {
						mEngine.getToken().invalidateToken();
					}
					throw new InvalidTokenException();
				case no_content:
					//ReportNorecord
					summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
					break;
				default:
					//Report General error
					summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
					break;
				}
				// Only reached for failures; the error text is copied after the result code is
				// chosen.
				summary.setMessageText(error.getErrorText());
			}

			retval=error.isSuccess();
		} else {
			//Report general error to the main thread
			summary.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
			retval=false;
		}

		return retval;
	}

	/**
	 * Throws when the network agent reports no connection, so callers fail before building any
	 * request.
	 */
	protected void checkDataNetwork(Context context) throws NetworkNotConnectedException {
		//is network available
		if (NetworkAgent.getAgent(context).isConnected() == false) {
			throw new NetworkNotConnectedException("Network Unavailable (loadAppSettingFromNetwork)");
		}

	}
	
	

}
