/*
 * Fetches, changes and downloads a user's licence data by sending HTTP GET requests and turning
 * the XML replies into a task result summary. Each public method follows the same path. It starts
 * a summary at GENERAL_ERROR and checks the engine's token. It then adds call-specific values to
 * the base parameters and headers and sends the request with a ResponseValidator. An HTTP 200 body
 * is parsed with XmlResponse, and handleErrorCode decides whether the payload is used. Any other
 * status leaves the summary at its earlier result, so callers must read the result code rather
 * than assume content. No method here reads its callback argument.
 */
package com.dalbevio.engine.plugins;

import com.dalbevio.engine.TaskResultSummary;
import com.dalbevio.engine.datatypes.BaseType;
import com.dalbevio.engine.datatypes.XmlResponse;
import com.dalbevio.engine.enums.PluginType;
import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.exceptions.LoginRequiredException;
import com.dalbevio.engine.exceptions.NetworkNotConnectedException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;
import com.dalbevio.engine.interfaces.datatypes.ICatalog;
import com.dalbevio.engine.interfaces.datatypes.IFile;
import com.dalbevio.engine.interfaces.plugin.IUserLicensesPlugin;
import com.dalbevio.engine.utils.Constants;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.task.TaskThread;
import com.dalbevio.sdjcore.HttpManager;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.ResponseValidatorException;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;

/**
 * This plugin implements the user licence related part of the engine.
 * 
 */
public class SDUserLicenseEnginePlugin extends BasePlugin implements IUserLicensesPlugin
{

	/**
	 * Constructor
	 * @param pluginType
	 */
	public SDUserLicenseEnginePlugin(PluginType pluginType)
	{
		super(pluginType);
	}

	/**
	 * Constructor
	 */
	public SDUserLicenseEnginePlugin()
	{
		// Defaults the plugin type to the general user-licence type.
		super(PluginType.General.USERLICENSE);
	}

	@Override
	public ITaskResultSummary getUserLicenses(String userId, String version, TaskThread.TaskCallback callback)
			throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
			HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException,
			TokenNotPresentException, InvalidTokenException
	{

		// Starts pessimistic: the result stays GENERAL_ERROR unless a 304 or a parsed, error-free
		// 200 replaces it.
		ITaskResultSummary result = new TaskResultSummary();
		result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

		// The token check uses false for the transactional flag, and both checks run before any
		// request parameters are built or sent.
		checkToken(getEngine().getToken(), false);
		checkDataNetwork(getContext());

		HashMap<String, String> parameters = getParameters();
		HashMap<String, String> headers = getHeaders();

		// A null version leaves the parameter out entirely; when a version is given it is sent,
		// and a 304 reply is then read as CONTENT_UNCHANGED below.
		if (version != null)
		{
			parameters.put("version", version);
		}

		//
		// Perform the request
		//
		HttpManager.Response response = HttpManager.get(Configuration.URL_USER_GET_LICENSES, parameters, headers, getSystemInfo().getSocketTimeout(), null,
				new ResponseValidator());
		// A 304 has no body to parse, so only the result code changes and content stays unset.
		if (response.getStatusCode() == HttpStatus.SC_NOT_MODIFIED)
		{
			result.setTaskResult(Constants.TaskResult.CONTENT_UNCHANGED);
			Log.i(this, "getUserLicenses response: 304 (HttpStatus.SC_NOT_MODIFIED)");
		}

		// A separate if rather than else if is harmless here, since a status cannot be both 304
		// and 200, so at most one branch runs.
		if (response.getStatusCode() == HttpStatus.SC_OK)
		{
			//record the server time taken from the response headers
			Date responseDate = HttpManager.getDateTimeFromHeaders(response.getHeaders());
			if (responseDate != null)
			{
				// Server time is stored as milliseconds since the epoch under http_server_time;
				// for example, a header one second after the epoch gives 1000.
				result.getExtras().putLong("http_server_time", responseDate.getTime());
			}

			XmlResponse responseData = XmlResponse.parse(response.getContent(), getContext());

			// The full parsed response is stored first so that an error reply still leaves a
			// readable context string; on success it is overwritten with the version.
			result.setContextString((responseData.toString()));

			/*
			 * Only attempt to deal with content if not error
			 */
			if (handleErrorCode(responseData, result))
			{
				/*
				 * Response contains get userLicenses data
				 */

				if (responseData.getResponse().size() == 0)
				{
					// An empty list still counts as success: the code falls through and stores
					// NO_ERROR with empty content.
					Log.d(this, "User has no licenses yet");
				}

				// On success the context string holds the response version instead of the full
				// response text.
				result.setContextString(responseData.getVersion());

				result.setTaskResult(Constants.TaskResult.NO_ERROR);
				result.setContent(responseData.getResponse());
			}
			else
			{
				// The result code here is left to handleErrorCode, which was handed the summary;
				// this branch only logs.
				Log.e(this, "No userlicenses found in response");
			}
		}
		return result;
	}

