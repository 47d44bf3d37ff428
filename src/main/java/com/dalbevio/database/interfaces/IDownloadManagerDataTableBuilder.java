package com.dalbevio.database.interfaces;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 *
 * Interface for Download Manager Data Builder
 *
 */
public interface IDownloadManagerDataTableBuilder extends IDataTableBuilder {
	/**
	 * Get DataBase name Used by implementing classes to annotate a specific path
	 * or uri.
	 * 
	 * 
	 * @return getDataBaseName as String
	 */
	public String getDataBaseName();

	/**
	 * Used with a content uri to find a path segment which exists in a table
	 * that is connected to a url request method.
	 * 
	 * @return String QueueName
	 */
	public String getQueueName();

	/**
	 * Get offset from match Used by implementing classes to annotate a specific
	 * path or uri.
	 * 
	 * @return getMatcherOffset as integer
	 */
	public int getMatcherOffset();

	/**
	 * Used by implementing classes to annotate a specific path or uri.
	 * 
	 * @param requestUri
	 *            Uri to the data being queried
	 * @return Boolean as boolean
	 */
	public boolean supportsMatch(Uri requestUri);

	/**
	 * Returns the database used by the implementing class.
	 * 
	 * @return SQLiteDatabase as SQLiteDatabase
	 */
	public SQLiteDatabase getDatabase();

	/**
	 * Used by implementing classes to add the CRUDs to a content UriMatcher
	 * Object
	 * 
	 * @param requestUri
	 *            Uri to the data being queried
	 * @return match as integer
	 */
	public int getMatch(Uri requestUri);
}
