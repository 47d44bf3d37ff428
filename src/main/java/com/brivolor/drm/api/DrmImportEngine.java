package com.brivolor.drm.api;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.brivolor.drm.api.exceptions.DrmGeneralFailureException;
import com.brivolor.drm.api.exceptions.DrmHttpAuthenticationRequired;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;

/**
 * An instance of this class provides the functionality to import a DRM content file and store it in destination folder. 
 * Each Import Engine is associated with a single source content 
 *
 */
public class DrmImportEngine  {
	private static final String TAG = "DrmImportEngine";


	private static final String OMA_SD_HEADER_STR = "X-Oma-Drm-Separate-Delivery";

	private static final int DX_DEFAULT_SECS_TO_RIGHTS_ARRIVAL = 25;

	/**
	 * A public static lock shared by every engine instance. setDestinationFile holds it while a
	 * file name is generated and created.
	 */
	public static final Lock lock = new ReentrantLock();

	/**
	 * Each DRM Import engine is for a single source content, which could be URL, file or buffer.
	 *
	 */
	private enum DrmImportSource {
		NONE, URL, FILE, BUFFER
	}

	/* FSM states */
	private enum DrmImportState {
		INITIAL,
		PRE_PROCESS,
		DOWNLOAD,
		POST_PROCESS
	}

	private long mSecsToRightsArrival;
	private String mDestFileName;
	private IDxDataReader mDataReader;

	private DrmImportThread mCallingThread;

	/* Internal import constructs */
	private IDxCoreImportStream mImportStream;
	private IDxDrmCoreClient mDrmClient;
	private IDrmImportListener mImportListener;

	private DrmCustomerEventListener mCustomerEventListener;
	private InputStream mInputStream;
	private ArrayList<BasicHeader> mRequestHeaders;
	private DrmImportSource mImportSource;
	/* FSM members */
	private DrmImportState mImportState;
	/**
	 * True means this engine deletes mImportStream in destroy(). The constructors that take an
	 * existing stream set it to false.
	 */
	private boolean mShouldDeleteImportStream;
	private String mSourceFile;

	/* HTTP user name and password */
	private String mRealm;
	private String mHttpPass;
	private String mHttpUser;
	/* user cancel */
	private boolean mUserCanceled;

	private Date mLastProgressUpdateTime;

	private Uri mUri;
	private IDxCoreImportStream[] mImportStreamArray;
	/**
	 * Instantiates a new DrmImportEngine with source content URL to import
	 * 
	 * @param sourceUrl
	 *            URL of the source content file
	 * @param destination
	 *            file name where the content file should be stored
	 * @throws IllegalArgumentException
	 */
	public DrmImportEngine(Uri sourceUrl, String destination) throws IllegalArgumentException {
		init();
		mUri = sourceUrl;
		mDestFileName = destination;
		mDataReader = new HttpDataReader(sourceUrl);
		mImportSource = DrmImportSource.URL;
	}

	/**
	 * Instantiates a new DrmImportEngine with source content file to import
	 * 
	 * @param sourceFile
	 *            the absolute path of the source content file
	 * @param sourceFileMimeType
	 *            the MIME type of the source content file
	 * @param destination
	 *            file name where the content file should be stored
	 * @throws IllegalArgumentException
	 */
	public DrmImportEngine(String sourceFile, String sourceFileMimeType, String destination) throws IllegalArgumentException {
		init();
		mDestFileName = destination;
		mDataReader = new FileDataReader(sourceFile, sourceFileMimeType);
		mImportSource = DrmImportSource.FILE;
		mSourceFile = sourceFile;
	}

	/**
	 * Instantiates a new DrmImportEngine with source content bytes to import
	 * 
	 * @param sourceBuffer
	 *            the source data
	 * @param sourceBufferMimeType
	 *            the MIME type of the source data
	 * @param destination
	 *            file name where the content file should be stored
	 */
	public DrmImportEngine(byte[] sourceBuffer, String sourceBufferMimeType, String destination) throws IllegalArgumentException {
		init();
		mDestFileName = destination;
		mDataReader = new BufferDataReader(sourceBuffer, sourceBuffer.length, sourceBufferMimeType);
		mImportSource = DrmImportSource.BUFFER;
	}

	/**
	 * Instantiates a new DrmImportEngine from the specified DRm Core import stream
	 * @param coreImportStream IDxCoreImportStream that should be handled
	 * @param destination file name where the content file should be stored
	 * 
	 */
	public DrmImportEngine(IDxCoreImportStream coreImportStream, String destination) 
	throws IllegalArgumentException {
		init();
		mImportStream = coreImportStream;
		mShouldDeleteImportStream = false;
		mDestFileName = destination;
		mImportSource = DrmImportSource.NONE;
	}
	
	/**
	 * Instantiates a new DrmImportEngine used to handle a Rights Acquisition object
	 * @param coreImportStream IDxCoreImportStream that describes the Rights Acquisition transaction
	 * @param destination file name where the content file should be stored
	 * @param ro An active rights object that is being acquired
	 * 
	 */
	public DrmImportEngine(IDxCoreImportStream coreImportStream, String destination, DxRightsObject ro) 
		throws IllegalArgumentException {
			init();
			mImportStream = coreImportStream;
			mShouldDeleteImportStream = false;
			mDestFileName = destination;
			mImportSource = DrmImportSource.NONE;
			mActiveRO = ro;
		}

