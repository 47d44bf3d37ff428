package com.dalbevio.database.downloadmanager.interfaces;

/**
 * Operations a download manager offers to create and track queues for a single user.
 */
public interface IDownloadManagerContentProvider {
	public String getUserName();
	
	/*
	 * Adding a queue instantiates a queue for later use. 
	 */
	public void addQueue(String userName, String queueName, String queueUUID);
	
	//TODO: At the least delete the queue and the DB
	public void removeQueue(String userName, String queueName) throws Exception;
}
