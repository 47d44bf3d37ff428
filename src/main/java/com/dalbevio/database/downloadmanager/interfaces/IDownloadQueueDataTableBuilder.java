package com.dalbevio.database.downloadmanager.interfaces;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dalbevio.database.interfaces.IDataTableBuilder;

/**
 * A table builder for the queue table that can also resolve a queue alias.
 */
public interface IDownloadQueueDataTableBuilder extends IDataTableBuilder {
	/**
	 * Stored in QUEUE_STATE as integers, so existing values must keep their numbers.
	 */
	public interface QueueState {
		/* VALIDATION_REQUIRED - The queue has to be validated before it runs */
		static final int VALIDATION_REQUIRED = 0;
		
		/* RUNNING - Once validated, the queue will then move and set to running. */
		static final int RUNNING = 1;
		
		/* PAUSED - When kept in a paused state, You want the state to be able to be recovered.
		 */
		static final int PAUSED = 2;
		
		/* SUSPENDED - Suspended takes the resources off the queue and removes 
		 * the downloads within the queue. No state will be remembered.
		 */
		static final int SUSPENDED = 3;
	}

    /**
     * These are the columns that are returned when querying the contract.
     */
	public interface IColumns {
		/* ID - Unique ID for this entry */
		public static final String _ID = "_id";

		/* CreatedTimeStamp - Time first recorded in the database */
		public static final String CREATEDTIMESTAMP = "createdTimeStamp";

		/* UpdatedTimeStamp - Time when it was updated */
		public static final String MODIFIEDTIMESTAMP = "updatedTimeStamp";

		/* Queue_Path - Destination of the path, as far as a downloader knows */
		public static final String QUEUE_PATH = "queuePath";

		/* State - Current state of the queue, see QueueState */
		public static final String QUEUE_STATE = "queueState";
		
		/* Queue Name - The descriptive name or tracking name of the queue */
		public static final String QUEUE_NAME = "name";
		
		/* Queue Path Canonical - The canonical form of the queue path */
		public static final String QUEUE_PATH_CANONICAL = "queuePathCanonical";
		
		/* Queue Id - A unique identifier for the queue */
		public static final String QUEUE_ID = "queueId";

		/* Queue UUID - A unique identifier reference that describes this queue within
		 * the system. */
		public static final String QUEUE_UUID = "queueUuid";
		
		/* UserName - UserName connection which created the queue. */
		public static final String USERNAME = "userName";
		
		/* Thread Pool Id - Defines the thread pool ID to start up */
		public static final String THREAD_POOL_ID = "threadPoolId";
	}
	
    /**
     * Columns that link an item to its local and remote queues.
     */
    public interface IColumnItems
    {
    	
    	/* ID - Unique ID for this entry */
		public static final String _ID = "_id";		
		
		public static final String QUEUE_ID = "downloadQueueId";

		public static final String QUEUE_REMOTE_ID = "remoteDownloadQueueId";

		public static final String QUEUE_REMOTE_URI = "queueDownloadQueueUri";
		
		public static final String QUEUE_PATH_CANONICAL = "queuePathCanonical";
				
		public static final String DOWNLOAD_STATE = "downloadState";
		
		/* UpdatedTimeStamp - Time when it was updated */
		public static final String QUEUE_REMOTE_MODIFIEDTIMESTAMP = "updatedTimeStamp";

    }
    
    public interface IColumnQueueItems {

    	/**
    	 * The constant name is spelled QUEUU_ID in the code; its column name is "queueId".
    	 */
    	public static final String QUEUU_ID = "queueId";
    	
    	public static final String NAME = "name";

    	public static final String QUEUEUUID = "queueUuid";

    	public static final String USERNAME = "userName";
    	
    	public static final String DOWNLOAD_STATE = "downloadState";

    	public static final String DOWNLOAD_QUEUE_ITEM_URI = "downloadQueueItemUri";

    	public static final String UPDATED_TIMESTAMP = "updatedTimeStamp";
    	
    }

    /**
     * Cursor column positions for the names in IColumnQueueItems; a query has to project the
     * columns in exactly this order, 0 to 6.
     */
    public interface IColumnQueueItemsIndex {

    	public static final int QUEUU_ID = 5;
    	
    	public static final int NAME = 4;

    	public static final int QUEUEUUID = 6;

    	public static final int USERNAME = 3;
    
    	public static final int DOWNLOAD_STATE = 2;

    	/**
    	 * Position 0, so this column has to come first in the projection.
    	 */
    	public static final int DOWNLOAD_QUEUE_ITEM_URI = 0;

    	public static final int UPDATED_TIMESTAMP = 1;
    	
    }

	/**
	 * Reads from the database it is given; cv may be null.
	 */
	String getQueueAlias(SQLiteDatabase readOnlyDatabase, String userName,
			String queueName, ContentValues cv);
}
