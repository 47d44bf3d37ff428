/*
 * All network work goes to a per-reader CDxJavaHttpAgent: init sends one request, and the
 * accessors read the agent's response state (status, host, realm, headers, body). Which request is
 * sent depends on the constructor used.
 */
package com.brivolor.drm.api;

import android.net.Uri;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * HttpDataReader fetches the data to import over HTTP with a CDxJavaHttpAgent, either from a URL
 * or by sending a request that the DRM core asked for.
 * For more information, see <b>IDxDataReader</b>.
 *
 */
public class HttpDataReader extends IDxDataReader {
	private CDxJavaHttpAgent mAgent = new CDxJavaHttpAgent();
	private Uri mUri;
	private IDxHttpRequest mRequest;
	private Header[] mRequestHeaders;

	/**
	 * Reader that GETs the given URL.
	 */
	public HttpDataReader(Uri uri) {
		mUri = uri;
	}

	/**
	 * Reader that sends the DRM core's request, with the given extra request headers.
	 */
	public HttpDataReader(IDxHttpRequest request, Header[] requestHeaders) {
		mRequest = request;
		mRequestHeaders = requestHeaders;
	}

	/**
	 * Sends the request. Headers given here take the place of those given to the constructor.
	 */
	@Override public void init(IDxDrmCoreClient drmClient, Header[] headers) throws DrmGeneralFailureException {
		// Null headers fall back to those given to the constructor, which are themselves null for
		// the URI constructor.
		if (headers == null) {
			headers = mRequestHeaders;
		}
		// A request from the core takes precedence; only the URI constructor leaves mRequest null,
		// and then mUri must be set.
		if (mRequest != null) {
			mAgent.sendRequest(mRequest, headers);
		} else {
			mAgent.getUrl(mUri.toString(), headers);
		}
	}

	public void setHttpCredentials(String realm, String user, String password) {
		mAgent.setHttpCredentials(realm, user, password);
	}

	/**
	 * These getters forward to the agent, so they describe the response to the last init.
	 */
	@Override public int getHttpResult() {
		return mAgent.getHttpResult();
	}

	@Override public String getHost() {
		return mAgent.getHost();
	}

	@Override public String getRealm() {
		return mAgent.getRealm();
	}

	/** The Content-Type of the response. */
	@Override public String getMimeType() {
		return getHeaderByName("Content-Type");
	}

	@Override public Header[] getHeaders() {
		return mAgent.getResponseHeaders();
	}

	@Override public InputStream getDataStream() {
		return mAgent.getResponseBody();
	}

	/**
	 * This ends the agent's response; the agent itself stays with this reader.
	 */
	@Override public void close() {
		mAgent.closeResponse();
	}
}
