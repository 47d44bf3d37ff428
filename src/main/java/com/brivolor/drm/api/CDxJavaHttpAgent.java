/*
 * Sends one HTTP GET or POST at a time for the DRM core through the Apache HttpClient, then
 * exposes the status code, response headers and body stream. Each getUrl or sendRequest call first
 * runs init to build a fresh client, parameters and header map. It then builds a normalized URL
 * and request, adds headers, and hands off to doRequest, which applies credentials, retries once
 * on 401 and buffers license responses. The static LA_URL is shared by every instance and replaces
 * the URL of requests whose body starts with the challenge tag. Callers read results through the
 * getters and release the connection with closeResponse.
 */
package com.brivolor.drm.api;

import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.Uri;
import android.util.Log;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * CDxJavaHttpAgent is used for sending HTTP and HTTPS requests.
 * The response stream can then be retrieved and its headers can be parsed.
 * <br>
 * Credentials set with <b>setHttpCredentials</b> are used for the request; after a successful
 * response they are stored for the URL host and realm by calling <b>AddHttpAuthenticationInfo</b> 
 * method of DxDrmClient. On a 401 response, credentials returned by <b>GetHttpAuthenticationInfo</b>
 * of DxDrmClient are used to retry the request.
 */
public final class CDxJavaHttpAgent {

	/**
	 * User-agent header name.
	 */
	public final static String DX_USER_AGENT_HDR = "User-Agent";

	/**
	 * WWW-Authenticate header name.
	 */
	public final static String DX_WWW_AUTHENTICATE_HDR = "WWW-Authenticate";

	/**
	 * x-wap-profile header name.
	 */
	public final static String DX_X_WAP_PROFILE_HDR = "x-wap-profile";
	
	/**
	 * Static, so one value set through setLA_URL overrides license requests made by every instance
	 * until it is set again; null leaves each request's own URL in place.
	 */
	static private String mLA_URL = null;

	private static final String TAG = "CDxJavaHttpAgent";

	/**
	 * A POST body starting with this 10-character prefix marks the request as a license
	 * acquisition (LA) request.
	 */
	private static final String challengeTag = "challenge=";

	private DefaultHttpClient mClient;
	private HttpParams mParams;
	private HttpRequestBase mRequest;
	private InputStream mResponseBody;
	private String mHttpUser;
	private String mHttpPass;
	private boolean mDebugMode = DxDrmCore.DxGetConfigBoolean("JavaHTTPLog", false);
	private String mRealm;
	private HttpResponse mResponse;
	private int mStatusCode;
	/**
	 * Records header names already put on the current request, so the first header given for a
	 * name wins and later duplicates are dropped.
	 */
	private Map headersAdded;
	private Header[] mResponseHeaders;
	private ByteArrayOutputStream  mBAOSResponseBody;

	/**
	 * Set by isLARequest and cleared by init; doRequest buffers the response body only when this
	 * is true.
	 */
	private boolean mIsLAResponse;

	public CDxJavaHttpAgent() {
		mStatusCode = 0;
		mClient = null;
		mResponseBody = null;
		mResponseHeaders = null;
		mResponse = null;
		// The realm starts as the any-realm scope, so credentials from setHttpCredentials match
		// any realm on the host until a 401 or the setter narrows it.
		mRealm = AuthScope.ANY_REALM;
		mBAOSResponseBody = null;
		mIsLAResponse = false;
	}
	
