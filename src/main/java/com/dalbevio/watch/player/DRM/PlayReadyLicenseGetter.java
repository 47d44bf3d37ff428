/*
 * Obtains a PlayReady license for a local media file and reports the outcome as a Message to a
 * Handler supplied by the caller. When a CMS URL is set, getLicense takes the ILA path: a worker
 * thread downloads the CMS next to the media file, imports it with DrmImportEngine, then notifies.
 * Otherwise the DLA path loads or fetches the PlayReady device ID, opens the DRM content and
 * starts an import stream. If that stream does not finish at once, a DrmImportThread reports back
 * through mHandler to myFinish. startBLA runs background acquisitions and uses a static table
 * keyed by CMS URL so one URL is not acquired twice at once. Every outcome passes through
 * sendCompleteNotification, which also sets the successSoFar flag that myFinish reads.
 */
package com.dalbevio.watch.player.DRM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.brivolor.drm.api.CDxJavaHttpAgent;
import com.brivolor.drm.api.DrmImportEngine;
import com.brivolor.drm.api.DrmImportListener;
import com.brivolor.drm.api.DrmImportThread;
import com.brivolor.drm.api.DxDeviceSpecificConstants;
import com.brivolor.drm.api.DxDrm;
import com.brivolor.drm.api.DxDrmClient;
import com.brivolor.drm.api.DxDrmFile;
import com.brivolor.drm.api.DxPlatformUtils;
import com.brivolor.drm.api.DxRightsObject;
import com.brivolor.drm.api.EDxAutoMode;
import com.brivolor.drm.api.EDxDrmStatus;
import com.brivolor.drm.api.EDxIntent;
import com.brivolor.drm.api.EDxMessageCode;
import com.brivolor.drm.api.EDxMessageParamCode;
import com.brivolor.drm.api.EDxUserResponse;
import com.brivolor.drm.api.EDxVerifyStatus;
import com.brivolor.drm.api.IDxCoreImportStream;
import com.brivolor.drm.api.IDxUserMessage;
import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;
import com.brivolor.drm.api.exceptions.DrmHttpAuthenticationRequired;
import com.dalbevio.engine.datatypes.UserLicense;
import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.IConfiguration;
import com.dalbevio.engine.interfaces.datatypes.ILicense;
import com.dalbevio.engine.utils.ITaskResultSummary;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.gateway.enums.ProviderType;
import com.dalbevio.gateway.exceptions.ProviderNotFoundException;
import com.dalbevio.gateway.provider.ProviderManager;
import com.dalbevio.gateway.provider.UserDataprovider;
import com.dalbevio.sdjcore.HttpManager;
import com.dalbevio.sdjcore.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Key point for <b>concrete license type</b> (ILA server)<br>
 * This class is used, no magic here.<br>
 * It needs file name and handler to run in asynchronous mode to get some result<br>
 */
public class PlayReadyLicenseGetter {

	/** Lazily created provider for user licenses **/
	static UserDataprovider mUserDataprovider = null;

	/** Hashtable which hold current running license acquisition for the file. **/
	private static Hashtable<String, Boolean> mCurrentlyRunningAcquisitions = new Hashtable<String, Boolean>();

	/* Playready stuff */
	protected DxDrmFile mDrmFile;
	/**
	 * Copied from mFilePath in continueDLA; used to open the DRM content and to build the DLA
	 * import engine.
	 */
	protected String mFilename;
	/**
	 * Shared by the ILA and DLA paths; createImportStream destroys any previous engine before
	 * replacing it, and myFinish destroys it at the end.
	 */
	protected DrmImportEngine mImportEngine;
	/**
	 * Recreated on each ILA or DLA run; mHandler reads its isUserCanceled flag.
	 */
	protected MyImportListener mImportListener;
	/**
	 * Set only after startSetIntent succeeds with a non-null stream; myFinish deletes it and sets
	 * it back to null.
	 */
	protected IDxCoreImportStream mImportStream;
	/**
	 * Written by mHandler from the import thread's return status before it is passed to myFinish.
	 */
	protected EDxVerifyStatus mStatus;
	protected DrmImportThread mThread;
	/**
	 * Created anew by each continueDLA call and stays null on the ILA path, so every lock and
	 * unlock is guarded by a null check; it keeps mHandler and myFinish from overlapping.
	 */
	protected Lock mLock;

	/**
	 * Java runs instance field initialisers in textual order, so these four fields must stay above
	 * KEY; otherwise KEY would be built from their defaults, with "null" in place of the strings
	 * and 0 for the longs.
	 */
	String random_big_number = "08093920085734406448";
	long micro_timeout = 427191739227670L;
	long dev_id = 9069403900709425L;
	String nonce_id = "1302527776120";

