/*
 * Fetches account, EULA, catalog, remote-settings, parental-control and content-partner data from
 * the server with HTTP GET, parses the XML body through XmlResponse, and returns a
 * TaskResultSummary for each call. Every public method starts the summary at GENERAL_ERROR and
 * raises it to NO_ERROR or another status only when the status code, the server error block and
 * the type of the first parsed item all match what that call expects. Most calls take inherited
 * default parameters and headers, check the data network, and for account calls validate the
 * engine token before sending. The territory, EULA and catalog calls retry on socket timeouts.
 * Shared preferences keep the cached remote settings, ETags and last-check times between calls.
 */
package com.dalbevio.engine.plugins;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.datatypes.CatalogLinks;
import com.dalbevio.engine.datatypes.XmlResponse;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.EngineException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.exceptions.UnSupportedDataType;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.IAccountDetails;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettings;
import com.dalbevio.engine.interfaces.datatypes.IApplicationRemoteSettingsStoreFront;
import com.dalbevio.engine.interfaces.datatypes.ICatalogLinks;
import com.dalbevio.engine.interfaces.datatypes.IEula;
import com.dalbevio.engine.interfaces.datatypes.IParentalControlLevel;
import com.dalbevio.engine.interfaces.datatypes.ITerritory;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IError;
import com.dalbevio.engine.interfaces.datatypes.contentpartner.IResponse;
import com.dalbevio.engine.interfaces.plugin.IContentPlugin;
import com.dalbevio.engine.utils.Constants.TaskResult;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.task.TaskThread.TaskCallback;
import com.dalbevio.sdjcore.HttpManager;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;
import com.dalbevio.sdjcore.ResponseValidatorException;
import com.dalbevio.sdjcore.SocketTimeoutException;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * Content-type engine plugin; each public method runs one server request and reports its outcome
 * through the summary rather than a return value of its own, except where it throws.
 */
public class SDContentEnginePlugin extends BasePlugin implements IContentPlugin {

	/**
	 * Lets a caller pick the plugin type passed up to BasePlugin instead of the default content
	 * type.
	 */
	public SDContentEnginePlugin(PluginType type) {
		super(type);
	}

	public SDContentEnginePlugin() {
		super(PluginType.General.CONTENT);
	}

	private static final String TAG = SDContentEnginePlugin.class.getName();
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int, so the constant product does not
	 * overflow before it is widened to long.
	 */
	private static final long AUTO_CHECK_INTERVAL = 24 * 60 * 60 * 1000;//in milliseconds -> 24 hours
	/**
	 * Set at the start of getCatalogInformation and read by printExecutionTime to measure elapsed
	 * time from that point.
	 */
	private long executionStartTime;
    /**
     * Content partner error code that getContentPartner maps to
     * TaskResult.TERRITORY_NOT_SUPPORTED; any other error code keeps GENERAL_ERROR.
     */
    private static final int ERROR_TERRITORY_NOT_SUPPORT = 1002;

    /**
     * Query keys that getContentPartner sends for the client ID and the country code.
     */
    private static final String PARAM_CID = "cid";
    private static final String PARAM_CC = "cc";
    private static final String PARAM_MSISDN = "msisdn";
    private static final String PARAM_CERT_GROUP_ID = "certificategroupID";

