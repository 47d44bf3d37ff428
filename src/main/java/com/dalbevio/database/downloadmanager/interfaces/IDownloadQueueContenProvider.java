/*
 * Declares the queue operations of the download queue provider: adding and removing a user's
 * queues, reporting the user, and resolving a queue name to an alias.
 */
package com.dalbevio.database.downloadmanager.interfaces;

import android.content.ContentValues;

public interface IDownloadQueueContenProvider {

	public String getUserName();
	
	public void addQueue(String userName, String queueName);
	
	public String getQueueAlias(String userName, String queueName, ContentValues cv);
	
	/*
	 * Same as the three-argument variant without any content values.
	 */
	public String getQueueAlias(String userName, String queueName);

	public void removeQueue(String userName, String queueName);

}