	private DxRightsObject mActiveRO;
	/** Initializes engine variables */
	private void init() {
		mSecsToRightsArrival = 0;
		mInputStream = null;
		mDestFileName = null;
		mDataReader = null;
		mImportListener = null;
		mCustomerEventListener = null;
		mRequestHeaders = new ArrayList<BasicHeader>();
		mImportState = DrmImportState.INITIAL;
		mShouldDeleteImportStream= true;
		mHttpUser = null;
		mHttpPass = null;
		mUserCanceled = false;
		mLastProgressUpdateTime = new Date();
	}

	
	public void setCallingThread(DrmImportThread importThread) {
		mCallingThread = importThread;
	}
	@Override
	protected void finalize() {
		// destroy() can run a second time here. The data reader's close() is then called again,
		// but the stream is not deleted again because it was set to null.
		destroy();
	}

	/* do all the clean up */
	public void destroy() {
		mInputStream = null;
		if (mDataReader != null) {
			mDataReader.close();
		}
		
		if (mImportStream != null && mShouldDeleteImportStream)
		{
			mImportStream.delete();
			mImportStream = null;
		}
	}

	/**
	 * Set the import listener used to notify for user notifications and query
	 * user responses for user messages
	 * 
	 * @param cbk
	 *            callback class that implements {@link IDrmImportListener}
	 */
	public void setImportListener(IDrmImportListener cbk) {
		mImportListener = cbk;
	}

	/**
	 * Set the {@link DrmCustomerEventListener} used to notify for customer
	 * specific events such as for SOAP redirect URLs and custom data.
	 * 
	 * @param cbk
	 *            callback class that implements
	 *            {@link DrmCustomerEventListener}
	 */
	public void setCustomerEventHandler(DrmCustomerEventListener cbk) {
		mCustomerEventListener = cbk;
	}

	/**
	 * Begin the import process
	 * 
	 * @return EDxDrmStatus.DX_DRM_SUCCESS if no error occurred
	 * @throws DrmGeneralFailureException
	 * @throws DrmHttpAuthenticationRequired
	 *             if a HTTP authentication is required. In this case, the
	 *             HTTP username and password should be provided and the method
	 *             {@link #retryHttpRequestWithCredentials()} should be called
	 */
	public EDxDrmStatus start() throws DrmGeneralFailureException, DrmHttpAuthenticationRequired {
		EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;
		
		/* only if the ro has not been received during the SD header handling part */
		if (mImportStream == null) {
			/* Allocate Import Stream */
			createImportStream();
			
			/* Notify the start of download and pre-process
			 *    Check for an exception due to the user canceling (if so, bit the bullet) */
			status = updateProgress();
			if (status != EDxDrmStatus.DX_DRM_SUCCESS) {
				throw new DrmGeneralFailureException(status);
			}
		}
		/* Add the HTTP headers to the import stream */
		addResponseHeaders();

		/* Add data to the import stream */
		status = addData();
		if(status == EDxDrmStatus.DX_DRM_SUCCESS) {
			/* Notify as required */
			status = updateProgress();
			if(status != EDxDrmStatus.DX_DRM_SUCCESS) {
				throw new DrmGeneralFailureException(status);
			}
			
			status = finish();
		}

		return status;
	}

	/**
	 * Call this method after DX_USER_MESSAGE_IS_AVAILABLE error occurres and the user sends back the response to the error message.
	 * @param resultCode the result code to send to the Core DRM engine
	 * @return EDxDrmStatus.DX_DRM_SUCCESS if no error occurred
	 * @throws DrmGeneralFailureException
	 * @throws DrmHttpAuthenticationRequired
	 *             if a HTTP authentication is required. In this case, the
	 *             HTTP username and password should be provided and the method
	 *             {@link #retryHttpRequestWithCredentials()} should be called
	 */
	public EDxDrmStatus handleUserResponse(EDxUserResponse resultCode) throws DrmGeneralFailureException, DrmHttpAuthenticationRequired {

		EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;

		// The core's answer may itself ask for more input, so it is passed on to handleResult and
		// not returned directly.
		status =  mImportStream.HandleUserResponse(resultCode) ;

		status = handleResult(status); 

		return status;
	}