    /**
     * Returns the first parsed item when it is an ITerritory, and null for a non-200 status, an
     * empty response or any other item type; network and parse failures propagate as exceptions.
     * Unlike the other calls, it starts from an empty parameter map, so only the optional id is
     * sent.
     */
    private ITerritory getTeritoryForAccount(String ID) throws NetworkNotConnectedException,
    		HttpResponseException, ClientProtocolException, IOException,
    		SAXException, ResponseValidatorException {
    	HashMap<String, String> parameters = new HashMap<String, String>();
    	HashMap<String, String> headers = this.getHeaders();

    	// A null or empty ID is simply left out, so the request then carries no id parameter.
    	if(ID != null && ID.length() > 0) {
    		parameters.put("id", ID);
    	}

        // Throws NetworkNotConnectedException before any request is attempted when there is no
        // data connection.
        checkDataNetwork(getContext());

		checkDataNetwork(getContext());
		// Retries only on SocketTimeoutException: the counter goes 1 to 6, with a 1 s sleep after
		// each of the first five timeouts, so there are at most six attempts and the sixth timeout
		// is rethrown.
		int tryCounter = 1;
		HttpManager.Response response = null;
		while (true) {
			try {
				response = HttpManager.get(
						Configuration.URL_USER_GET_ACC_TERRITORY, parameters,
						headers, getSystemInfo().getSocketTimeout(), null,
						new ResponseValidator());
				// Leaving the loop requires a response; any exception other than a socket timeout
				// escapes the loop at once.
				break;
			} catch (SocketTimeoutException e) {
				if (tryCounter > 5) {
					throw e;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {

					}
				}

				tryCounter++;
			}
		}

		if (response.getStatusCode() == HttpStatus.SC_OK) {
			XmlResponse xmlResponse = XmlResponse.parse(response.getContent(),
					getContext());

			if (xmlResponse.getResponse() != null
					&& xmlResponse.getResponse().size() > 0) {
				if (xmlResponse.getResponse().get(0) instanceof ITerritory) {
					return (ITerritory) xmlResponse.getResponse().get(0);
				}
			}
		}

    	return null;
    }

	/**
	 * Logs the milliseconds since executionStartTime with a caller-supplied label; before
	 * getCatalogInformation has run, the start time is still 0.
	 */
	private void printExecutionTime(String s) {
		long currentTime = System.currentTimeMillis();
		Log.d(this, "ExecutionTime = " + (currentTime - this.executionStartTime)
				+ " [" + s + "]");
	}

    /**
     * Wraps getTeritoryForAccount: a territory gives NO_ERROR with the territory as content, null
     * gives NO_TERRITORY_DEFINED, and exceptions propagate instead of being recorded in the
     * summary.
     */
    public ITaskResultSummary getTerritory(String ID, TaskCallback taskCallback) throws NetworkNotConnectedException, InvalidParameterException,
	HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException {
    	TaskResultSummary resultSummary = new TaskResultSummary();

    	resultSummary.setTaskResult(TaskResult.GENERAL_ERROR);
    	ITerritory territory = this.getTeritoryForAccount(ID);

    	if(territory != null) {
    		resultSummary.setContent(territory);
    		resultSummary.setTaskResult(TaskResult.NO_ERROR);
    	}else{
    		resultSummary.setTaskResult(TaskResult.NO_TERRITORY_DEFINED);
    	}

    	return resultSummary;
    }