	/**
	 * Sends a GET request according to the given URL.
	 * 
	 * @param url The URL for the request.
	 * @param headers Headers to be added from DrmCore.
	 * @throws DrmGeneralFailureException
	 */
	public void getUrl(String url, Header[] headers) throws DrmGeneralFailureException {
		init();

		if (url == null) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE); 
		}

		if (mDebugMode) {
			Log.e(TAG, "getUrl: " + url);
		}

		url = url.replace("\\", "/");
		
		Uri u = Uri.parse(url);
		String newQ = u.getEncodedQuery();
		String newPath = u.getEncodedPath();
		String newFragment = u.getEncodedFragment();
		String newU;
		
		int port = u.getPort();
		if (port != -1) {
			newU = u.getScheme() + "://" + u.getHost() + ":" + port + newPath;
		} else {
			newU = u.getScheme() + "://" + u.getHost() + newPath;
		}
		if (newQ != null) {
			newU += "?" + newQ;
		}
		if (newFragment != null) {
			// The fragment is sent escaped as %23 instead of #, so it reaches the server rather
			// than being cut off by the client.
			newU += "%23" + newFragment;
		}

		if (mDebugMode) {
			Log.e(TAG, "newU: " + newU);
		}

		mRequest = new HttpGet(newU);
	
		if (headers != null) {
			for (int i=0; i<headers.length; i++) {
				if (!headersAdded.containsKey(headers[i].getName())) {
					if (mDebugMode) {
						Log.e(TAG, "header added: " + headers[i].getName() + " = " + headers[i].getValue());
					}

					mRequest.addHeader(headers[i]);
					headersAdded.put(headers[i].getName(), 1);
				}
			}
		}

		// Default User-Agent and x-wap-profile headers are added only when the caller gave none
		// under the same name.
		if (!headersAdded.containsKey(DX_USER_AGENT_HDR) && 
			DxDeviceSpecificConstants.getUserAgentString()!=null)
			mRequest.addHeader(new BasicHeader(DX_USER_AGENT_HDR, 
				DxDeviceSpecificConstants.getUserAgentString()));

		if (!headersAdded.containsKey(DX_X_WAP_PROFILE_HDR))
			mRequest.addHeader(new BasicHeader(DX_X_WAP_PROFILE_HDR, 
				"http:///www.example.com"));

		doRequest();
	}

	/**
	 * Resets the per-request state and builds a new client each time, so nothing from an earlier
	 * request's connection is reused. mStatusCode, mResponse and the credentials are not reset
	 * here.
	 */
	private void init() {
		mRequest = null;
		mResponseBody = null;
		mResponseHeaders = null;
		mClient = new DefaultHttpClient();
		mParams = new BasicHttpParams();
		// Both the connect and socket timeouts are 60000 ms, which is 60 seconds. Disabling
		// expect-continue sends the POST body at once without waiting for a 100 response.
		mParams.setIntParameter("http.connection.timeout", 60000);
		mParams.setIntParameter("http.socket.timeout", 60000);
		mParams.setBooleanParameter("http.protocol.expect-continue", false);
	
		headersAdded = new HashMap();

		new Proxy();
		Context c = DxPlatformUtils.getContext();
		// When the device reports a proxy host through the platform Context, it becomes the
		// default route for this request.
		if (c != null && Proxy.getHost(c) != null) {
			HttpHost proxy = new HttpHost(Proxy.getHost(c), Proxy.getPort(c));
			mParams.setParameter("http.route.default-proxy", proxy);
		}
		mBAOSResponseBody = null;
		mIsLAResponse = false;
	}

	/**
	 * Headers from the core request go on before the caller's headers, so on a name clash the core
	 * value is kept. Any header read failure aborts with the status it returned.
	 */
	private void addHeaders(IDxHttpRequest httpRequest) throws DrmGeneralFailureException {
		EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;
		long headersNum = httpRequest.GetNumOfHttpHeaders();
		for (long i=0; i<headersNum; i++) {
			StringBuffer headerName = new StringBuffer();
			StringBuffer headerValue = new StringBuffer();
			EDxDrmStatus result = httpRequest.GetHttpHeader(i, headerName, headerValue);
			if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
				throw new DrmGeneralFailureException(result);
			}

			if (!headersAdded.containsKey(headerName.toString())) {
				if (mDebugMode) {
					Log.e(TAG, "header added: " + headerName.toString() + " = " + headerValue.toString());
				}

				mRequest.addHeader(headerName.toString(), headerValue.toString());
				headersAdded.put(headerName.toString(), 1);
			}
		}
	}

	private void writeDataToRequest(IDxHttpRequest httpRequest) throws DrmGeneralFailureException {
		EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;
		if (httpRequest.GetHttpMethod() == EDxHttpMethod.DX_HTTP_METHOD_POST) {
			EDxDrmStatus result = status;
			// The body is rewound because isLARequest has already read its first bytes; without
			// this the POST would lose its start.
			result = status = httpRequest.RestartHttpBody();
			if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
				throw new DrmGeneralFailureException(result);
			}

			long dataSize = httpRequest.GetHttpBodySize();
			// A zero body size leaves the POST without an entity.
			if (dataSize != 0) {
				byte[] data = new byte[(int)dataSize];

				result = status = httpRequest.ReadHttpBody(data);
				if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
					throw new DrmGeneralFailureException(result);
				}

				// The cast holds because sendRequest builds an HttpPost whenever the method is
				// POST.
				HttpEntity reqEntity = new ByteArrayEntity(data);
				((HttpPost)mRequest).setEntity(reqEntity);
			}
		}
	}
	
	/**
	 * Not tied to an instance; the new value applies to every later request on any agent.
	 */
	public static void setLA_URL(String lA_URL) {
		Log.e(TAG, "LA_URL was: " + mLA_URL);
		Log.e(TAG, "LA_URL is set to: " + lA_URL);
		mLA_URL = lA_URL;
	}
	
	private boolean isLARequest(IDxHttpRequest httpRequest){
		EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;

		mIsLAResponse = false;
		EDxDrmStatus result = status = httpRequest.RestartHttpBody();
		
		if (result == EDxDrmStatus.DX_DRM_SUCCESS) {
			// Reads the prefix length plus 2, which is 12 bytes, and only tests startsWith. A read
			// failure or a shorter body leaves the request marked as non-LA.
			byte[] body = new byte[challengeTag.length()+2];
	
			result = status = httpRequest.ReadHttpBody(body);
			if (result == EDxDrmStatus.DX_DRM_SUCCESS) {
				if ((new String(body)).startsWith(challengeTag)) {
					mIsLAResponse = true;
				}
			}
		}
		if (mDebugMode) {
			Log.e(TAG, "isLARequest is:" + mIsLAResponse);
		}
		
		return mIsLAResponse;
		
	}

	private String getHttpURL(IDxHttpRequest httpRequest){
		String rv;
		// The override is used only for LA requests and only while an LA_URL is set; otherwise the
		// URL comes from the core request.
		if (isLARequest(httpRequest) && mLA_URL != null) {
			if (mDebugMode) {
				Log.e(TAG, "Specified LA_URL is used, which is:" + mLA_URL);
			}
			rv=mLA_URL;
		} else {
			rv=httpRequest.GetHttpUrl();
		}
		return rv;
	}
	
	/**
	 * Sends a request according to given IDxHttpRequest object.
	 * 
	 * @param httpRequest The object for sending the request (see <b>IDxHttpRequest</b>).
	 * @param headers Headers to be added from DrmCore. 
	 * @throws DrmGeneralFailureException
	 */
	public void sendRequest(IDxHttpRequest httpRequest, Header[] headers) throws DrmGeneralFailureException {
		init();

		String url = getHttpURL(httpRequest); 
		if(mDebugMode) {
			Log.e(TAG, "sendRequest: " + url);
		}

		if (url == null) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE); 
		}

		url = url.replace("\\", "/");
		
		Uri u = Uri.parse(url);
		String newQ = u.getEncodedQuery();
		String newPath = u.getEncodedPath();
		String newFragment = u.getEncodedFragment();
		
		int port = u.getPort();
		if (port != -1) {
			url = u.getScheme() + "://" + u.getHost() + ":" + port + newPath;
		} else {
			url = u.getScheme() + "://" + u.getHost() + newPath;
		}
		
		if (newQ != null) {
			
			// Replace special characters in the query with escaped forms
			newQ = newQ.replace(" ","%20");
			newQ = newQ.replace("'", "%27");
			newQ = newQ.replace("%","%25");
			newQ = newQ.replace(".","%2E");
			
			url += "?" + newQ;
		}
		if (newFragment != null) {
			url += "%23" + newFragment;
		}

		if (mDebugMode) {
			Log.e(TAG, "sendRequest: " + url);
		}

		// Only GET and POST are supported; any other method, or a URL the client rejects, ends
		// with a general failure.
		if (httpRequest.GetHttpMethod() == EDxHttpMethod.DX_HTTP_METHOD_GET) {
			try {
				mRequest = new HttpGet(url);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "", e);
				throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE);
			}
		} else if (httpRequest.GetHttpMethod() == EDxHttpMethod.DX_HTTP_METHOD_POST) {
			try {
				mRequest = new HttpPost(url);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "", e);
				throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE);
			}
		} else {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_GENERAL_FAILURE);
		}

		addHeaders(httpRequest);
     	
		if (headers != null) {
			for (int i=0; i<headers.length; i++) {
				if (!headersAdded.containsKey(headers[i].getName())) {
					mRequest.addHeader(headers[i]);

					if (mDebugMode) {
						Log.e(TAG, "header added: " + headers[i].getName() + " = " + headers[i].getValue()); 
					}

					headersAdded.put(headers[i].getName(), 1);
				}
			}
		}

		if (!headersAdded.containsKey(DX_USER_AGENT_HDR) && 
			DxDeviceSpecificConstants.getUserAgentString()!=null)
			mRequest.addHeader(new BasicHeader(DX_USER_AGENT_HDR, 
				DxDeviceSpecificConstants.getUserAgentString()));

		if (!headersAdded.containsKey(DX_X_WAP_PROFILE_HDR))
			mRequest.addHeader(new BasicHeader(DX_X_WAP_PROFILE_HDR, 
				"http:///www.example.com"));

		// Writing the body comes last so it follows the LA check and the header setup on the same
		// request object.
		writeDataToRequest(httpRequest);
     
		doRequest();
	}

	/**
	 * Takes the text after the first '=' with quotes removed. For example, Basic realm="files"
	 * gives files. If there is no '=', or it is the first character, the whole header value is
	 * returned.
	 */
	private String getRealm(Header realmHeader) {
		if (realmHeader == null) {
			return null;
		}
				
		String realm = realmHeader.getValue();
		if (realm == null) {
			return null;
		}
	
		int realmIndex = realm.indexOf("=");
		if (realmIndex > 0) {
			String str = null;
			str = realm.substring(realmIndex + 1, realm.length()).replace("\"", " ").trim();
			realm = str.replace("\"", " ").trim();
		}
		return realm;
	}

	private void doRequest() throws DrmGeneralFailureException {
		try {
			// Credentials from setHttpCredentials are bound to the request's host, port and
			// current realm before the first attempt.
			if (mHttpUser != null && mHttpPass != null) {
				URI u = mRequest.getURI();
				mClient.getCredentialsProvider().setCredentials(new AuthScope(u.getHost(), u.getPort(), mRealm),
					new UsernamePasswordCredentials(mHttpUser, mHttpPass));
			}

			mRequest.setParams(mParams);
			if (mDebugMode) {
				Log.e(TAG, "doRequest: " + mRequest.getURI());
			}

			mResponse = mClient.execute(mRequest);
			mStatusCode = mResponse.getStatusLine().getStatusCode();

			if (mDebugMode) {
				Log.e(TAG, "doRequest returned: " + mStatusCode);
			}

			// On 401 the realm comes from WWW-Authenticate, and credentials stored earlier for
			// that host and realm are fetched from the DRM client. The request is retried once,
			// and only if both user and password are non-empty.
			if (mStatusCode == HttpStatus.SC_UNAUTHORIZED) {
				URI u = mRequest.getURI();
				mResponseHeaders = mResponse.getAllHeaders();
				mRealm = getRealm(mResponse.getFirstHeader(DX_WWW_AUTHENTICATE_HDR));
				StringBuffer httpUser = new StringBuffer(128);
				StringBuffer httpPass = new StringBuffer(128);
				DxDrmClient drmClient = DxDrmClient.getDxDrmClient();
				drmClient.GetHttpAuthenticationInfo(u.getHost(), mRealm, httpUser, httpPass);
				if (!(httpUser.length() == 0 || httpPass.length() == 0)) {
					mClient.getCredentialsProvider().setCredentials(new AuthScope(u.getHost(), u.getPort(), mRealm),
						new UsernamePasswordCredentials(httpUser.toString(), httpPass.toString()));
					mResponse = mClient.execute(mRequest);
					mStatusCode = mResponse.getStatusLine().getStatusCode();
				}
			}
	
			// Headers and body are taken from the final response, which is the retry when one was
			// made.
			mResponseHeaders = mResponse.getAllHeaders();
			mResponseBody = mResponse.getEntity().getContent();
	
			// A successful LA response is read fully in 2048-byte chunks and served again from
			// memory, so the body can be inspected here and still be read in full by the caller.
			if (mIsLAResponse && mStatusCode==HttpStatus.SC_OK) {
				// Buffer the license response so it can be inspected and still be read by the caller
				mBAOSResponseBody = new ByteArrayOutputStream();
				byte[] bodyData = new byte[2048];
				int len;
				
				try {
					while ((len = mResponseBody.read(bodyData)) > 0) {
						mBAOSResponseBody.write(bodyData, 0, len);
					}      
					
					mBAOSResponseBody.flush();
					Log.w("CDxJavahttpAgent", "response body len: " + mBAOSResponseBody.size());
					mResponseBody = new ByteArrayInputStream(mBAOSResponseBody.toByteArray());
					
					String bodyString = mBAOSResponseBody.toString();
					Log.w("CDxJavahttpAgent", "body data: " + bodyString.length());
					// A body starting with <html> is broadcast as an intent limited to this app's
					// package, with the page text in the extra.
					if (bodyString.startsWith("<html>")){
						Context ctx = DxPlatformUtils.getContext();
						Intent broadcastIntent = new Intent("com.brivolor.drm.intent.action.DX_HTTP_RESPONSE");
						broadcastIntent.setPackage(ctx.getPackageName());
						broadcastIntent.putExtra("DX_HTTP_RESPONSE_EXTRA", bodyString);
						ctx.sendBroadcast(broadcastIntent);
						Log.w("CDxJavahttpAgent", "Broadcast <html> response");
					}
				} catch (IOException e) {
					Log.e("CDxJavahttpAgent", "body data IOException", e);
				}
			}

			// Any non-200 status aborts the request, and the caller learns of it through
			// getHttpResult. Only on 200 are the credentials from setHttpCredentials saved for the
			// host and realm, so later 401s can reuse them.
			if (mStatusCode != HttpStatus.SC_OK) {
				Log.e(TAG, "doRequest returned: " + mStatusCode + " for: " + mRequest.getURI());
				mRequest.abort();
			} else if (mHttpUser != null && mHttpPass != null) {
				URI u = mRequest.getURI();
				DxDrmClient drmClient = DxDrmClient.getDxDrmClient();
				drmClient.AddHttpAuthenticationInfo(u.getHost(), mRealm, mHttpUser, mHttpPass);
			}

		} catch (IOException e) {
			// Connection and URL errors both abort the request and surface as a cannot-connect
			// status.
			Log.e("CDxJavahttpAgent", "", e);
			mRequest.abort();
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_CANNOT_CONNECT_TO_SERVER);
		} catch (IllegalArgumentException e) {
			Log.e("CDxJavahttpAgent", "", e);
			mRequest.abort();
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_CANNOT_CONNECT_TO_SERVER);
		}
	}

	/**
	 * Returns the HTTP status code returned by the response--for example, 200,
	 * 404, or 407.
	 * 
	 * @return The HTTP status code.
	 */
	public int getHttpResult() {
		return mStatusCode;
	}

	/**
	 * Returns the list of headers returned in the response.
	 * 
	 * @return An array of HTTP headers.
	 */
	public Header[] getResponseHeaders() {
		return mResponseHeaders;
	}
	
	/**
	 * Returns a stream for reading the response body.
	 * 
	 * @return The stream for reading the response body.
	 */
	public InputStream getResponseBody() {
		return mResponseBody;
	}

	/**
	 * Closes the HTTP session and HTTP connection.
	 *
	 */
	public void closeResponse() {
		// Does nothing before any response exists. Otherwise it aborts the request and shuts down
		// this request's connection manager, logging any error instead of throwing.
		if (mResponse != null) {
			try {
				mRequest.abort();
				ClientConnectionManager connMngr = mClient.getConnectionManager();
				if (connMngr != null) {
					connMngr.shutdown();
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
	}

	/**
	 * Sets the HTTP realm, username and password. 
	 * 
	 * @param realm The authentication realm.
	 * @param nm The HTTP username.
	 * @param pw The HTTP password.
	 */
	public void setHttpCredentials(String realm, String nm, String pw) {
		// These values stay across requests, since init does not clear them.
		mRealm = realm;
		mHttpUser = nm;
		mHttpPass = pw;
	}

	/**
	 * Gives the host of the most recent request, or null before any request has been built.
	 */
	public String getHost() {
		if (mRequest != null) {
			URI u = mRequest.getURI();
			if (u != null) {
				return u.getHost();
			}
		}
		return null;
	}

	public String getRealm() {
		return mRealm;
	}
}
