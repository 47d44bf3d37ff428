/*
 * Cacheable record of playback access: item id, queue name, last seek position, last access time,
 * preload path, user license id and extra data.
 */
package com.dalbevio.engine.interfaces.datatypes;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

public interface IItemAccessed extends IBaseType, ICacheableObject
{

	int getItemId();

	String getQueueName();

	/**
	 * Seek position and access time are returned as Strings, not numbers.
	 */
	String getLastSeekPosition();

	String getLastAccessedTime();

	String getPreloadFilePath();

	int getUserLicenseId();

	String getAddtionalData();

}
