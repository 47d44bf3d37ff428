/*
 * Adds a setter for each value of a queue item, leaving reading to IQueueItem. Code that owns an
 * item, such as the download manager and its threads, can update its state, progress, retry data
 * and file details. Code that only receives an IQueueItem can read these values but cannot change
 * them.
 */
package com.dalbevio.engine.datatypes.downloadmanager.interfaces;

public interface IMutableQueueItem extends IQueueItem {
	public void setCompleteIntent(String completeIntent);
	
	public void setDestinationFile(String destinationFile);

    /**
     * Links the item to the thread downloading it; the thread in turn returns the item from
     * getQueueItem.
     */
    public void setDownloadThread(IDownloadThread downloadThread);

    public void setFileSize(long length);
    
    public void setId(long id);

    public void setImageResourceId(long resId);

    public void setImageUrl(String imageUrl);

    public void setInsertedDate(long date);
    
    public void setItemId(int itemId);
    
    public void setMD5(String md5);
    
    public void setModifiedDate(long date);
    
    public void setPosition(int newPos);
    
    public void setProgressIntent(String action);
    
    public void setQueueName(String name);
    
    public void setRetryCount(int retryCount);
    
    public void setRetryMessage(String msg);
    
    public void setSourceURL(String sourceUrl);

    public void setState(int newState);
    
    public void setTitle(String title);
    
    public void setUserLicenseId(int licenseID);

    public void setValidatedDataCount(long count);
}