    /**
     * The EULA URL is not fixed; it comes from the store front held in preferences. Without a
     * store front the result is NO_TERRITORY_DEFINED, and with an empty URL it stays
     * GENERAL_ERROR.
     */
    public ITaskResultSummary getEula(String ID, TaskCallback taskCallback) throws NetworkNotConnectedException, HttpResponseException, ClientProtocolException,
    	IOException, SAXException, ResponseValidatorException, InvalidTokenException {
    	TaskResultSummary resultSummary = new TaskResultSummary();
    	resultSummary.setTaskResult(TaskResult.GENERAL_ERROR);
    	IApplicationRemoteSettingsStoreFront appRemoteSattings = PreferenceUtils
				.getApplicableStoreFront(getContext());

		if (appRemoteSattings == null) {
			resultSummary.setTaskResult(TaskResult.NO_TERRITORY_DEFINED);
		} else {

			// The EULA URL depends on the device language
			String url = appRemoteSattings.getEula(Locale.getDefault()
					 .getISO3Language(), getContext());
			// A null or empty URL for the current language skips the request, and the summary
			// keeps GENERAL_ERROR.
			if (url != null && url.length() > 0) {
				HashMap<String, String> parameters = getParameters();
				HashMap<String, String> headers = this.getHeaders();

				if (ID != null && ID.length() > 0) {
					parameters.put("id", ID);
				}
				// The service name is always sent, next to the default parameters and the optional
				// id.
				parameters.put("service", getSystemInfo().getServiceName());

	            checkDataNetwork(getContext());

				// Same timeout retry as the territory call: at most six attempts with five 1 s
				// pauses.
				int tryCounter = 1;
				HttpManager.Response response = null;
				while (true) {
					try {
						response = HttpManager.get(url, parameters, headers,
								getSystemInfo().getSocketTimeout(), null,
								new ResponseValidator());
						break;
					} catch (SocketTimeoutException e) {
						if (tryCounter > 5) {
							throw e;
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {

							}
						}

						tryCounter++;
					}
				}

				if (response.getStatusCode() == HttpStatus.SC_OK) {
					XmlResponse xmlResponse = XmlResponse.parse(response
							.getContent(), getContext());

					// Continues only when handleErrorCode returns true; otherwise the summary
					// keeps whatever result it holds after that call.
					if (handleErrorCode(xmlResponse, resultSummary)) {
						if (xmlResponse.getResponse() != null
								&& xmlResponse.getResponse().size() > 0) {
							BaseType type = xmlResponse.getResponse().get(0);

							// Any first item that is not an IEula resets the result to
							// GENERAL_ERROR; an empty list leaves the result as handleErrorCode
							// left it.
							if (type instanceof IEula) {
								resultSummary.setTaskResult(TaskResult.NO_ERROR);
								IEula eula = (IEula) type;
								// Stores the language-specific URL the text was fetched from on
								// the EULA object.
								eula.setEulaVersionUrl(url);
								addEulaTextLink(eula);
								resultSummary.setContent(eula);
							} else {
								resultSummary
										.setTaskResult(TaskResult.GENERAL_ERROR);
							}
						}
					}
				}
			}

		}
		return resultSummary;
	}

    /**
     * Turns the EULA HTML into spans, adds links for every pattern Linkify.ALL recognises (web,
     * email, phone, map), and writes the result back as HTML; when the parsed text is not
     * Spannable the EULA text stays unchanged.
     */
    private void addEulaTextLink(IEula eula){
    	String sEulaText = eula.getEulaText();
    	Spanned spanEula = Html.fromHtml(sEulaText) ;
    	if(spanEula instanceof Spannable){
	    	// The HTML is parsed a second time here, and it is this second Spannable that is
	    	// linkified and converted back.
	    	Spannable eulaSpannable = (Spannable) Html.fromHtml(sEulaText) ;
	    	Linkify.addLinks(eulaSpannable, Linkify.ALL);
	    	sEulaText = Html.toHtml(eulaSpannable) ;
	    	eula.setEulaText(sEulaText);
    	}
    }

