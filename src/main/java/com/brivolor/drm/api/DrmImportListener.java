/*
 * Has no state, and each method answers on its own, so a subclass that overrides one callback
 * keeps this behavior for all the others.
 */
package com.brivolor.drm.api;

import android.net.Uri;

/**
 * Import listener that lets every phase go on and leaves user messages unanswered. Subclasses
 * override the callbacks they need.
 *
 */
public class DrmImportListener implements IDrmImportListener {

	@Override
	public boolean onPreProcessStart() {
		return true;
	}

	@Override
	public boolean onPreProcessEnd() {
		return true;
	}

	@Override
	public boolean onDownloadStart() {
		return true;
	}

	@Override
	public boolean onDownloadUpdate(int progress) {
		// The progress value is ignored.
		return true;
	}

	@Override
	public boolean onDownloadEnd(int progress) {
		return true;
	}

	@Override
	public boolean onPostProcessStart() {
		return true;
	}

	@Override
	public boolean onPostProcessEnd() {
		return true;
	}

	@Override
	public boolean onUserMessage(IDxUserMessage msg, EDxUserResponse[] userResponse) {
		// userResponse[0] is left untouched, and the false return reports that no answer was
		// written.
		return false;
	}

	@Override
	public void onUserNotification(IDxUserMessage msg, boolean hasBrowserUrl, EDxDrmStatus result) {
	}

	@Override
	public void onWebBrowser(Uri uri, EDxDrmStatus result) {
	}

	@Override
	public void onImportEnd() {
	}
}