	/**
	 * Built by string concatenation in the order shown, with the long fields written in decimal;
	 * getUaString passes it to Configuration.initializePhoneID and encodeStringWithNonce.
	 */
	private String KEY = dev_id + "5620321079287611" + micro_timeout + "4728039509444406226205866587540063504451026999890"
			+ nonce_id + random_big_number + "6302357736639914075355899";
	/* Playready stuff end */

	private Context mContext = null;
	/** local file path to operate   **/
	private String mFilePath = null;

	/** 
	 * Expected 'URL/file.cms' <br>
	 * Used for ILA (in both modes: foreground and background).<br>
	 * If it is <i>null</i> then DLA mode is used     
	 */
	private String mLicenseCmsUrl = null;
	/** Used for DLA*/
	private String mLicenseUrl = null;

	/** Playready device ID issued and validated for this mobile previously **/
	private String mPyDeviceId = null;

	/**
	 * Set by onWebBrowser after it has already reported a failure, so the ILA thread skips its own
	 * notification; the ILA thread clears it at the end of every run.
	 */
	private boolean mWebErrCallbacked = false;

	/** Handled only in BLA mode.<br>Holds true if this object was called out of BLA */
	private boolean mTriggerByBLA = false;

	/**
	 * Listen to 'onFinish' event from PRDeviceIdGetter<br>
	 * Obtain PlayReady Device ID and call dla afterwards 
	 */
	private Handler onDeviceIdGetterFinish = new Handler(new Handler.Callback() {

		// Acts only while mPyDeviceId is still null, so a second message after the ID is known is
		// ignored. what == 1 carries the device ID string in obj; any other what passes obj on as
		// error text.
		public boolean handleMessage(Message msg) {
			Log.i("PlayReadyLicenseGetter", "PRDeviceIdGetter handler message");

			if (mPyDeviceId == null) {
				Log.e("PlayReadyLicenseGetter", "PRDeviceIdGetter handler message what=" + msg.what + " obj=" + msg.obj);
				if (msg.what == 1) {
					mPyDeviceId = (String) msg.obj;
					continueDLA();
				} else {
					// Can't get device id, don't bother moving forward
					sendCompleteNotification(false, (String) msg.obj, EDxDrmStatus.DX_ERROR_BAD_ARGUMENTS);
				}
			}
			// Returning true marks the message as handled, so the Handler's own handleMessage is
			// not called.
			return true;
		}
	});

	/** Indicates if receiver is registered. **/
	protected boolean mIsReceiverRegistered = false;

