package com.brivolor.drm.api;

/**
 * An interface to handle the asynchronous responses from the DRM Core.
 * 
 *
 */
public interface DrmCustomerEventListener {

	/**
	 * A callback method called by the core in order to return custom data.
	 *  
	 * @param name is the name associated with the data.
	 * @param data is the custom data.
	 */
	public void handleCustomData(String name, String data);
	
	/**
	 * A callback method called by the core in order to return an original URL and its redirect URL.
	 *  
	 * @param originalUrl is the original URL.
	 * @param redirectUrl is the redirect URL.
	 */
	public void handleRedirectURL(String originalUrl, String redirectUrl);
}
