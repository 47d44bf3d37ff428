/*
 * Writable access record; the seek position and access time are set as strings.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IMutableItemAccessed extends IItemAccessed 
{

	void setItemId(int item_id);

	void setLastSeekPosition(String last_seek_position);

	void setLastAccessedTime(String last_accessed_time);

	void setPreloadFilePath(String preload_file_path);

	void setUserLicenseId(int user_license_id);

	void setQueueName(String queue_name);
	
	/**
	 * The parameter name says the extra data is passed in as a JSON object string.
	 */
	void setAddtionalData(String jsonObject);

}