    /**
     * The caller's params are merged over the default parameters, so a caller key replaces a
     * default of the same name. HTTP 304 gives CONTENT_UNCHANGED, other non-200 codes are logged
     * and leave GENERAL_ERROR, and only a CatalogLinks first item gives NO_ERROR.
     */
    public ITaskResultSummary getCatalogInformation(HashMap<String, String> params, TaskCallback taskCallback) throws NetworkNotConnectedException,
   	HttpResponseException, ClientProtocolException, IOException,
	SAXException, ResponseValidatorException, InvalidTokenException {
    	this.executionStartTime = System.currentTimeMillis();
    	TaskResultSummary resultSummary = new TaskResultSummary();
    	resultSummary.setTaskResult(TaskResult.GENERAL_ERROR);

	    HashMap<String, String> _params = this.getParameters();
	    HashMap<String, String> headers = this.getHeaders();
	    _params.putAll(params); //add additional parameters

        checkDataNetwork(getContext());

		// Timeout retry as above: six attempts at most, then the last SocketTimeoutException is
		// thrown.
		int tryCounter = 1;
		HttpManager.Response resp = null;
		while (true) {
			try {
				resp = HttpManager.get(Configuration.URL_CATALOG_GET, _params,
						headers, getSystemInfo().getSocketTimeout(), null,
						new ResponseValidator());
				break;
			} catch (SocketTimeoutException e) {
				if (tryCounter > 5) {
					throw e;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {

					}
				}
				tryCounter++;
			}
		}

		if (resp.getStatusCode() != HttpStatus.SC_OK) {
			if (resp.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				resultSummary.setTaskResult(TaskResult.CONTENT_UNCHANGED);
			} else {
				Log.e(this, "Wrong HTTP status code = " + resp.getStatusCode());
			}

		} else {
			// The raw response text is kept on the summary before parsing, so callers get the XML
			// even when no CatalogLinks item is found.
			resultSummary.setContextString(resp.getContent());
			XmlResponse xmlResponse = XmlResponse.parse(resultSummary
					.getContextString(), getContext());


			if (handleErrorCode(xmlResponse, resultSummary)) {
				// Resets whatever result handleErrorCode set, so only a CatalogLinks item below
				// can lift it to NO_ERROR.
				resultSummary.setTaskResult(TaskResult.GENERAL_ERROR);
				if (xmlResponse.getResponse().size() > 0) {

				     BaseType counterResponse = xmlResponse.getResponse().get(0);

				     // Tests for the concrete CatalogLinks class but hands the item on as the
				     // ICatalogLinks interface.
				     if (counterResponse instanceof CatalogLinks) {
				    	 ICatalogLinks catalogLinks = (ICatalogLinks) xmlResponse.getResponse().get(0);
				    	 resultSummary.setTaskResult(TaskResult.NO_ERROR);

				   	     resultSummary.setContent(catalogLinks);
				    } else {
					    Log.e(this, "GetCatalogInformation No CatalogLinks in the response");
				    }
				} else {
					Log.e(this, "GetCatalogInformation No item in the response");
				}
			} else {
				Log.e(this, "GetCatalogInformation Server response error");
			}
		}

    	return resultSummary;
    }

    /**
     * Sends id, the engine's auth token when one exists, and territory. There is no timeout retry,
     * so a socket timeout propagates directly. The content is the parsed response as a string, and
     * NO_ERROR is set whenever the server error block reports success.
     */
    public ITaskResultSummary createContentAccount(String ID, String territory, TaskCallback taskCallback) throws NetworkNotConnectedException,
	CredentialConfirmationException, LoginRequiredException,
	HttpResponseException, ClientProtocolException, IOException,
	SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException {

    	ITaskResultSummary resultSummary = new TaskResultSummary();
    	resultSummary.setTaskResult(TaskResult.GENERAL_ERROR);

	    HashMap<String, String> parameters = this.getParameters();
	    HashMap<String, String> headers = this.getHeaders();
	    // The id is put even when null, since HashMap accepts null values.
	    parameters.put("id", ID);

	    if (getEngine().getToken() != null) {
		    parameters.put("authToken", getEngine().getToken().getTokenValue());
	    }

	    parameters.put("territory", territory);

        checkDataNetwork(getContext());

        // Runs after the parameters are built, so the authToken sent is the token value read
        // before this check.
        checkToken(getEngine().getToken(), true);

        checkDataNetwork(getContext());

        HttpManager.Response response = HttpManager.get(Configuration.URL_USER_CREATE_ACCOUNT, parameters, headers, getSystemInfo().getSocketTimeout(), null, new ResponseValidator());

        if (response.getStatusCode() == HttpStatus.SC_OK) {

            XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), getContext());

            resultSummary.setContent(xmlResponse.toString());

            handleErrorCode(xmlResponse, resultSummary);

