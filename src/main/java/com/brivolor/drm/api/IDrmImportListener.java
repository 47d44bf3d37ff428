/*
 * Defines the hooks through which an import engine reports its phases (pre-processing, download
 * with progress, post-processing), asks the user questions and reports the result. Each phase hook
 * comes in a start and end pair.
 */
package com.brivolor.drm.api;

import android.net.Uri;

/**
 * Callbacks of a DrmImportEngine. A progress callback that returns false asks the engine to
 * cancel the import.
 *
 */
public interface IDrmImportListener {

	public boolean onPreProcessStart();

	public boolean onPreProcessEnd();

	public boolean onDownloadStart();

	/**
	 * @param progress the progress reported by the import stream
	 */
	public boolean onDownloadUpdate(int progress);

	/**
	 * Receives a progress value too, like onDownloadUpdate.
	 */
	public boolean onDownloadEnd(int progress);

	public boolean onPostProcessStart();

	public boolean onPostProcessEnd();

	/**
	 * A message that needs the user's answer.
	 * 
	 * @param msg the message
	 * @param userResponse element 0 receives the answer
	 * @return true if an answer was put into userResponse, false to leave the message pending
	 */
	public boolean onUserMessage(IDxUserMessage msg, EDxUserResponse[] userResponse);

	/**
	 * A message to show the user at the end of the import.
	 * 
	 * @param hasBrowserUrl whether a browser URL follows through onWebBrowser
	 */
	public void onUserNotification(IDxUserMessage msg, boolean hasBrowserUrl, EDxDrmStatus result);

	/**
	 * A URL the import asks to open in a browser.
	 */
	public void onWebBrowser(Uri uri, EDxDrmStatus result);

	/** The import has ended, successfully or not. */
	public void onImportEnd();
}
