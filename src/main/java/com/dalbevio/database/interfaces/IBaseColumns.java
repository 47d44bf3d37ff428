/*
 * Constant names for the columns that every table shares: the row id, the entity tag, and the
 * created and updated timestamps, referred to in SQL and in ContentValues keys.
 */
package com.dalbevio.database.interfaces;

/**
 *
 * Inteface that defines the base column names each table inherits from.
 *
 */
public interface IBaseColumns {

	public static final String _ID = "_id";	
	public static final String ETAG = "eTag";
	/**
	 * MODIFIEDTIMESTAMP, UPDATED_TIME_STAMP and UPDATED_TIMESTAMP all resolve to the same
	 * updatedTimeStamp column, so any of them selects the same value.
	 */
	public static final String MODIFIEDTIMESTAMP = "updatedTimeStamp";
	public static final String E_TAG = ETAG;
	public static final String UPDATED_TIME_STAMP = MODIFIEDTIMESTAMP;
	public static final String UPDATED_TIMESTAMP = MODIFIEDTIMESTAMP;
	public static final String CREATEDTIMESTAMP = "createdTimeStamp";
	
}