	/**
	 * Set the destination file to a generated file name
	 * 
	 * @throws DrmGeneralFailureException
	 */
	public void setDestinationFile() throws DrmGeneralFailureException {
		try {
			// The lock is static, so destination naming is serialized across all engines. This
			// keeps two imports from generating and creating the same file name at once.
			lock.lock(); //Only one thread can set destination
			mDestFileName = getSuggestedDestFileName();
			if (mDestFileName == null) {
				throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_DEST_FILE_NAME_REQUIRED);
			}

			/* Set destination filename if specified */
			EDxDrmStatus status = mImportStream.SetDestinationFile(mDestFileName);
			if (status != EDxDrmStatus.DX_DRM_SUCCESS) {
				throw new DrmGeneralFailureException(status);
			}
			File f = new File(mDestFileName);
			try {
				// The empty file is created so that the generated name is taken on disk. A failure
				// here is only logged.
				f.createNewFile();
			} catch (IOException e) {
				Log.e("DxDrmDownloadThread", "", e);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Use this method to retries to an HTTP request that was halted because the server request authentication
	 * credentials. The username and password should be provided by the user and then this method should
	 * be called. If the username and password were not provided the behavior of this method is undefined
	 * @return EDxDrmStatus.DX_DRM_SUCCESS if no error occurred
	 * @throws DrmGeneralFailureException
	 * @throws DrmHttpAuthenticationRequired
	 *             if a HTTP authentication is required. In this case, the
	 *             HTTP username and password should be provided and the method
	 *             {@link #retryHttpRequestWithCredentials()} should be called
	 */
	public EDxDrmStatus retryHttpRequestWithCredentials () 
		throws DrmGeneralFailureException, DrmHttpAuthenticationRequired{
		// When no import stream exists yet, the source request is run again through start() with
		// the credentials from setHttpCredentials. Otherwise the core's pending HTTP request runs
		// again and the credentials are applied in handleHttpRequestAvailable.
		if (mImportStream == null) {
			if (mDataReader instanceof HttpDataReader && mHttpPass != null && mHttpUser != null) {
				((HttpDataReader) mDataReader).setHttpCredentials(mRealm, mHttpUser, mHttpPass);
			}
			return start();
		}
		return handleResult(EDxDrmStatus.DX_HTTP_REQUEST_IS_AVAILABLE);
	}
	
	/**
	 * Handles non error status, such as Rights Acquisition trigger or user message
	 * @param resultCode the status that should be handled
	 * @return The status that the import stream returned in the case that no internal error occurred
	 * @throws DrmGeneralFailureException
	 * @throws DrmHttpAuthenticationRequired  if a HTTP authentication is required. In this case, the
	 *             HTTP username and password should be provided and the method
	 *             {@link #retryHttpRequestWithCredentials()} should be called
	 */
	EDxDrmStatus handleResultEx(EDxDrmStatus resultCode) throws DrmGeneralFailureException, DrmHttpAuthenticationRequired {
	
		EDxDrmStatus status = resultCode;
		
		// Loops while the core keeps asking for user input or HTTP requests. It leaves the loop on
		// success, when the listener declines to answer a user message (returning
		// DX_USER_MESSAGE_IS_AVAILABLE), or on any other status, which is passed back unchanged.
		while(status != EDxDrmStatus.DX_DRM_SUCCESS) {
			/* If the core import returned with user message, query the user */
			if( status == EDxDrmStatus.DX_USER_MESSAGE_IS_AVAILABLE ) {
				IDxUserMessage msg = getUserMessage();  
				// The response is preset to NO so that a listener which returns without filling
				// the array answers NO.
				EDxUserResponse[] userResponse = {EDxUserResponse.DX_USER_RESPONSE_NO}; 
				boolean userResponseCheck = mImportListener.onUserMessage(msg, userResponse);

				if(userResponseCheck)
					status = mImportStream.HandleUserResponse(userResponse[0]);
				else {
					break;
				}
			} else if( status == EDxDrmStatus.DX_HTTP_REQUEST_IS_AVAILABLE) {
				status = handleHttpRequestAvailable();
			} else if( status == EDxDrmStatus.DX_DRM_SUCCESS) {
				/* Do nothing, we will exit the loop */
			} else {
				break;
			}
		}

		return status;
	}
	
	/**
	 * Finishes the imported file, and attempts to acquires rights
	 * @return the status returned from the import stream
	 * @throws DrmGeneralFailureException
	 * @throws DrmHttpAuthenticationRequired  if a HTTP authentication is required. In this case, the
	 *             HTTP username and password should be provided and the method
	 *             {@link #retryHttpRequestWithCredentials()} should be called
	 */
	public EDxDrmStatus finish() throws DrmGeneralFailureException, DrmHttpAuthenticationRequired{
		EDxDrmStatus status;
		
		status = mImportStream.Finish();
		status = handleResult(status);

		return status;
	}
		
	
	
	
	/**
	 * Handles non error status, such as Rights Acquisition trigger or user message
	 * @param resultCode the status that should be handled
	 * @return The status that the import stream returned in the case that no internal error occurred
	 * @throws DrmGeneralFailureException
	 * @throws DrmHttpAuthenticationRequired  if a HTTP authentication is required. In this case, the
	 *             HTTP username and password should be provided and the method
	 *             {@link #retryHttpRequestWithCredentials()} should be called
	 */
	public EDxDrmStatus handleResult(EDxDrmStatus resultCode) throws DrmGeneralFailureException, DrmHttpAuthenticationRequired {
		EDxDrmStatus retStatus = EDxDrmStatus.DX_DRM_SUCCESS;
		retStatus=handleResultEx(resultCode);
		// If a user message is still pending, or the calling thread has been asked to close, the
		// result goes back at once: the phase is not ended, rights are not awaited, and no end
		// notification is sent.
		if (retStatus == EDxDrmStatus.DX_USER_MESSAGE_IS_AVAILABLE ||
				(mCallingThread != null && mCallingThread.getShouldClose()))
		{
			return retStatus;
		}

		/* End the current phase */
		EDxDrmStatus endPhaseStatus = endCurrentPhase();	
		if(endPhaseStatus != EDxDrmStatus.DX_DRM_SUCCESS) {
			throw new DrmGeneralFailureException(endPhaseStatus);
		}
		//Wait for rights, if specified
		waitForRights();

		boolean hasBrowser = hasBrowserUrl();
		if( hasUserNotification() )
		{
			mImportListener.onUserNotification(getUserMessage(), hasBrowser, retStatus );
			Log.i(TAG, "recieved UserMessage " + getUserMessage().GetMessageCode());
		}

		/* Process SOAP custom data message if available */
		if(hasUserNotification() &&
				mCustomerEventListener != null &&
				getUserMessage().GetMessageCode() == EDxMessageCode.DX_MSG_SOAP_ERROR_WITH_CUSTOM_DATA) {
			if( getUserMessage().GetMessageParam(EDxMessageParamCode.DX_MSG_PARAM_SOAP_ERROR_CUSTOM_DATA ) != null) {
				mCustomerEventListener.handleCustomData(getUserMessage().GetMessageParam(EDxMessageParamCode.DX_MSG_PARAM_SOAP_ERROR_CUSTOM_DATA ), retStatus.toString());
			} else {
				Log.e(TAG,"Received DX_MSG_SOAP_ERROR_WITH_CUSTOM_DATA with null messageParam!!");
			}

		}

		/*process redirect URL if available */
		if(hasBrowser && mCustomerEventListener != null) {
			mCustomerEventListener.handleRedirectURL(getBrowserUrl().toString(), retStatus.toString());
		}

		if (hasBrowser)
		{
			mImportListener.onWebBrowser(getBrowserUrl(), retStatus);
		}

		// onImportEnd is called before any failure exception is thrown below, so the listener
		// always hears about the end, even when the import fails.
		mImportListener.onImportEnd();	
		// DX_ERROR_CONTENT_NOT_RECOGNIZED counts as a normal end. The listener has already
		// received onImportEnd, and the caller gets DX_DRM_SUCCESS.
		if (retStatus != EDxDrmStatus.DX_DRM_SUCCESS && retStatus != EDxDrmStatus.DX_ERROR_CONTENT_NOT_RECOGNIZED)
		{
			throw new DrmGeneralFailureException(retStatus);
		}

		retStatus = EDxDrmStatus.DX_DRM_SUCCESS;


		return retStatus;
	}

	/** Waits for the rights file to arrive (if such rights are expected) */
    private void waitForRights() {
		// mSecsToRightsArrival stays 0 unless an OMA separate delivery header was seen in
		// addResponseHeaders, so without one there is no wait.
		long timeoutSec = getSecsToRightsArrival();
		if (timeoutSec > 0 && mDestFileName != null) {
			DxDrmFile file = null;
			try {
				file = DxDrmClient.getDxDrmClient().openDrmContent(mDestFileName);
				// Polls about once a second, up to timeoutSec times, and stops early once
				// getFlags(16L) returns 0. Example: a timeout of 25 gives at most about 25
				// seconds.
				for( int i=0;i<timeoutSec;i++) {
					long flags = file.getFlags(16L);
					if (0 == flags)
						break;

					try {
						// An interrupt is ignored, so the loop still runs its full count of tries.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}


			} catch (Exception e) {
				Log.e(TAG, "Exception happened", e);
			} finally {
				if (file != null)
					file.close();
			}
		}		
	}
	
	/**
	 * Fires notification to the import listener with the current status of the download and localization process
	 * @return EDxDrmStatus.DX_DRM_SUCCESS if there was no error
	 * @throws DrmGeneralFailureException
	 * @throws DrmHttpAuthenticationRequired
	 *             if a HTTP authentication is required. In this case, the
	 *             HTTP username and password should be provided and the method
	 *             {@link #retryHttpRequestWithCredentials()} should be called
	 */
	private EDxDrmStatus updateProgress() throws DrmGeneralFailureException, DrmHttpAuthenticationRequired {

		/* Check the progress level and update the callback (as required) */
		int progress = getProgress();

		// getProgress returns 0 before download data shows, a positive value during download, and
		// -1 when the download is done. Each branch moves the state machine forward and fires the
		// matching listener callbacks in order, so a skipped state still gets its start and end
		// events.
		if(progress == 0) {
			if(mImportState == DrmImportState.INITIAL) {
				/* Notify of the start of the pre-process phase */
				mImportState = DrmImportState.PRE_PROCESS;
				// A listener that returns false cancels the import once. mUserCanceled stops a
				// second cancel from being sent if later callbacks also return false.
				if ( !mImportListener.onPreProcessStart() &&
						!mUserCanceled )
				{
					mUserCanceled = true;
					return handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				}
			} else if (mImportState == DrmImportState.PRE_PROCESS) {
				/* In pre-process, call pre-process start every 1 second */
				Date nowTime = new Date(); 
				// While still in pre-process, the listener is asked again only when more than 1000
				// ms have passed since mLastProgressUpdateTime.
				if ((nowTime.getTime() - mLastProgressUpdateTime.getTime()) > 1000) 
				{
					if ( !mImportListener.onPreProcessStart() &&
							!mUserCanceled ) {
						mLastProgressUpdateTime = new Date();
						mUserCanceled = true;
						return handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
					}
				}

			}
			else if( mImportState == DrmImportState.POST_PROCESS) {
			} else {
				/* Should NOT happen */
				throw new DrmGeneralFailureException( EDxDrmStatus.DX_ERROR_GENERAL_FAILURE );
			}
		} else if(progress > 0 && progress != -1) {
			if(mImportState == DrmImportState.INITIAL) {
				mImportState = DrmImportState.PRE_PROCESS;
				if( !mImportListener.onPreProcessStart() &&
						!mUserCanceled ) {
					mUserCanceled = true;
					return handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				}
			}
			if(mImportState == DrmImportState.PRE_PROCESS) {
				mImportState = DrmImportState.DOWNLOAD;
				if ( !mImportListener.onPreProcessEnd() &&
						!mUserCanceled ) {
					mUserCanceled = true;
					return handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				}
				if ( !mImportListener.onDownloadStart() &&
						!mUserCanceled ) {
					mUserCanceled = true;
					return handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				}
			}
			if (mImportState == DrmImportState.DOWNLOAD) {
				if ( !mImportListener.onDownloadUpdate(progress) &&
						!mUserCanceled ) {
					mUserCanceled = true;
					return handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				}
			} else if( mImportState == DrmImportState.POST_PROCESS ) {
				/* Should NOT happen? */
			} else {
				/* Should never happen */
				throw new DrmGeneralFailureException( EDxDrmStatus.DX_ERROR_GENERAL_FAILURE );
			}

		} else if(progress == -1){
			if(mImportState == DrmImportState.PRE_PROCESS) {
				mImportState = DrmImportState.DOWNLOAD;
				if ( !mImportListener.onPreProcessEnd() &&
						!mUserCanceled ) {
					mUserCanceled = true;
					return handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				}
				if ( !mImportListener.onDownloadStart() &&
						!mUserCanceled ) {
					mUserCanceled = true;
					return handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				}
			}
			if(mImportState == DrmImportState.DOWNLOAD) {
				mImportState = DrmImportState.POST_PROCESS;
				if ( !mImportListener.onDownloadEnd(progress)&&
						!mUserCanceled ) {
					mUserCanceled = true;
					return handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				}
				if ( !mImportListener.onPostProcessStart()&&
						!mUserCanceled ) {
					mUserCanceled = true;
					return handleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				}
			}
		}

		return EDxDrmStatus.DX_DRM_SUCCESS;
	}

	/**
	 * End the current import phase and fires notification to the import listener
	 * @return EDxDrmStatus.DX_DRM_SUCCESS if there was no error
	 * @throws DrmGeneralFailureException
	 * @throws DrmHttpAuthenticationRequired
	 *             if a HTTP authentication is required. In this case, the
	 *             HTTP username and password should be provided and the method
	 *             {@link #retryHttpRequestWithCredentials()} should be called
	 */
	private EDxDrmStatus endCurrentPhase() throws DrmGeneralFailureException, DrmHttpAuthenticationRequired {

		EDxDrmStatus retStatus = EDxDrmStatus.DX_DRM_SUCCESS;
		// Sends the end callback of the current phase only. INITIAL sends nothing. A cancel here
		// goes through handleResultEx, not handleResult, so the end of the import is not processed
		// twice.
		if (mImportState == DrmImportState.PRE_PROCESS) {

			if ( !mImportListener.onPreProcessEnd() &&
					!mUserCanceled ) {
				mUserCanceled = true;
				retStatus = mImportStream.HandleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				return handleResultEx(retStatus);
			}
		}
		else if (mImportState == DrmImportState.DOWNLOAD) 
		{
			if ( !mImportListener.onDownloadEnd(getProgress()) &&
					!mUserCanceled ) {
				mUserCanceled = true;
				retStatus = mImportStream.HandleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				return handleResultEx(retStatus);
			}
		}
		else if (mImportState == DrmImportState.POST_PROCESS) {
			if ( !mImportListener.onPostProcessEnd() &&
					!mUserCanceled ) {
				mUserCanceled = true;
				retStatus = mImportStream.HandleUserResponse(EDxUserResponse.DX_USER_RESPONSE_CANCEL);
				return handleResultEx(retStatus);
			}
		}

		return EDxDrmStatus.DX_DRM_SUCCESS;
	}



	/**
	 * Creates the import stream for the stream HTTP reply headers and the content type
	 * @throws DrmGeneralFailureException
	 * @throws DrmHttpAuthenticationRequired
	 *             if a HTTP authentication is required. In this case, the
	 *             HTTP username and password should be provided and the method
	 *             {@link #retryHttpRequestWithCredentials()} should be called
	 */
	private void createImportStream() throws DrmGeneralFailureException, DrmHttpAuthenticationRequired {
		EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;

		assert(mDataReader != null) : "CreateImportStream: data reader is null";

		/* Get the DRM core client interface */
		IDxDrmCoreClient[] drmClient = { null };
		status = DxDrmCore.DxDrmCoreClient_Get(drmClient);
		if (status != EDxDrmStatus.DX_DRM_SUCCESS) {
			throw new DrmGeneralFailureException(status);
		}
		mDrmClient = drmClient[0];

		/* Open the content */
		mDataReader.init(mDrmClient, mRequestHeaders.toArray(new Header[0]) );

		/* Allocate the import stream */
		mImportStreamArray = new IDxCoreImportStream[1];
		mImportStreamArray[0] = null;


		/* now check for authorization first and we need to interact with the user to provide the username and password */
		int iHttpResult = mDataReader.getHttpResult();
		// A 401 raises DrmHttpAuthenticationRequired before any import stream exists. The caller
		// is expected to supply credentials and try again.
		if (iHttpResult == HttpStatus.SC_UNAUTHORIZED) { 
			throw new DrmHttpAuthenticationRequired( mDataReader.getHost(), mDataReader.getRealm());
		} else if( iHttpResult != HttpStatus.SC_OK) {
			/* Some unhandled error */
			throw new DrmGeneralFailureException( EDxDrmStatus.DX_ERROR_GENERAL_FAILURE );
		}


		/* open the import stream */
		status = mDrmClient.CreateImportStream(mImportStreamArray, mDataReader.getMimeType());
		// From here on the engine owns the stream it created, so destroy() deletes it. Streams
		// passed in through the constructors are not deleted.
		mShouldDeleteImportStream = true;
		// The stream is stored before the status check, so that a partly created stream can still
		// be cleaned up by destroy().
		mImportStream = mImportStreamArray[0];
		if (status != EDxDrmStatus.DX_DRM_SUCCESS) {
			throw new DrmGeneralFailureException(status);
		}

		/* Set the source string */
		switch (mImportSource) {
		case FILE:
			mImportStream.SetDataItem("SourceFileName", mSourceFile);
			break;
		case URL:
			mImportStream.SetDataItem("SourceUrl", mUri.toString());
			break;
		}
		/* Set destination filename if specified */
		if(mDestFileName != null) {
			status = mImportStream.SetDestinationFile(mDestFileName);
			if (status != EDxDrmStatus.DX_DRM_SUCCESS) {
				throw new DrmGeneralFailureException(status);
			}
		}
	}
	
	/**
	 * Adds HTTP request header to the HTTP request
	 * @param headerName Custom HTTP request header name 
	 * @param headerValue Custom HTTP request header value
	 * 
	 */
	public void addRequestHeader (String headerName, String headerValue) 
	throws DrmGeneralFailureException {
		mRequestHeaders.add(new BasicHeader(headerName, headerValue));
	}
	
	/**
	 * Retrieves the value for a specified response header from the last HTTP method which was executed
	 * @param headerName HTTP Response headwe name
	 * @return value of the specified response header
	 * 
	 */
	public String getResponseHeader(String headerName) {
		return mDataReader.getHeaderByName(headerName);
	}
	
	/**
	 * Add any necessary HTTP headers to the import stream
	 *
	 * @throws DrmGeneralFailureException
	 */
	private void addResponseHeaders() throws DrmGeneralFailureException {
		EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;

		assert(mDataReader != null) : "AddHeaders: data reader is null";
		assert(mImportStream != null) : "AddHeaders: import stream is null";        


		Header[] headers = mDataReader.getHeaders();	
		for (int ii = 0; ii < headers.length; ii++) {
			String headerName = headers[ii].getName();
			String headerValue = headers[ii].getValue();
			if (OMA_SD_HEADER_STR.compareToIgnoreCase(headerName) == 0 )
			{
				// The value taken from the header or from the default is capped at the
				// MaxSecsToRightsArrival config number. Both lookups fall back to 25.
				long defaultSecsValue = DxDrmCore.DxGetConfigNumber("MaxSecsToRightsArrival", DX_DEFAULT_SECS_TO_RIGHTS_ARRIVAL);

				// An empty or missing header value, or one that does not parse, uses the
				// DefaultSecsToRightsArrival config value instead.
				if (headerValue == null || headerValue.length() == 0) {
					mSecsToRightsArrival = DxDrmCore.DxGetConfigNumber( "DefaultSecsToRightsArrival", DX_DEFAULT_SECS_TO_RIGHTS_ARRIVAL);
				}
				else {
					try {
						mSecsToRightsArrival = Integer.valueOf(headerValue.toString()).intValue();
					} catch(NumberFormatException e) {
						Log.e("DrmImport", "Could not parse " + OMA_SD_HEADER_STR + " header value", e);
						mSecsToRightsArrival = DxDrmCore.DxGetConfigNumber( "DefaultSecsToRightsArrival", DX_DEFAULT_SECS_TO_RIGHTS_ARRIVAL);
					}
				}
				if (mSecsToRightsArrival > defaultSecsValue)	{
					mSecsToRightsArrival = defaultSecsValue;
				}
			} 
			// Every response header, the separate delivery header included, is passed on to the
			// import stream. The first header the stream rejects aborts the whole loop.
			EDxDrmStatus addHeaderStatus = mImportStream.AddHTTPHeader(headerName, headerValue);

			if (addHeaderStatus != EDxDrmStatus.DX_DRM_SUCCESS) {
				throw new DrmGeneralFailureException(addHeaderStatus);
			}
		}
	}

	/**
	 * Read the source data in chunks and start the actual import (each time the addBuffer is called, the pre-process part is continued for the specified amount of data)
	 *
	 * @throws DrmGeneralFailureException
	 * @throws DrmHttpAuthenticationRequired
	 */
	public EDxDrmStatus addData() throws DrmGeneralFailureException, DrmHttpAuthenticationRequired {
		EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;
		int readDataCount = 0;
		long[] bytesAdded = { 0 };

		if (mInputStream == null) {
			mInputStream = mDataReader.getDataStream();
		}

		/* Loop and read until we run out of data */
		byte[] data = new byte[4 * 1024];
		try {
			// A read of 0 bytes still goes to AddBuffer with a count of 0; only a negative count
			// ends the loop.
			while ((readDataCount = mInputStream.read(data)) >= 0) {
				/* Add data to the core import stream */
				bytesAdded[0] = 0;
				// bytesAdded[0] is set back to 0 before each call so that a value from an earlier
				// chunk is never read as the count for this chunk.
				status = mImportStream.AddBuffer( data, readDataCount, bytesAdded );

				/* When using http, we might get this message in the middle if the DRM core 
				 * cannot determine the destination file; set it and add the rest of the buffer
				 */
				if(status == EDxDrmStatus.DX_ERROR_DEST_FILE_NAME_REQUIRED) {
					setDestinationFile();
					// AddBuffer reports through bytesAdded[0] how many bytes of this chunk it took
					// before asking for a destination; only the rest is sent again, so no byte is
					// fed to the import stream twice. Example: with 4096 bytes read and 1000
					// taken, the remaining 3096 starting at offset 1000 are added again.
					if(bytesAdded[0] <= readDataCount) {
						// The cast is within range because the check above holds bytesAdded[0] to
						// no more than readDataCount, which is at most 4096.
						int recallSize = readDataCount - (int)bytesAdded[0];
						byte[] newData = new byte[recallSize];
						System.arraycopy(data, (int)bytesAdded[0], newData, 0, recallSize);
						readDataCount = recallSize;
						status = mImportStream.AddBuffer( newData, readDataCount, bytesAdded );
					}
				}

				if (status != EDxDrmStatus.DX_DRM_SUCCESS) {
					break;
				} else {
					if (bytesAdded[0] != readDataCount) {
						/* something is wrong */
					}
				}
				/* Check the progress level and update the import listener (as required) */
				status = updateProgress();
				if (status != EDxDrmStatus.DX_DRM_SUCCESS) {
					throw new DrmGeneralFailureException(status);
				}
			}
			/* All data was added */
			if (readDataCount < 0) {
				return EDxDrmStatus.DX_DRM_SUCCESS;
			}
		} catch (IOException e) {
			throw new DrmGeneralFailureException(EDxDrmStatus.DX_ERROR_FATAL_ERROR);
		}

		status = handleResult(status);

		return status;
	}

	/**
	 * Retrieves the requested text attribute from the import stream
	 * @param attr The requested attribute
	 * @return Value of the requested attribute, or null if it does not exist
	 */
	public String getTextAttribute(EDxTextAttribute attr) {
		String result = mImportStream.GetTextAttribute(attr);
		return result;
	}

	/**
	 * Retrieves the requested text attribute from the import stream by its name
	 * @param attrName The requested attribute name
	 * @return Value of the requested attribute
	 */
	public String getTextAttributeByName(String attrName) {
		return mImportStream.GetTextAttributeByName(attrName);
	}

	/**
	 * Generates a destination file name for the imported content
	 * @return the file name, or null if external storage is not mounted or the name could not be generated
	 */
	private String getSuggestedDestFileName () throws DrmGeneralFailureException
	{

		String state = Environment.getExternalStorageState();
		String saveFileName = null;
		// Returns null when external storage is not mounted; setDestinationFile then fails with
		// DX_ERROR_DEST_FILE_NAME_REQUIRED.
		if (!state.equals(Environment.MEDIA_MOUNTED)) { 
			return null;
		} else {


			try {
				// The expected size is cast to int, so sizes above Integer.MAX_VALUE do not keep
				// their value.
				int expectedSize = (int) mImportStream.GetExpectedSize();
				String filename = mImportStream.GetTextAttributeByName("SuggestedFileName");
				String classificationInfo = mImportStream.GetTextAttribute(EDxTextAttribute.DX_ATTR_CLASSIFICATION_INFO);
				String contentMimeType = mImportStream.GetTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE);
				String fileMimeType = mImportStream.GetTextAttribute(EDxTextAttribute.DX_ATTR_FILE_MIME_TYPE);

				saveFileName = DxFileNameUtils.generateSaveFile(
						filename, 
						contentMimeType,
						fileMimeType,
						classificationInfo,
						expectedSize != -1 ? expectedSize : 0L);


			} catch (NumberFormatException e) {
				Log.e(TAG, "Exception happened", e);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "Exception happened", e);
			} 
		}

		return (saveFileName);
	}

	/**
	 * Retrieves the URL that has to be presented in browser 
	 * @return The URL as URI object
	 */
	public Uri getBrowserUrl() {
		String uri = mImportStream.GetBrowserUrl();
		Uri u = Uri.parse(uri);
		return u;
	}

	/**
	 * Synchronous call that cancels the import process
	 */
	public void cancel() {
		mImportStream.Cancel();
	}

	/**
	 * Retrieves the import progress
	 * @return Progress value reported by the import stream
	 */
	public int getProgress() {
		int p = (int) mImportStream.GetProgress();
		return p;
	}

	/**
	 * Retrieves the pending user message of the import stream
	 * @return the user message, or null if there is no import stream
	 */
	public IDxUserMessage getUserMessage() {
		return (mImportStream != null) ? mImportStream.GetUserMessage() : null;
	}

	/**
	 * This method handles the situation where an import process required an HTTP
	 * request to fetch additional information. The request is executed and its
	 * result is passed back to the import stream.
	 * @return EDxDrmStatus.DX_DRM_SUCCESS if there was no error
	 * @throws DrmHttpAuthenticationRequired
	 *             if a HTTP authentication is required. In this case, the
	 *             HTTP username and password should be provided and the method
	 *             {@link #retryHttpRequestWithCredentials()} should be called
	 */
	private EDxDrmStatus handleHttpRequestAvailable() throws DrmHttpAuthenticationRequired, DrmGeneralFailureException  {
		
		EDxDrmStatus status = EDxDrmStatus.DX_DRM_SUCCESS;
		IDxHttpRequest[] httpRequest = new IDxHttpRequest[1];
		int httpResult = 0;
		status = mImportStream.GetHTTPRequest(httpRequest);
		if( status == EDxDrmStatus.DX_DRM_SUCCESS) {
			
			HttpDataReader dataReader = new HttpDataReader(httpRequest[0], mRequestHeaders.toArray(new Header[0]));

			// Credentials are applied only when both the user name and the password have been set
			// through setHttpCredentials.
			if (mHttpPass != null && mHttpUser != null) {
				dataReader.setHttpCredentials(mRealm, mHttpUser, mHttpPass);
			}

			try {
				dataReader.init(null, mRequestHeaders.toArray(new Header[0]) );
				httpResult = dataReader.getHttpResult();
				if ( httpResult == HttpStatus.SC_UNAUTHORIZED) {
				
					throw new DrmHttpAuthenticationRequired( dataReader.getHost(), dataReader.getRealm()	);
				}			

			} catch(DrmGeneralFailureException e) {
				status = e.getResult();

				// When the calling thread is closing, the connection error is returned as is and
				// not passed to the core.
				if ((mCallingThread != null  && mCallingThread.getShouldClose()) )
					return status;

				/* Some unhandled error */
				if (status == EDxDrmStatus.DX_ERROR_CANNOT_CONNECT_TO_SERVER) {
					status = mImportStream.HandleError(EDxDrmStatus.DX_ERROR_CANNOT_CONNECT_TO_SERVER);
					if ( status != EDxDrmStatus.DX_DRM_SUCCESS) {
						return status;
					}
				} else if (status == EDxDrmStatus.DX_ERROR_NO_INTERNET_CONNECTION) {
					status = mImportStream.HandleError(EDxDrmStatus.DX_ERROR_NO_INTERNET_CONNECTION);
					if ( status != EDxDrmStatus.DX_DRM_SUCCESS) {
						return status;
					}
				} else if (status == EDxDrmStatus.DX_ERROR_TIMEOUT_EXPIRED) {
					status = mImportStream.HandleError(EDxDrmStatus.DX_ERROR_TIMEOUT_EXPIRED);
					if ( status != EDxDrmStatus.DX_DRM_SUCCESS) {
						return status;
					}
				}else if (status != EDxDrmStatus.DX_DRM_SUCCESS) {
					/* The status is set correctly no nead to do anything*/
					return status;
				}
			}

			// endImportFlag is set by the core. When it is false, the response body of this
			// request is new content to import, and it replaces the current data reader.
			boolean[] endImportFlag = new boolean[1];
			status = mImportStream.HandleHTTPResult( httpResult, endImportFlag );
			if( status == EDxDrmStatus.DX_DRM_SUCCESS)
			{
				if (endImportFlag[0]) {
					status = EDxDrmStatus.DX_DRM_SUCCESS;
				}
				else {
					// The old stream is cleared so that addData reads from the new reader and not
					// from the old one.
					mInputStream=null;
					if (mDataReader != null) {
						//deleting previous reader
						mDataReader.close();
					}
					
					mDataReader = dataReader;
					addResponseHeaders();
					status = addData();
					/* Finish if we read all the data */
					if(status == EDxDrmStatus.DX_DRM_SUCCESS) {
						/* Notify as required */
						status = updateProgress();
						if(status != EDxDrmStatus.DX_DRM_SUCCESS) {
							throw new DrmGeneralFailureException(status);
						}
						status = mImportStream.Finish();
					}
				}
			}
			
		}
		return status;
	}

	public EDxOperationType getOperationType() {
		EDxOperationType importEngineOperationType = mImportStream.GetOperationType();
		return importEngineOperationType;
	}
	
	
	/**
	 * Returns True if the import stream has user notification
	 * @return True if the import stream has user notification
	 */
	public boolean hasUserNotification() {
		boolean has = mImportStream.HasUserNotification();
		return has;
	}

	
	/**
	 * Returns True if the import stream has a browser URL 
	 * @return True if the import stream has a browser URL
	 */
	public boolean hasBrowserUrl() {
		boolean has = mImportStream.HasBrowserUrl();
		return has;
	}

	/**
	 * Retrieve the amount of time, specified in seconds as part of the OMA SD headers protocol, we are willing to wait
	 * for the rights header from the rights issuer
	 * @return the timeout value in seconds
	 * 
	 */
	public long getSecsToRightsArrival() {
		return mSecsToRightsArrival;
	}

	/** Returns the destination name of the imported file */
	public String getDestFileName() {
		return mDestFileName;
	}

	/** 
	 * Returns an expected size of the imported content file 
	 * @return Expected size of the imported content file, or -1 if the size is not known
	 */
	public long getExpectedSize() {
		return mImportStream.GetExpectedSize();
	}
	
	public DxRightsObject getMActiveRO() {
		return mActiveRO;
	}

	public IDxCoreImportStream getImportStream() {
		return mImportStream;
	}

	public void setHttpCredentials(String realm, String nm, String pw) {
		mHttpUser = nm;
		mHttpPass = pw;
		mRealm = realm;
	}
	
	/**
	 * Retrieves the MIME type of the inner content file
	 * @return MIME type of the inner content file
	 */
	public String getContentMimeType() {
		return mImportStream.GetTextAttribute(EDxTextAttribute.DX_ATTR_CONTENT_MIME_TYPE);
	}



}