	/**
	 * Registered in createImportStream for the DX_HTTP_RESPONSE broadcast and unregistered by
	 * myFinish or finalize.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cancels a pending delayed error (what 0, sent by onUserMessage), so only the failure
			// that carries the response body is reported.
			mDelayedError.removeMessages(0);
			String body = intent.getStringExtra("DX_HTTP_RESPONSE_EXTRA");
			Log.e(PlayReadyLicenseGetter.this, "Http response: " + body);

			// Any HTTP response broadcast counts as a failure to acquire rights.
			sendCompleteNotification(false, body, EDxDrmStatus.DX_ERROR_CANNOT_ACQUIRE_RIGHTS);
		}
	};

	/**
	 * Fires 1500 ms after onUserMessage queues it for wmv files, unless mReceiver removes it
	 * first.
	 */
	Handler mDelayedError = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			Log.e(PlayReadyLicenseGetter.this, "Sending delayed error message. Cannot acquire license for WMV");
			sendCompleteNotification(false, null, EDxDrmStatus.DX_ERROR_CANNOT_ACQUIRE_RIGHTS);
			return false;
		}
	});

	/**
	 * Tracks whether a failure has been reported so far.
	 */
	private boolean successSoFar = true;
	/**
	 * Receives the result of the DRM import thread.
	 */
	protected Handler mHandler = new Handler() {
		// Built with the no-argument constructor, so it is bound to the Looper of the thread that
		// creates this object; construction must happen on a thread that has a Looper. It receives
		// the result Bundle from DrmImportThread.
		public void handleMessage(Message msg) {

			Bundle b = msg.getData();


			// The thread stores the status as an int under "ReturnStatus"; swigToEnum turns it
			// back into the enum.
			final EDxDrmStatus result = EDxDrmStatus.swigToEnum(b.getInt("ReturnStatus"));

			Log.i(PlayReadyLicenseGetter.this, "handleMessage bu=" + b);
			Log.i(PlayReadyLicenseGetter.this, "EDxDrmStatus result=" + result);
			try {
				if (mLock != null) {
					mLock.lock();
				}
				// Each early return below ends handling without calling myFinish, so no result is
				// sent for that message. The cases are a user cancel, required HTTP
				// authentication, a browser step handled by onWebBrowser, and a pending user
				// message.
				if (mImportListener.isUserCanceled) {
					return;
				}

				if (b.getBoolean("HttpAuthenticationRequired") == true) {
					return;
				}

				if (b.getBoolean("WebBrowser") == true) {
					return;
				}

				if (result == EDxDrmStatus.DX_USER_MESSAGE_IS_AVAILABLE) {
					return;
				}

				if (result == EDxDrmStatus.DX_DRM_SUCCESS) {
					mStatus = EDxVerifyStatus.DX_STATUS_VALID_RIGHTS;
				}
				else {
					mStatus = EDxVerifyStatus.DX_STATUS_NO_RIGHTS;
				}

				// Finishes only when the engine has no pending user notification, or when it has a
				// browser URL.
				if (!mImportEngine.hasUserNotification() || mImportEngine.hasBrowserUrl()) {
					myFinish(mStatus);
				}

			} finally {
				if (mLock != null) {
					mLock.unlock();
				}
			}
		}

	};

	/**
	 * Receives the license acquisition result.<br>
	 * Message what: 1 for success, 0 for failure.
	 */
	private Handler mLicenseAcqResultHandler;

	/**
	 * Key point for <b>concrete license type</b> (ILA server)<br>
	 * This class is used, no magic here.<br>
	 * It needs file name and handler to run in asynchronous mode to get some result<br>
	 * 
	 * @param context
	 * @param filePath local media file path
	 * @param licenseCmsUrl Expected 'URL/file.cms'<br>Used for ILA
	 * @param licenseUrl Used for DLA
	 * @param licenseAcqCompleteNotification listen for ILA,DLA complete message
	 * 
	 */
	public PlayReadyLicenseGetter(Context context, String filePath, String licenseCmsUrl, String licenseUrl, Handler licenseAcqCompleteNotification) {
		// These asserts run only when assertions are enabled. If filePath is null anyway,
		// getLicense reports DX_ERROR_BAD_ARGUMENTS.
		assert context != null;
		assert filePath != null;
		mContext = context;
		mFilePath = filePath;
		mLicenseCmsUrl = licenseCmsUrl;
		mLicenseUrl = licenseUrl;
		mLicenseAcqResultHandler = licenseAcqCompleteNotification;

		// Throws ExceptionInInitializerError when the telephony service is unavailable, so
		// construction fails on such devices.
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			throw new ExceptionInInitializerError("Cannot obtain deviceID");
		}

		tm.getDeviceId();
	}

	/**
	 * Builds the User-Agent as the configured HTTP_USER_AGENT plus "; ", then device, model and
	 * "deviceID: " plus the phone ID. A known PlayReady device ID replaces the default phone ID
	 * with its KEY-encoded form. For example, ua "App/1" gives "App/1; DEVICE; MODEL; deviceID:
	 * X"; a null ua gives a string that starts at DEVICE.
	 */
	private String getUaString() {
		IConfiguration c = Configuration.getConfiguration(mContext);
		String ua = c.getString("HTTP_USER_AGENT");
		String phoneID = Configuration.initializePhoneID(mContext, KEY);
		if (mPyDeviceId != null) {
			phoneID = c.encodeStringWithNonce(mPyDeviceId, KEY);
		}

		if (ua == null) {
			ua = "";
		} else {
			ua = ua + "; ";
		}

		ua = ua + Build.DEVICE + "; " + Build.MODEL + "; deviceID: " + phoneID;
		Log.v(this, "User-Agent: " + ua);

		return ua;
	}

	/**
	 * Files ending in "wmv" are skipped with no notification. forceStart clears an existing table
	 * entry for the CMS URL before the duplicate check. Without a CMS URL there is no duplicate
	 * check. The entry is added even when compoundID is -1 and nothing starts.
	 */
	public void startBLA(long compoundID, boolean forceStart) {
		mTriggerByBLA = true;

		if (mFilePath == null || !mFilePath.endsWith("wmv")) {
			if (forceStart && mLicenseCmsUrl != null) {
				mCurrentlyRunningAcquisitions.remove(mLicenseCmsUrl);
			}

			if (mLicenseCmsUrl == null || !mCurrentlyRunningAcquisitions.containsKey(mLicenseCmsUrl)) {
				if (mLicenseCmsUrl != null) {
					mCurrentlyRunningAcquisitions.put(mLicenseCmsUrl, true);
				}
				if (compoundID != -1) {
					// Low 32 bits hold the license id, high 32 bits the item id
					int licenseID = (int) (compoundID & ~0L);
					int item = (int) (compoundID >> 32);
					// Example: compoundID (5L << 32) | 7 gives licenseID 7 and item 5. Only the
					// OWN license type continues to getLicense; a null type means no user license
					// was found.
					ILicense.type licenseType = getLicenseType(mContext, licenseID);
					if (licenseType != null) {
						Log.i(this, "licenseType = " + licenseType.toString());
						if (licenseType != ILicense.type.own) {
							Log.e(this, "Getting License in background for license type!=OWN is not allowed.");
						} else {
							Log.i(this, "Getting License in background for license type==OWN.");
							getLicense();
						}
					} else {
						Log.e(this, "Decode was potentially wrong compID=" + compoundID +
								" itemID=" + item + " licenseID=" + licenseID);
					}

				}
			} else {
				Log.e(this, "Getting License process already running for this file");
			}
		}
	}

	/**
	 * A CMS URL selects ILA, a file path alone selects DLA, and without a file path a
	 * DX_ERROR_BAD_ARGUMENTS failure is sent at once.
	 */
	public  void getLicense() {
		if (mFilePath != null && mLicenseCmsUrl != null) {
			startILA();
		}
		else if (mFilePath != null) {
			startDLA();
		} else {
			sendCompleteNotification(false, null, EDxDrmStatus.DX_ERROR_BAD_ARGUMENTS);
		}
	}

	
	// ************************** ILA **********************

	private void startILA() {

		// Copied into finals for the anonymous thread. The CMS is saved beside the media file,
		// e.g. /sdcard/a.mp4 becomes /sdcard/a.mp4.cms.
		final String cmsUrl = mLicenseCmsUrl;
		final String strTmpLicPath = mFilePath + ".cms";

		new Thread() {
			public void run() {
				boolean errors = false;
				String serverResponse = null;
				EDxDrmStatus errorStatus = EDxDrmStatus.DX_DRM_SUCCESS;

				// Sets the User-Agent on DxDeviceSpecificConstants, so it applies to later DRM
				// HTTP traffic and not only to this run.
				DxDeviceSpecificConstants.setUserAgentString(getUaString());

				// Download CMS
				Log.d(PlayReadyLicenseGetter.this, "License CMS_URL = " + cmsUrl);
				// downloadFile skips the download when a non-empty file already exists at that
				// path, so an earlier CMS is reused.
				errorStatus = downloadFile(cmsUrl, strTmpLicPath, errorStatus);
				if (errorStatus != EDxDrmStatus.DX_DRM_SUCCESS) {
					errors = true;
				}

				if (!errors) {
					// Import CMS to DRM db
					try {
						EDxDrmStatus result = EDxDrmStatus.DX_DRM_SUCCESS;
						mImportListener = new MyImportListener();
						mImportEngine = new DrmImportEngine(strTmpLicPath, null, null);
						mImportEngine.setImportListener(mImportListener);

						try {
							// If start throws DrmHttpAuthenticationRequired, the exception is
							// logged and result keeps its initial DX_DRM_SUCCESS.
							result = mImportEngine.start();
						}
						catch (DrmHttpAuthenticationRequired e) {
							Log.e(this, "error", e);
						}
						finally {
							// The engine is destroyed in every case, including after an exception.
							mImportEngine.destroy();
						}
						if (result != EDxDrmStatus.DX_DRM_SUCCESS) {
							// Turns a failing status into an exception so the single catch below
							// records it through getResult.
							throw new DrmGeneralFailureException(result);
						}
					} catch (DrmGeneralFailureException e) {
						errorStatus = e.getResult();
						Log.e(this, "Can't import license file to DB: " + strTmpLicPath +
								"\nEDxDrmStatus="+errorStatus, e);
						errors = true;
					}
				}

				// A known PlayReady device ID becomes the message payload and clears the error
				// flag, so success is reported even if the download or import failed.
				if (mPyDeviceId != null) {
					serverResponse = mPyDeviceId;
					errors = false;
				}

				// Skipped when onWebBrowser has already sent a failure for this run.
				if (!mWebErrCallbacked) {
					if (errors) {
						sendCompleteNotification(false, serverResponse, errorStatus);
					}
					else {
						sendCompleteNotification(true, serverResponse, EDxDrmStatus.DX_DRM_SUCCESS);
					}
				}
				mWebErrCallbacked = false;
			}
		}.start(); // end of new Thread
	}


	/**
	 * Download from the given URL a file representing a DRM CMS into the given file name.
	 * 
	 * @param fileUrl {@link String} representing the URL of the CMS. 
	 * @param fileName - path and file name where the downloaded file is saved.
	 * @return {@link Boolean} - true indicates the download completed successfully, false otherwise.
	 * Use <pre>downloadFile(String fileUrl, String fileName, EDxDrmStatus status)</pre> to get the
	 * error result.
	 */
	public static boolean downloadFile(String fileUrl, String fileName) {
		// Boolean wrapper: true only when the three-argument overload returns DX_DRM_SUCCESS.
		boolean retVal = false;
		EDxDrmStatus errorStatus = EDxDrmStatus.DX_DRM_SUCCESS;
		errorStatus = downloadFile(fileUrl, fileName, errorStatus);
		if (errorStatus == EDxDrmStatus.DX_DRM_SUCCESS) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Downloads the file and returns the error status.<br>
	 * The given status is returned unchanged when no I/O error occurs.
	 */
	public static EDxDrmStatus downloadFile(String fileUrl, String fileName, EDxDrmStatus status) {
		// Returns the given status unchanged when the download succeeds or is skipped. After an
		// IOException it returns an error status, unless status was null, in which case null is
		// returned.
		boolean error = false;
		InputStream is = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		File desFile = null;
		try {
			URL url = new URL(fileUrl);
			desFile = new File(fileName);

			// File.length() is 0 for a missing file, so the download runs when the file is missing
			// or empty.
			if (desFile.length() <= 0) { // Do not download drm file, if already if file exist

				Log.d("PlayReadyLicenseGetter", "License download begining");
				Log.d("PlayReadyLicenseGetter", "License download url:" + url);

				final URLConnection ucon = url.openConnection();
				try {
					is = ucon.getInputStream();
					bis = new BufferedInputStream(is);
					bos = new BufferedOutputStream(new FileOutputStream(desFile));

					// Copies one byte at a time through the buffered streams until read returns -1
					// at end of stream.
					while (true) {
						int bData = bis.read();
						if (bData == -1) {
							break;
						}
						bos.write(bData);
					}
					bos.flush();
				}
				finally {
					// Each stream is closed only if it was opened, so a failure in getInputStream
					// or in the FileOutputStream constructor leaves the later ones null.
					if (bis != null) {
						bis.close();
					}
					if (bos != null) {
						bos.close();
					}
					if (is != null) {
						is.close();
					}
				}
				Log.d("PlayReadyLicenseGetter", fileName + " = " + desFile.length());
			}
		} catch (IOException e) {
			error = true;

			if (status != null) {
				// Out-of-space errors are matched by their exact toString text, ignoring case; any
				// other IOException maps to DX_ERROR_FATAL_ERROR.
				if (e.toString().equalsIgnoreCase("java.io.IOException: write failed: ENOSPC (No space left on device)")) {
					status = EDxDrmStatus.DX_ERROR_INSUFFICIENT_FREE_SPACE;
				} else if (e.toString().equalsIgnoreCase("java.io.IOException: No space left on device")) {
					status = EDxDrmStatus.DX_ERROR_INSUFFICIENT_FREE_SPACE;
				} else {
					status = EDxDrmStatus.DX_ERROR_FATAL_ERROR;
				}

			}

			Log.d("PlayReadyLicenseGetter", "Error: " + e.toString());
		}
		finally {
			// Deletes a partial file so the next call's length check does not skip the download.
			if (error && desFile != null) 
				desFile.delete();
		}
		return status;
	}

	/**
	 * Send succeed or fail message for BLA/ILA/getLicense
	 * @param success true indicates success, false failure.
	 * @param errorMsg Optional error msg.
	 * @param drmStatus
	 */
	private void sendCompleteNotification(boolean success, String errorMsg, EDxDrmStatus drmStatus) {
		sendCompleteNotification(success, errorMsg, drmStatus, false);
	}
	/**
	 * Sends the result to the registered result handler.
	 * @param success true indicates success, false failure.
	 * @param errorMsg Optional error msg.
	 * @param drmStatus
	 * @param sendingDeviceId indicates true to send playready device id
	 */
	private void sendCompleteNotification(boolean success, String errorMsg, EDxDrmStatus drmStatus, boolean sendingDeviceId) {
		Log.i(this, "sendCompleteNotification success=" + success + " errMsg=" + errorMsg + " BLA=" + mTriggerByBLA);
		// Every notification overwrites successSoFar; myFinish later verifies rights only while it
		// is still true.
		successSoFar = success;
		if (mLicenseAcqResultHandler != null) {
			// what is 1 or 0 for success, arg1 is the drmStatus ordinal, arg2 is 1 when obj holds
			// a device ID, and obj is the message text. Example: onWebBrowser with an ID gives
			// what 1, arg1 the ordinal of DX_DRM_SUCCESS, arg2 1 and obj the ID.
			mLicenseAcqResultHandler.obtainMessage(success?1:0, drmStatus.ordinal(), 
					(sendingDeviceId ? 1 : 0), errorMsg).sendToTarget();
		}
		else {
			Log.e(this, "ERROR mLicenseAcqResultHandler == null");
			// The table entry is removed here only when there is no result handler and the result
			// is a failure from a BLA run.
			if (!successSoFar && mTriggerByBLA && mCurrentlyRunningAcquisitions != null
					&& mLicenseCmsUrl != null && mCurrentlyRunningAcquisitions.containsKey(mLicenseCmsUrl)) {
				mCurrentlyRunningAcquisitions.remove(mLicenseCmsUrl);
				Log.e(this, "BLA: Remove key from hash table");
			}
		}
	}

	/**
	 * Returns true only when deleteAssets did not throw; the exception is swallowed.
	 */
	public static boolean removePrLicenses() {
		boolean deletedAssets = false;
		try {
			DxDrm.deleteAssets(64879L);
			deletedAssets = true;
		}
		catch (DrmGeneralFailureException e) {
		}
		return deletedAssets;
	}

	// ************************************************ 	DLA	******************************************
	/**
	 * Starting point for DLA
	 */
	private void startDLA() {
		Log.d(this, "DLA License acquisition file = " + mFilePath);
		Log.d(this, "DLA License acquisition URL  = " + mLicenseUrl);
		// Check if device is PlayReady provisioned
		mPyDeviceId = PreferenceUtils.getPyDeviceId(mContext);
		if (mFilePath.endsWith("wmv") && mPyDeviceId == null) {
			new PRDeviceIdGetter(mContext, null, onDeviceIdGetterFinish).start();
		} else {
			continueDLA();
		}
	}

	/**
	 * Continues DLA once the PlayReady device ID is known.
	 */
	private void continueDLA() { 
		Log.d(this, "continueDLA");
		// The device ID lookup failed for a wmv file, so the run ends with no rights.
		if (mPyDeviceId == null && mFilePath.endsWith("wmv")) {
			myFinish(EDxVerifyStatus.DX_STATUS_NO_RIGHTS);
		}
		else {
			Log.e(this, "mPyDeviceId = is not null");
			if (mLicenseUrl != null) {
				Log.e(this, "mLicenseUrl " + mLicenseUrl);
				// Sets a global LA URL; myFinish resets it to null in its finally block.
				CDxJavaHttpAgent.setLA_URL(mLicenseUrl);
			}
			mLock = new ReentrantLock();
			mFilename = mFilePath;

			try {
				try {
					DxDeviceSpecificConstants.setUserAgentString(getUaString());

					DxDrmClient drmClient = DxDrmClient.getDxDrmClient();


					if (mFilename != null) {
						mDrmFile = drmClient.openDrmContent(mFilename);
					}
					else {
						if (mDrmFile == null) {
							return;
						}
					}
				}
				catch (Exception e) {
					// Any failure while opening the content ends the run with no rights.
					Log.e("BaseLicenseActivity", "Could not open Drm Content");
					myFinish(EDxVerifyStatus.DX_STATUS_NO_RIGHTS);
					return;
				}

				DxPlatformUtils.setContext(mContext);
				mImportListener = new MyImportListener();


				createImportStream();

			}

			catch (Exception ex) {
				Log.e(this, "IOException", ex);
				myFinish(EDxVerifyStatus.DX_STATUS_NO_RIGHTS);
			}

		}
	}

	protected void createImportStream() {
		// A one-element array acts as the out parameter that startSetIntent fills with the stream.
		IDxCoreImportStream[] importStreamArray = new IDxCoreImportStream[1];
		// Catch HTTP response intents
		IntentFilter intentFilter = new IntentFilter("com.brivolor.drm.intent.action.DX_HTTP_RESPONSE");
		// Registered before startSetIntent so that HTTP response broadcasts during acquisition are
		// caught.
		mContext.registerReceiver(mReceiver, intentFilter);
		mIsReceiverRegistered = true;


		EDxDrmStatus result = mDrmFile.startSetIntent(importStreamArray, EDxIntent.DX_INTENT_PLAY, EDxAutoMode.DX_AUTO_ENABLED);
		Log.e(this, "createImportStream result" + result);
		if (result != EDxDrmStatus.DX_DRM_SUCCESS || importStreamArray[0] == null) {
			myFinish(EDxVerifyStatus.DX_STATUS_NO_RIGHTS);
			return;
		}

		mImportStream = importStreamArray[0];

		// A successful Finish means the rights are already valid, so no import thread is needed.
		result = mImportStream.Finish();
		if (result == EDxDrmStatus.DX_DRM_SUCCESS) {
			myFinish(EDxVerifyStatus.DX_STATUS_VALID_RIGHTS);
		}
		else {

			if (mImportEngine != null) {
				mImportEngine.destroy();
			}

			// The active rights object goes to the engine together with the stream and file name.
			DxRightsObject ro = mDrmFile.getActiveRO();
			ro.getStatus();
			mImportEngine = new DrmImportEngine(mImportStream, mFilename, ro);
			mImportEngine.setImportListener(mImportListener);

			// Passes the non-success Finish status to the thread's HANDLE_RESULT phase; the
			// outcome comes back through mHandler.
			runThread(DrmImportThread.ImportPhase.HANDLE_RESULT, result);
		}
	}

	/**
	 * Any failure to create or start the thread ends the run with no rights.
	 */
	protected void runThread(DrmImportThread.ImportPhase phase, EDxDrmStatus userResponse) {
		try {

			mThread = new DrmImportThread(mImportEngine, mHandler, phase, userResponse);
			mThread.start();
		}
		catch (Exception e) {
			Log.e("BaseLicenseActivity", "Could not open Thread", e);
			myFinish(EDxVerifyStatus.DX_STATUS_NO_RIGHTS);
		}
	}

	/**
	 * Re-verifies rights unless a failure was already reported or DELETE_FILE_SELECTED was passed.
	 * Only a VALID result upgrades vStatus. It then notifies and releases the engine, stream and
	 * file under mLock. The finally block resets the LA URL and unregisters the receiver even if
	 * these steps throw.
	 */
	protected void myFinish(EDxVerifyStatus vStatus) {
		try {
			if (mLock != null) {
				mLock.lock();
			}
			if(successSoFar && vStatus != EDxVerifyStatus.DX_STATUS_DELETE_FILE_SELECTED && mDrmFile != null) {
				try {
					EDxVerifyStatus newStatus;
					// The overload with the license URL is used when DLA was given one.
					if (mLicenseUrl != null) {
						newStatus = 
								mDrmFile.verifyRights(mContext, EDxAutoMode.DX_AUTO_DISABLED, null, false, false, mLicenseUrl);
					}
					else {
						newStatus = 
								mDrmFile.verifyRights(mContext, EDxAutoMode.DX_AUTO_DISABLED, null, false, false);
					}


					if (newStatus == EDxVerifyStatus.DX_STATUS_VALID_RIGHTS) {
						vStatus = EDxVerifyStatus.DX_STATUS_VALID_RIGHTS;
					}

				}
				catch (DrmGeneralFailureException e) {
					Log.e("ObtainLicenseActivity", "", e);
				}
			}

			// Any status other than VALID_RIGHTS is reported as DX_ERROR_CANNOT_ACQUIRE_RIGHTS.
			if (vStatus == EDxVerifyStatus.DX_STATUS_VALID_RIGHTS) {
				sendCompleteNotification(true, null, EDxDrmStatus.DX_DRM_SUCCESS);
			} else {
				sendCompleteNotification(false, null, EDxDrmStatus.DX_ERROR_CANNOT_ACQUIRE_RIGHTS);
			}
			if (mImportEngine != null) {
				mImportEngine.destroy();
			}
			if (mImportStream != null) {
				mImportStream.delete();
				mImportStream = null;
			}

			if (mDrmFile != null) {
				mDrmFile.close();
			}
		}
		finally {
			if (mLock != null) {
				mLock.unlock();
			}
			if (mLicenseUrl != null) {
				Log.e(this, "reset mLaUrl, which was " + mLicenseUrl);
				CDxJavaHttpAgent.setLA_URL(null);
			}

			// The flag keeps the receiver from being unregistered twice, which would throw.
			if (mIsReceiverRegistered) {
				mContext.unregisterReceiver(mReceiver);
				mIsReceiverRegistered = false;
			}

		}
	}


	/**
	 * Unregisters the receiver if a run ended without reaching myFinish.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (mIsReceiverRegistered) {
			mContext.unregisterReceiver(mReceiver);
			mIsReceiverRegistered = false;
		}
	}

	/**
	 * Replaces the handler that receives all later result Messages.
	 */
	public void setHandler(Handler licenseHandler) {
		mLicenseAcqResultHandler = licenseHandler;
	}


	/** <p><b>No matter how </b> retrieve userlicense for current document and 
	 * returns license type.<br>If fail return null </p>
	 * @see getUserLicense*/
	public  ILicense.type getLicenseType(Context context, int userlicenseID) {
		// Returns null when no user license with that ID can be read.
		UserLicense userLicense = getUserLicense(context, userlicenseID);
		ILicense.type userLicenseType = null;
		if (userLicense != null) {
			userLicenseType = userLicense.getType();
		}
		return userLicenseType;
	}

	/**
	 * Gets the UserLicense with the given id, or null.
	 * @param context
	 * @param userlicenseID
	 * @return
	 */
	public static UserLicense getUserLicense(Context context, int userlicenseID) {
		// The static provider is created lazily. If creation fails it stays null, creation is
		// retried on the next call, and this call returns null.
		if (mUserDataprovider == null) {
			createDataprovider();
		}
		UserLicense userLicense = null;
		ITaskResultSummary tmp = null;

		try {
			if (mUserDataprovider != null) {
				// Any exception is printed and leads to a null result.
				tmp = mUserDataprovider.getUserLicenseById(userlicenseID, true, null, context, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (tmp != null) {
			userLicense = (UserLicense) tmp.getContent();
		}
		return userLicense;
	}


	private static void createDataprovider() {
		try {
			mUserDataprovider = (UserDataprovider) ProviderManager.getInstance().getProvider(ProviderType.USER_LICENSE);
		} catch (EngineNotInitializedException e1) {
			e1.printStackTrace();
		} catch (ProviderNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Every progress callback returns !isUserCanceled to let the import continue. The flag is
	 * volatile because the import thread and the main thread both read it.
	 */
	protected class MyImportListener extends DrmImportListener {
		public volatile boolean isUserCanceled = false;

		@Override
		public boolean onDownloadEnd(int progress) {
			Log.i(PlayReadyLicenseGetter.this, "onDownloadEnd");
			return !isUserCanceled;
		}

		@Override
		public boolean onDownloadStart() {
			Log.i(PlayReadyLicenseGetter.this, "onDownloadStart");
			return !isUserCanceled;
		}

		@Override
		public boolean onDownloadUpdate(int progress) {
			Log.i(PlayReadyLicenseGetter.this, "onDownloadUpdate");
			return !isUserCanceled;
		}

		@Override
		public boolean onPostProcessEnd() {
			Log.i(PlayReadyLicenseGetter.this, "onPostProcessEnd");
			return !isUserCanceled;
		}

		@Override
		public boolean onPostProcessStart() {
			Log.i(PlayReadyLicenseGetter.this, "onPostProcessStart");
			return !isUserCanceled;
		}

		@Override
		public boolean onPreProcessEnd() {
			Log.i(PlayReadyLicenseGetter.this, "onPreProcessEnd");
			return !isUserCanceled;
		}

		@Override
		public boolean onPreProcessStart() {
			Log.i(PlayReadyLicenseGetter.this, "onPreProcessStart");
			return !isUserCanceled;
		}

		@Override
		public void onWebBrowser(Uri uri, EDxDrmStatus result) {
			Log.i(PlayReadyLicenseGetter.this, "onWebBrowser uri=" + uri);
			// Replaces "&amp;" with "&" so the query parameters parse as separate values.
			String u = uri.toString().replace("&amp;", "&");
			Log.i(PlayReadyLicenseGetter.this, "onWebBrowser u=" + u);
			Uri uri1 = Uri.parse(u);
			Log.i(PlayReadyLicenseGetter.this, "onWebBrowser2 uri=" + uri1);
			// A py_device_id parameter is reported as success with arg2 set to 1. Otherwise the
			// URL's content is fetched and sent as the error text.
			if (uri1.getQueryParameter("py_device_id") != null) {
				String id = uri1.getQueryParameter("py_device_id");
				sendCompleteNotification(true, id, EDxDrmStatus.DX_DRM_SUCCESS, true);
				mPyDeviceId = id;
				Log.e(this, "PY_ID=" + id);

			}
			else {
				String error = null;
				try {
					URL link = new URL(uri1.toString());
					InputStream is = (InputStream) link.getContent();
					error = HttpManager.convertStreamToString(is);
				} catch (Exception e) {
					Log.w(PlayReadyLicenseGetter.this,e.toString());
				}
				sendCompleteNotification(false, error, EDxDrmStatus.DX_ERROR_CANNOT_ACQUIRE_RIGHTS);
				// Tells the ILA thread that a failure has already been sent, so it does not report
				// a second one.
				mWebErrCallbacked  = true;
				
			}
		}

		@Override
		public void onUserNotification(IDxUserMessage msg, boolean b, EDxDrmStatus result) {
			// Only logs; no result is sent from here.
			Log.i(PlayReadyLicenseGetter.this, "onUserNotification");
			Log.e(PlayReadyLicenseGetter.this,""+msg);
			Log.e(PlayReadyLicenseGetter.this,""+b);
			Log.e(PlayReadyLicenseGetter.this,""+result);


		}

		@Override
		public boolean onUserMessage(IDxUserMessage msg, EDxUserResponse[] userResponse) {
			Log.i(PlayReadyLicenseGetter.this, "onUserMessage");
			Log.e(PlayReadyLicenseGetter.this,""+msg);
			Log.e(PlayReadyLicenseGetter.this,""+msg.GetMessageCode());
			Log.e(PlayReadyLicenseGetter.this,""+msg.GetMessageSeverity());
			Log.e(PlayReadyLicenseGetter.this,""+msg.GetMessageType());
			Log.e(PlayReadyLicenseGetter.this,""+msg.GetMessageParam(EDxMessageParamCode.DX_MSG_PARAM_DESCRIPTION));

			if (userResponse != null) {
				for (EDxUserResponse ur : userResponse) {
					Log.e(PlayReadyLicenseGetter.this, "userResp=" + ur);
				}
			}


			// A download-consent prompt is answered OK automatically, and returning true lets the
			// import go on.
			if (msg != null && (msg.GetMessageCode() == EDxMessageCode.DX_MSG_DOWNLOAD_CONSENT) && userResponse != null && userResponse.length > 0) {
				userResponse[0] = EDxUserResponse.DX_USER_RESPONSE_OK;
				return true;
			}


			// For wmv, wait 1.5s so the HTTP response broadcast can report the error first
			if (mFilePath != null && mFilePath.endsWith("wmv")) {
				mDelayedError.sendEmptyMessageDelayed(0, 1500);
			}
			else {
				// Every other message on non-wmv files is reported at once as
				// DX_ERROR_SECURE_STORAGE_IS_CORRUPTED.
				sendCompleteNotification(false, null, EDxDrmStatus.DX_ERROR_SECURE_STORAGE_IS_CORRUPTED);
			}
			// Returning false declines the message.
			return false;
		}
	}
}
