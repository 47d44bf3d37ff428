/*
 * Runs one step of a DRM import on a background thread and reports its outcome to an Android
 * Handler. The constructor links this thread to the engine and fixes which phase to run. run()
 * hands that phase to the engine, storing host and realm when authentication is required and
 * taking the status from a general failure. It then posts one Message whose Bundle carries the
 * status code and any authentication details.
 */
package com.brivolor.drm.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;
import com.brivolor.drm.api.exceptions.DrmHttpAuthenticationRequired;

public class DrmImportThread extends Thread {	
	public enum ImportPhase {START, FINISH, HANDLE_RESULT, HTTP_AUTENTICATION, USER_RESPONSE_CANCEL, USER_RESPONSE_YES, USER_RESPONSE_OK, USER_RESPONSE_NO, USER_RESPONSE_DELETE};
	
	private DrmImportEngine mImportEngine;
	/**
	 * Holds the status given for HANDLE_RESULT and is replaced by the phase's result; when the
	 * authentication exception is caught, the constructor's value is what gets reported.
	 */
	private EDxDrmStatus mResult;
	private Handler mHandler;
	private ImportPhase mImportPhase;
	private boolean mHttpAuthenticationRequired;
	private String mHost;
	private String mRealm;
	/**
	 * Set only through setShoudClose and read through getShouldClose; run() never checks it.
	 */
	private boolean mShouldClose = false;
	
	public DrmImportThread(DrmImportEngine importEngine, Handler handler, ImportPhase importPhase, EDxDrmStatus result) {
		mImportEngine = importEngine;
		// The engine holds this thread before any phase runs, so it can reach it during the call.
		mImportEngine.setCallingThread(this);
		mResult = result;
		mHandler = handler;
		mImportPhase = importPhase;
	}
	
	public void setShoudClose() {
		mShouldClose = true;
	}
	
	public boolean getShouldClose() {
		return mShouldClose;
	}
	
	@Override
	public void run() {
		
		try{
			switch (mImportPhase) {
			case START:
				mResult = mImportEngine.start();
				break;
				
			case FINISH:
				mResult = mImportEngine.finish();
				break;
				
			case HANDLE_RESULT:
				mResult = mImportEngine.handleResult(mResult);
				break;
				
			case USER_RESPONSE_YES:
				mResult = mImportEngine.handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_YES);
				break;
				
			case USER_RESPONSE_OK:
				mResult = mImportEngine.handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_OK);
				break;

			case USER_RESPONSE_NO:
				mResult = mImportEngine.handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_NO);
				break;

			case USER_RESPONSE_CANCEL:
				mResult = mImportEngine.handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				break;
				
			// A delete answer is passed to the engine as a "no" response
			case USER_RESPONSE_DELETE:
				mResult = mImportEngine.handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_NO);
				break;
				
			case HTTP_AUTENTICATION:
				mResult = mImportEngine.retryHttpRequestWithCredentials();
				break;
				
			default:
				break;
			}
		}catch (DrmHttpAuthenticationRequired e) {
			mHttpAuthenticationRequired = true;
			mHost = e.getHost();
			mRealm = e.getRealm();
		}
		catch (DrmGeneralFailureException e) {
			mResult = e.getResult();
		}
		
		// Report the outcome of this phase back to the handler
		Message newMsg = new Message();
		Bundle data = new Bundle();
		
		// These keys appear only after the authentication exception; otherwise the handler
		// receives just ReturnStatus.
		if (mHttpAuthenticationRequired) {
			data.putBoolean("HttpAuthenticationRequired", true);
			data.putString("HttpHost", mHost);
			data.putString("HttpRealm", mRealm);
		}

		// The status travels as its numeric swig value, not as the enum.
		data.putInt("ReturnStatus", mResult.swigValue());
		newMsg.setData(data);
		mHandler.sendMessage(newMsg);
	}
}
