/*
 * Describes one entry in a download queue. It gives the source URL, the destination file, the
 * size, progress, state, retry data and display data. It also holds a list of byte ranges to fetch
 * from URLs. Since it is Parcelable, it can be sent across processes, and as an ICacheableObject
 * it can be held in the engine's cache.
 */
package com.dalbevio.engine.datatypes.downloadmanager.interfaces;

import android.os.Parcelable;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

import java.util.List;

/**
 * An item of a download queue. It is Parcelable, so it can be passed
 * through a Parcel.
 */
public interface IQueueItem extends ICacheableObject, Parcelable {
    public String getCompleteIntent();
	
    public long getCompoundKey();
    
    public String getDestinationFile();

    public int getDownloadState();
    
    /**
     * Returns the thread downloading this item, the reverse link of IDownloadThread.getQueueItem.
     */
    public IDownloadThread getDownloadThread();

    public long getFileSize();
    
    public long getId();

    public long getImageResourceId();

    public String getImageUrl();

    public long getInsertedDate();

    public int getItemId();
    
    public String getMD5();
   
    public long getModifiedDate();

    public int getPosition();
    
    public String getProgressIntent();
    
    public String getQueueName();
    
    public int getRetryCount();
    
    public String getRetryMessage();
    
    public String getSourceURL();
    
    public String getTitle();

    /**
     * Each range pairs a URL with the start and end bytes to fetch from it, so one file can be
     * split across several sources.
     */
    public List<IUrlRange> getUrlRange();
    
    public int getUserLicenseId();
    
    public long getValidatedDataCount();
   
    public boolean removeAllFiles();
    
    /**
     * Reorders the ranges from getUrlRange; the order used is set by the implementation.
     */
    public void sortUrlRange();
}
