package com.dalbevio.database.interfaces;

/**
 *
 * Interface for Download Manager Content
 *
 */
public interface IDownloadManagerContentProvider {
    /**
	 * Adds Queued Objects.
	 * 
	 * @param queueName queueName as String
	 * @param queueAlias queueAlias as String
	 * 
	 * 
	 */
    public void addQueue(String queueName, String queueAlias);

    /**
	 * Removes Queued Objects.
	 * 
	 * @param queueName queueName as String
	 * @param queueAlias queueAlias as String
	 * 
	 */
    public void removeQueue(String queueName, String queueAlias);

    /**
	 * @return String  User Name
	 */
    public String getUserName();
    
    /**
	 * Returns the queue alias for a user and queue.
     * 
	 * @param userName userName as String
	 * @param queueName queueName as String
	 * @return String queueAlias as String
	 */
    public String getQueueAlias(String userName, String queueName);
}