            // Success overrides any result handleErrorCode set; on failure the summary keeps the
            // result handleErrorCode left.
            if(xmlResponse.getError().isSuccess()){
            	resultSummary.setTaskResult(TaskResult.NO_ERROR);
            }

         }


    	return resultSummary;
    }


    /**
     * Same flow as createContentAccount, with the user's names and promotional-email choice added
     * and the edit-details URL used.
     */
    public ITaskResultSummary editContentAccount(String ID, String firstName, String lastName, Boolean isSendPromo, String territory, TaskCallback taskCallback) throws NetworkNotConnectedException,
	CredentialConfirmationException, LoginRequiredException,
	HttpResponseException, ClientProtocolException, IOException,
	SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException {

    	ITaskResultSummary resultSummary = new TaskResultSummary();
    	resultSummary.setTaskResult(TaskResult.GENERAL_ERROR);

    	HashMap<String, String> parameters = this.getParameters();
	    HashMap<String, String> headers = this.getHeaders();
	    parameters.put("id", ID);

	    if (getEngine().getToken() != null) {
	    	parameters.put("authToken", getEngine().getToken().getTokenValue());
	    }

	    parameters.put("firstName", firstName);
	    parameters.put("lastName", lastName);
	    // The Boolean is unboxed here, so a null isSendPromo throws NullPointerException; true is
	    // sent as "1" and false as "0".
	    parameters.put("sendMePromoEmails", isSendPromo ? "1" : "0");

	    parameters.put("territory", territory);

        checkDataNetwork(getContext());

        checkToken(getEngine().getToken(), true);

        checkDataNetwork(getContext());

        HttpManager.Response response = HttpManager.get(Configuration.URL_USER_EDIT_DETAILS, parameters, headers, getSystemInfo().getSocketTimeout(), null, new ResponseValidator());

        if (response.getStatusCode() == HttpStatus.SC_OK) {

            XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), getContext());

            resultSummary.setContent(xmlResponse.toString());

            handleErrorCode(xmlResponse, resultSummary);

            if(xmlResponse.getError().isSuccess()){
            	resultSummary.setTaskResult(TaskResult.NO_ERROR);
            }

         }

    	return resultSummary;
    }


   /**
    * Same request pattern as the other account calls, but the content is the IAccountDetails
    * object. NO_ERROR is set on server success even when no details item is present, and then no
    * content is set.
    */
   public ITaskResultSummary getContentAccountDetails( String ID, String territory, TaskCallback taskCallback) throws NetworkNotConnectedException,
   	CredentialConfirmationException, LoginRequiredException,
	HttpResponseException, ClientProtocolException, IOException,
	SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException {

	   ITaskResultSummary resultSummary = new TaskResultSummary();
	   resultSummary.setTaskResult(TaskResult.GENERAL_ERROR);

	   HashMap<String, String> parameters = this.getParameters();
	   HashMap<String, String> headers = this.getHeaders();
	   parameters.put("id", ID);

	   if (getEngine().getToken() != null) {
	    	parameters.put("authToken", getEngine().getToken().getTokenValue());
	   }

	   parameters.put("territory", territory);

        checkDataNetwork(getContext());

        checkToken(getEngine().getToken(), true);

        checkDataNetwork(getContext());

        HttpManager.Response response = HttpManager.get(Configuration.URL_USER_GET_DETAILS, parameters, headers, getSystemInfo().getSocketTimeout(), null, new ResponseValidator());

        if (response.getStatusCode() == HttpStatus.SC_OK) {

            XmlResponse xmlResponse = XmlResponse.parse(response.getContent(), getContext());

            handleErrorCode(xmlResponse, resultSummary);

            if(xmlResponse.getError().isSuccess()){
            	resultSummary.setTaskResult(TaskResult.NO_ERROR);
            	if (xmlResponse.getResponse() != null && xmlResponse.getResponse().size() > 0){
            		BaseType type = xmlResponse.getResponse().get(0);
            		if (type instanceof IAccountDetails){
            			resultSummary.setContent((IAccountDetails)type);
            		}
            	}
            }
         }

    	return resultSummary;
    }

   /**
    * Serves from cache for 24 hours: with the last check at T, no request is made before T +
    * 86,400,000 ms if settings are already stored, and the result is CONTENT_UNCHANGED. Otherwise
    * it sends a conditional GET.
    */
   public ITaskResultSummary getRemoteApplicationSettings(TaskCallback taskCallBack)
		throws HttpResponseException, ClientProtocolException, IOException,
		SAXException, UnSupportedDataType, NetworkNotConnectedException,
		ResponseValidatorException {
	   ITaskResultSummary resultSummary = new TaskResultSummary();
	   resultSummary.setTaskResult(TaskResult.GENERAL_ERROR);

	   Log.i(this, "Last update "+PreferenceUtils.getLastUpdateCheckTime(getContext()));
	   Log.i(this, "Next update "+(PreferenceUtils.getLastUpdateCheckTime(getContext())+AUTO_CHECK_INTERVAL));

	   long nextUpdateTime = PreferenceUtils.getLastUpdateCheckTime(getContext()) + AUTO_CHECK_INTERVAL;
		// A request is made when no settings are stored yet or the interval has passed, for
		// example right after the first install.
		if (PreferenceUtils.getRemoteSettings(getContext())==null || nextUpdateTime <= System.currentTimeMillis()) {
			resultSummary.setTaskResult(TaskResult.GENERAL_ERROR);
		    HashMap<String, String> params = this.getParameters();
			HashMap<String, String> headers = this.getHeaders();

			String etag = PreferenceUtils.getAppUpdateEtag(getContext());
			if (etag!=null) {
			    // Sends the stored ETag, so an unchanged server copy answers 304 without a body.
			    headers.put("If-None-Match", etag);
			}

			checkDataNetwork(getContext());

            HttpManager.Response resp = HttpManager.get(Configuration.URL_GET_APPLICATION_SETTINGS, params, headers, getSystemInfo().getSocketTimeout(), null, new ResponseValidator());
            // On 304 the last-check time is not updated, so each later call requests again until a
            // 200 arrives; status codes other than 200 and 304 leave GENERAL_ERROR.
            if (resp.getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
			    resultSummary.setTaskResult(TaskResult.CONTENT_UNCHANGED);
            } else if (resp.getStatusCode() == HttpStatus.SC_OK) {
                XmlResponse xmlResponse = XmlResponse.parse(resp.getContent(), getContext());

		        if (xmlResponse.getResponse() != null && xmlResponse.getResponse().size() > 0){
		        	BaseType type = xmlResponse.getResponse().get(0);

		        	if (type instanceof IApplicationRemoteSettings) {
		        		IApplicationRemoteSettings appRemoteSattings = (IApplicationRemoteSettings)xmlResponse.getResponse().get(0);
		        		resultSummary.setContent(appRemoteSattings);
		        		resultSummary.setTaskResult(TaskResult.NO_ERROR);

		        		// Settings, ETag and check time are persisted only after a valid
		        		// IApplicationRemoteSettings item, with the timestamp written last.
		        		PreferenceUtils.setRemoteSettings(getContext(), appRemoteSattings);

		        		if (resp.getHeaders()!=null) {
		        			 for (Header h : resp.getHeaders()) {
		        				 // The header name is matched exactly and case-sensitively, so
		        				 // only a header spelled "ETag" is stored.
		        				 if ("ETag".equals(h.getName())) {
		 		        			PreferenceUtils.setAppUpdateEtag(getContext(), h.getValue());
		        				 }
		        			 }
		        		}
		        		PreferenceUtils.setLastUpdateCheckTime(getContext(), System.currentTimeMillis());
		        	}else{
		            	// An unexpected item type or an empty response throws UnSupportedDataType
		            	// instead of returning a summary.
		            	throw new UnSupportedDataType("Unexpected item in getAppSettings response: \n" + type.toString());
		        	}
		        }else{
		        	throw new UnSupportedDataType("No application settings found in response " + resp.getContent());
		        }
           }
		} else {
			resultSummary.setTaskResult(TaskResult.CONTENT_UNCHANGED);
		}
	    return resultSummary;
   }

	/**
	 * Sends id, the auth token when present, the configured MSISDN, and the certificate group ID
	 * when one is configured. A non-200 status or an empty response leaves GENERAL_ERROR, while a
	 * wrong first item type throws UnSupportedDataType.
	 */
	public ITaskResultSummary getParentalControlLevel(
			String ID,
			Context context, TaskCallback taskCallBack)
			throws EngineException, HttpResponseException,
			ClientProtocolException, IOException, SAXException,
			ResponseValidatorException {
		ITaskResultSummary resultSummary = new TaskResultSummary();
		resultSummary.setTaskResult(TaskResult.GENERAL_ERROR);

    	HashMap<String, String> parameters = this.getParameters();
	    HashMap<String, String> headers = this.getHeaders();
	    parameters.put("id", ID);

	    if (getEngine().getToken() != null) {
	    	parameters.put("authToken", getEngine().getToken().getTokenValue());
	    }

	    parameters.put("id", ID);
	    parameters.put("msisdn",  this.getConfig().getMSISDN());
	    String pcCertGrId = this.getConfig().getString("PARENTAL_CONTROLS_CERTIFICATE_GROUP_ID");
	    Log.d(TAG, "Parent Control pcCertGrId:"+pcCertGrId);
	    // TextUtils.isEmpty treats null and "" alike, so in either case no certificategroupID
	    // parameter is sent.
	    if(!TextUtils.isEmpty(pcCertGrId)){
	    	parameters.put("certificategroupID", pcCertGrId);
	    }

    	// Logs every outgoing parameter, with the token value masked, through the debug message
    	// filter.
    	Set<String> keys = parameters.keySet();
        for(String key:keys){
        	// never write the auth token to the log
        	Object value = "authToken".equals(key) ? "***" : parameters.get(key);
        	Log.d(TAG, MiscUtils.debugFlagMsgFilter(String.format("Parent Control pcl key:<%s> value<%s>",key,value)));
        }
		checkDataNetwork(getContext());
	    HttpManager.Response resp = HttpManager.get(Configuration.URL_USER_PARENTAL_CONTROL_LEVEL, parameters,
	    		headers, getSystemInfo().getSocketTimeout(), null, new ResponseValidator());
          if (resp.getStatusCode() == HttpStatus.SC_OK) {
              XmlResponse xmlResponse = XmlResponse.parse(resp.getContent(), getContext());
		        if (xmlResponse.getResponse() != null && xmlResponse.getResponse().size() > 0){
		        	if (xmlResponse.getResponse().get(0) instanceof IParentalControlLevel){
		        		IParentalControlLevel pcLevel = (IParentalControlLevel)xmlResponse.getResponse().get(0);

		        		resultSummary.setContent(pcLevel);
		        		resultSummary.setTaskResult(TaskResult.NO_ERROR);

        		 		// Records the response ETag and the check time in preferences; this method
        		 		// itself sends no If-None-Match header.
        		 		if (resp.getHeaders()!=null) {
		        			 for (Header h : resp.getHeaders()) {
		        				 if ("ETag".equals(h.getName())) {
		 		        			PreferenceUtils.setParentalControlLevelETag(getContext(), h.getValue());
		        				 }
		        			 }
		        		}
		        		PreferenceUtils.setLastParentalControlLevelCheckTime(getContext(), System.currentTimeMillis());
		        	}else{
	                	throw new UnSupportedDataType("Unexpected item in getAppSettings response: \n" +xmlResponse.getResponse().get(0).toString());
	                }
		        }
    }
    return resultSummary;
}


    /**
     * Queries the content partner server, passing the CID and the configured country code.
     */
    public ITaskResultSummary getContentPartner(Context context,TaskCallback taskCallBack)
			throws HttpResponseException,
			ClientProtocolException, IOException, SAXException,
			ResponseValidatorException,
	 		NetworkNotConnectedException, InvalidTokenException, UnSupportedDataType {

        // Only an IResponse whose error is null gives NO_ERROR; error 1002 gives
        // TERRITORY_NOT_SUPPORTED, and every other error keeps GENERAL_ERROR with the server
        // message attached.
        ITaskResultSummary resultSummary = new TaskResultSummary();
		resultSummary.setTaskResult(TaskResult.GENERAL_ERROR);

        // Starts from empty maps rather than the inherited defaults, so only cid and cc are sent
        // and no default headers go out.
        HashMap<String, String> headers = new HashMap<String,String>();
        HashMap<String, String> parameters = new HashMap<String,String>();

        final String cid = getSystemInfo().getCID();

        // An empty or null CID is left out of the request.
        if (!TextUtils.isEmpty(cid)) {
			parameters.put(PARAM_CID, cid);
			Log.d(this, "getContentPartner cid = "+ cid);
		}

        final IConfiguration config = Configuration.getConfiguration(context);
		final String geoIP = config.getSettingValue("CONTENT_PARTNER_COUNTRY_CODE");
		// Only null is skipped here, so an empty country code is still sent as an empty cc value.
		if(geoIP != null) {
			parameters.put(PARAM_CC, geoIP);
        	Log.d(this, "country code of content server = " + geoIP);
		}

		checkDataNetwork(context);
		// The server URL comes from configuration, not from the Configuration URL constants the
		// other calls use.
		String ServerURL = config.getSettingValue("CONTENT_PARTNER_SERVER_URL");
    	Log.d(this, "URL of content server = " + ServerURL);
        HttpManager.Response resp = HttpManager.get(ServerURL, parameters, headers, getSystemInfo().getSocketTimeout(), null, new ResponseValidator());

        if (resp.getStatusCode() == HttpStatus.SC_OK) {

         	XmlResponse xmlResponse = XmlResponse.parse(resp.getContent(), context);
         	// Unlike the catalog call, the context string holds the parsed response's toString,
         	// not the raw body.
         	resultSummary.setContextString(xmlResponse.toString());

	        if (xmlResponse.getResponse() != null && xmlResponse.getResponse().size() > 0){

	        	if (xmlResponse.getResponse().get(0) instanceof IResponse) {
	        		IResponse contentPartnerResponse = (IResponse)xmlResponse.getResponse().get(0);
	        		// The IResponse is set as content even when it carries an error, so callers
	        		// can inspect the error themselves.
	        		resultSummary.setContent(contentPartnerResponse);

	        		IError errorResult = contentPartnerResponse.getError();
	        		if (errorResult == null) {
	        			//Success response
	        			resultSummary.setTaskResult(TaskResult.NO_ERROR);
	        		} else {
	        			Log.d(this, "getContentPartner Error Code = " + errorResult.getErrorCode() );
	        			// The server's error message is stored for any error code, including ones
	        			// that keep GENERAL_ERROR.
	        			resultSummary.setMessageText(errorResult.getErrorMSG());
	        			//check if the error code indicating territory not supported
	        			if (ERROR_TERRITORY_NOT_SUPPORT == errorResult.getErrorCode() ) {
	        				resultSummary.setTaskResult(TaskResult.TERRITORY_NOT_SUPPORTED);
	        			}
	        		}
	        	}else{
	        		Log.e(this, "getContentPartner UnSupportedDataType");
                	// A first item that is not an IResponse throws; an empty response or a non-200
                	// status returns GENERAL_ERROR instead.
                	throw new UnSupportedDataType("Unexpected item in getContentPartner response: \n" +xmlResponse.getResponse().get(0).toString());
                }
            }
        }
        return resultSummary;
	}
}
