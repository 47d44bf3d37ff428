package com.dalbevio.database.downloadmanager.interfaces;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalbevio.database.interfaces.IDataTableBuilder;

/**
 * A table builder that serves one queue's content URIs and owns that queue's database.
 */
public interface IDownloadManagerDataTableBuilder extends IDataTableBuilder {
	String getQueueName();
	
	boolean supportsMatch(Uri uri);
	
	/**
	 * Likely lets each queue register match codes in a range of its own; the name alone implies
	 * this, not the code shown.
	 */
	int getMatcherOffset();
	
	/**
	 * The code returned here is passed back into this builder's own insert, query, update and
	 * delete calls.
	 */
	int getMatch(Uri uri);
	
	SQLiteDatabase getDatabase();
	
	String getDataBaseName();
	
    /**
     * These are the columns that are returned when querying the contract.
     */
    public interface IColumns
    {
    	
    	/* ID - Unique ID for this entry */
		public static final String _ID = "_id";		
		
		/* CreatedTimeStamp - Time first recorded in the database */
		public static final String CREATEDTIMESTAMP = "createdTimeStamp";

		/* UpdatedTimeStamp - Time when it was updated */
		public static final String MODIFIEDTIMESTAMP = "updatedTimeStamp";
		
		/* FileSize - Expected size of the file, if known */
		public static final String EXPECTED_FILE_SIZE = "fileSize";
		
		/* ValidatedDataCount - returned count of bytes from the server. Can be used for reset if the down count is different */
		public static final String VALIDATED_DATA_COUNT = "validatedDataCount";
		
		/* ItemId - A unique number in this table to identify its relationship
		 * within the queue. */
		public static final String ITEM_ID = "itemId";
		
		/* Md5 - Expected Md5 from configuration. */
		public static final String MD5 = "md5";
		
		/* Title - Title of the download */
		public static final String TITLE = "title";
		
		/* Actual Image Resource Id From the running resources */
		public static final String IMAGE_RESOURCE_ID = "imageRESId";
		
		/* Actual Image Resource URL from the loaded Configuration */
		public static final String IMAGE_URL = "imageURL";

		/* Retry Count - Number of attempts made to relaunch the download */
		public static final String RETRY_COUNT = "retryCount";
		
		/* Queue Processing Order */
		public static final String QUEUE_ORDER = "queueOrder";

		/* Source Url */
		public static final String SOURCE_URL = "sourceUrl";
		
		/* DestinationPath */
		public static final String DESTINATION_PATH = "destinationPath";
		
		/* ETag - Used to support resuming downloads */
		public static final String ETAG = "eTag";
		
		/* State - Current state of the download, see DownloadState */
		public static final String STATE= "state";
		
		/* UserLicenseId - License id of the user the download belongs to */
		public static final String USERLICENSE_ID = "userLicenseId";
		
		/* Compound Key - Key used to prevent double entries that are hard to validate. */
		public static final String COMPOUND_KEY = "compoundKey";
		
		/* IntentProgress - Intent used to report download progress */
		public static final String INTENT_PROGRESS = "intentProgress";
		
		/* IntentComplete - Intent used to report download completion */
		public static final String INTENT_COMPLETE = "intenComplete";
		
		/* Retry Message - This is the transfer message error that occurred. This is good
		 * for back off strategies 
		 */
		public static final String RETRY_MESSAGE = "retryMessage";
	}
	
	/**
	 * Stored in the STATE column. The values run 0 to 7 in order and are saved as integers, so
	 * renumbering breaks rows that already exist.
	 */
	public interface DownloadState {
		/* The initial state of the Download. When in queued state the bytes on disk
		 * should be zero or deleted. */
		static final int QUEUED = 0;
		
		/* The transfer is being initiated */
		static final int STARTING_DOWNLOAD = 1;
		
		/* Data is being transferred */
		static final int DOWNLOADING = 2;
		
		/* The final chunk is being received */
		static final int FINISHING = 3;
		
		/* All bytes have been received and the download is completed */
		static final int FINISHED = 4;
		
		/* Cancellation has been requested and is in progress */
		static final int CANCELLING = 5;
		
		/* The download was canceled before completion */
		static final int CANCELED = 6;
		
		/* The download is being paused */
		static final int PAUSING = 7;
	}
}