	@Override
	public ITaskResultSummary manageUserLicenses(String userID, int userLicenseId, UserLicenseAction action,
			boolean checkTransactional, TaskThread.TaskCallback callback) throws CredentialConfirmationException,
			LoginRequiredException,
			NetworkNotConnectedException, HttpResponseException, ClientProtocolException, IOException, SAXException,
			ResponseValidatorException, TokenNotPresentException, InvalidTokenException
	{
		// Reports only through the result code and context string; this method never sets content.
		TaskResultSummary result = new TaskResultSummary();
		result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		@SuppressWarnings("null")
		HashMap<String, String> parameters = getParameters();
		HashMap<String, String> headers = getHeaders();

		parameters.put("", action.toString());
		// The licence id is sent as its decimal text, so 42 becomes "42".
		parameters.put("userLicenseID", "" + userLicenseId);

		// checkTransactional is forwarded from the caller here, whereas the other calls in this
		// class always pass false.
		checkToken(getEngine().getToken(), checkTransactional);
		checkDataNetwork(getContext());

		HttpManager.Response response = HttpManager.get(Configuration.URL_USER_MANAGE_USER_LICENSES, parameters, headers, getSystemInfo().getSocketTimeout(), null,
				new ResponseValidator());

		if (response.getStatusCode() == HttpStatus.SC_OK)
		{
			XmlResponse responseData = XmlResponse.parse(response.getContent(), getContext());
			result.setContextString(responseData.toString());

			// This method never sets NO_ERROR itself, so the GENERAL_ERROR start value is replaced
			// only if handleErrorCode changes it.
			if (handleErrorCode(responseData, result))
			{
				Log.d(this, "Success in response ManageUserLicenses set " + action.toString());
			}
			else
			{
				Log.e(this, "Error in response for ManageUserLicenses set " + action.toString());
			}
		}
		return result;
	}

	@Override
	public ITaskResultSummary getUserLicensesAdditionalItems(String userID, int[] itemIDs, TaskThread.TaskCallback callback)
			throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
			HttpResponseException, ClientProtocolException, IOException, SAXException, ResponseValidatorException,
			TokenNotPresentException, InvalidTokenException
	{
		@SuppressWarnings("null")
		TaskResultSummary result = new TaskResultSummary();
		result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);
		// Builds a colon-separated id list, so {3, 7, 12} becomes "3:7:12"; an empty array gives
		// an empty string, and the itemID parameter is still sent.
		StringBuilder itemsIDs = new StringBuilder();

		boolean firstRecord = true;
		for (int i = 0; i < itemIDs.length; i++)
		{
			if (firstRecord)
			{
				itemsIDs.append(itemIDs[i]);
			}
			else
			{
				itemsIDs.append(":" + itemIDs[i]);
			}

			// Cleared after the first pass so every later id gets a leading colon.
			firstRecord = false;
		}

		HashMap<String, String> parameters = getParameters();
		HashMap<String, String> headers = getHeaders();

		parameters.put("itemID", itemsIDs.toString());

		checkToken(getEngine().getToken(), false);

		HttpManager.Response response = HttpManager.get(Configuration.URL_USER_GET_LICENSES_ADDITIONAL_ITEMS, parameters, headers,
				getSystemInfo().getSocketTimeout(), null,
				new ResponseValidator());

		if (response.getStatusCode() == HttpStatus.SC_OK)
		{
			XmlResponse responseData = XmlResponse.parse(response.getContent(), getContext());
			result.setContextString(responseData.toString());

			if (handleErrorCode(responseData, result))
			{
				// Only the first element is used, and only if it is an ICatalog; otherwise content
				// stays unset and the result code is whatever handleErrorCode left.
				if (responseData.getResponse().size() > 0)
				{
					BaseType baseType = responseData.getResponse().get(0);

					if (baseType instanceof ICatalog)
					{
						result.setContent(((ICatalog) baseType));
					}
					else
					{
						Log.e(this, "No Catalog found in response");
					}
				}
			}
			else
			{
				Log.e(this, "No additional items found in response");
			}
		}
		return result;
	}

	@Override
	public ITaskResultSummary getFile(String userID, int itemID, int userLicenseID, Integer fileID, TaskThread.TaskCallback callback)
			throws CredentialConfirmationException, LoginRequiredException, NetworkNotConnectedException,
			HttpResponseException,
			ClientProtocolException,
			IOException, SAXException, ResponseValidatorException, TokenNotPresentException, InvalidTokenException
	{

		@SuppressWarnings("null")
		TaskResultSummary result = new TaskResultSummary();
		result.setTaskResult(Constants.TaskResult.GENERAL_ERROR);

		// The token is checked before its value is read into the authToken parameter below.
		checkToken(getEngine().getToken(), false);

		HashMap<String, String> parameters = getParameters();
		HashMap<String, String> headers = getHeaders();

		parameters.put("id", userID);
		parameters.put("itemID", Integer.toString(itemID));
		parameters.put("userLicenseID", Integer.toString(userLicenseID));
		// The fixed values mode ILA and captions 1 are sent with every file request.
		parameters.put("mode", "ILA");
		parameters.put("authToken", getEngine().getToken().getTokenValue());
		parameters.put("captions", "1");

		// fileID is optional; when it is null, no fileID parameter is sent.
		if (fileID != null)
		{
			parameters.put("fileID", Integer.toString(fileID));
		}

		HttpManager.Response response = HttpManager.get(Configuration.URL_USER_GET_FILE, parameters, headers, getSystemInfo().getSocketTimeout(), null,
				new ResponseValidator());

		if (response.getStatusCode() == HttpStatus.SC_OK)
		{
			XmlResponse responseData = XmlResponse.parse(response.getContent(), getContext());
			result.setContextString(responseData.toString());

			if (handleErrorCode(responseData, result))
			{
				// The first response element becomes content only when it implements IFile; any
				// other type leaves content unset.
				BaseType baseType = responseData.getResponse().get(0);

				if (baseType instanceof IFile)
				{
					result.setContent((IFile) baseType);
				}
			}
		}
		return result;
	}
}
