package com.dalbevio.cache;

import android.content.Context;

import com.dalbevio.engine.interfaces.cache.ICacheManager;

import java.io.File;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * This class manages application caching.
 *
 */
public class CacheManager implements ICacheManager {
	/**
	 * Created lazily on the first getInstance call and then reused.
	 */
	private static CacheManager mSelf = null; //singleton
	private boolean mTrimCacheAsNeeded = true; //cache as needed
	private boolean mCacheEnabled = true; //caching enable
	private static int mInitialDelay = 10; //before the caching process should begin
	private int mMaxRecords = 100; //The maximum number of records to have in the cache
	/**
	 * The setter names this value in seconds.
	 */
	private long mDefaultWriteTime = 5; //the time between flushing the cache
	private long mEstimatedNextFlush; //the time for the next cache flush to occur
	private int mQueueSize = 10; //the max Queue Size
	private ScheduledThreadPoolExecutor mScheduleThreadPoolExecutor = null;; //executor service
	
	/**
	 * Returns the singleton instance, creating it on the first call.
	 */
	public static synchronized CacheManager getInstance() {
        // getInstance is synchronized, so concurrent first calls cannot create two instances.
        if(mSelf == null){
        	return mSelf = new CacheManager();
        }
        else{
        	return mSelf;
        }
    }

	@Override
	public void initialize(Context context) {
		// The pool's core size is mQueueSize (10). Each call to initialize creates a new executor
		// and replaces the reference to the previous one.
		mScheduleThreadPoolExecutor = 
		        new ScheduledThreadPoolExecutor(mQueueSize);
	}

	@Override
	public File getDatabaseFile() {
		return null;
	}

	@Override
	public void setCacheDisabled(boolean disable) {
		this.mCacheEnabled = disable;
	}

	@Override
	public boolean isCacheDisabled() {
		return mCacheEnabled;
	}

	@Override
	public boolean enableTransaction() {
		return false;
	}

	@Override
	public boolean disableTransaction() {
		return false;
	}

	@Override
	public boolean beginTransaction() {
		return false;
	}

	@Override
	public boolean commitTransaction() {
		return false;
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	@Override
	public void clearCache() {
		
	}

	@Override
	public void trimCacheIfNeeded() {
		
	}

	@Override
	public long getFlushTime() {
		 
		return mDefaultWriteTime;
	}

	@Override
	public void setFlushTime(long timeInSecods) {
		// No range check is done, so zero or a negative value is stored as given.
		this.mDefaultWriteTime = timeInSecods;
		
	}

	@Override
	public int getMaxRecords() {
		 
		return mMaxRecords;
	}

	@Override
	public void setMaxRecords(int maxNumberOfRecords) {
		// No range check is done, so zero or a negative count is stored as given.
		this.mMaxRecords = maxNumberOfRecords;
		
	}

}
