package com.dalbevio.sdjcore;

import android.content.Context;
import android.os.Handler;

import com.dalbevio.sdjcore.interfaces.OnUrlImageListener;
import com.dalbevio.sdjcore.interfaces.UrlItemDownloadHolder;

/**
 * Implements UrlItemDownloadHolder interface holding the data needed to download an item from a URL and store it locally
 */
public class UrlDownloadHolder implements UrlItemDownloadHolder{

	private String mLocalFileName;
	private String mUrl;
	private Handler mCallbackHandler;
	private int mRetryMaxCount;
	private OnUrlImageListener mOnUrlImageListener;
	private Context mContext;
	
	/**
	 * Constructor
	 * @param context - context to be held
	 */
	public UrlDownloadHolder(Context context) {
		// Every shorter constructor passes null for what it lacks and 3 retries.
		this(context, null, null, null, 3);
	}
	
	/**
	 * Constructor
	 * @param context - context to be held
	 * @param urlString - URL from which item should be downloaded
	 */
	public UrlDownloadHolder(Context context, String urlString) {
		this(context, urlString, null, null, 3);
	}
	
	/**
	 * Constructor
	 * @param context - context to be held
	 * @param urlString - URL from which item should be downloaded
	 * @param localFileName - local filename on disk to store item
	 */
	public UrlDownloadHolder(Context context, String urlString, String localFileName) {
		this(context, urlString, localFileName, null, 3);
	}
	
	/**
	 * Constructor
	 * @param context - context to be held
	 * @param urlString - URL from which item should be downloaded
	 * @param localFileName - local filename on disk to store item
	 * @param callbackHandler - callback handler
	 */
	public UrlDownloadHolder(Context context, String urlString, String localFileName, Handler callbackHandler) {
		this(context, urlString, localFileName, callbackHandler, 3);
	}
	
	/**
	 * Constructor
	 * @param context - context to be held
	 * @param urlString - URL from which item should be downloaded
	 * @param localFileName - local filename on disk to store item
	 * @param callbackHandler - callback handler
	 * @param retryCount - For changing default 3 retrys.
	 */	
	public UrlDownloadHolder(Context context, String urlString, String localFileName, Handler callbackHandler, int retryCount) {
		// Goes through the setters, so overriding one also changes construction.
		setContext(context);
		setUrl(urlString);
		setLocalFileName(localFileName);
		setCallBackHandler(callbackHandler);
		setRetryMaxCount(retryCount);
	}
	
	
	/**
	 * Gets the held context
	 * @return context - the held context
	 */
	@Override
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Sets the held context
	 * @param context - Context to be set
	 */
	@Override
	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Gets maximum number of download retries
	 * @return maximum retry count
	 */
	@Override
	public int getRetryMaxCount() {
		return mRetryMaxCount;
	}
	
	/**
	 * Sets maximum number of download retries
	 * @param retryMaxCount - maximum retry count
	 */
	@Override
	public void setRetryMaxCount(int retryMaxCount) {
		// Stored as given; no bounds check for zero or negative values.
		mRetryMaxCount = retryMaxCount;
	}
	
	/**
	 * Get URL from which item is being downloaded
	 * @return Url - address from which item should be downloaded 
	 */
	@Override
	public String getUrl() {
		return mUrl;
	}
	
	/**
	 * Sets Url which points to item location on server
	 * @param url - URL from which item will be downloaded
	 */
	@Override
	public void setUrl(String url) {
		mUrl = url;
	}
	
	/**
	 * Sets local filename on disk to store item
	 * @param localFileName - name of the file
	 */
	@Override
	public void setLocalFileName(String localFileName){
		mLocalFileName = localFileName;
	}
	
	/**
	 * Gets local filename on disk to store item
	 * @return localFileName - name of the file
	 */
	@Override
	public String getLocalFileName(){
		return mLocalFileName;
	}
	
	/**
	 * Gets callback asynchronous handler
	 */
	@Override
	public Handler getCallbackHandler(){
		return mCallbackHandler;
	}
	
	/**
	 * Sets callback asynchronous handler
	 * @param handler - callback handler (can be null)
	 */
	@Override
	public void setCallBackHandler(Handler handler){
		// Null is accepted; there is then no handler for callbacks.
		mCallbackHandler = handler;
	}
	
	/**
	 * Sets callback asynchronous method
	 * @param urlImageListener - listener to be held
	 */
	@Override
	public void setCallBackMethod(OnUrlImageListener urlImageListener) {
		// Stored separately from the handler; either may be set without the other.
		mOnUrlImageListener = urlImageListener;
	}
	
	/**
	 * Gets callback asynchronous method
	 * @return the held listener
	 */
	@Override
	public OnUrlImageListener getCallBackMethod() {
		return mOnUrlImageListener;
	}
		
}
