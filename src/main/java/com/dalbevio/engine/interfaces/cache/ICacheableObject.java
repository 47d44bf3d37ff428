/*
 * An object the cache can store and reload. It supplies URIs for caching, flushing and truncation,
 * converts itself to ContentValues, reloads itself from a Cursor, and carries an ETag.
 */
package com.dalbevio.engine.interfaces.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public interface ICacheableObject
{
	public abstract Uri getCacheUri();

	public abstract Uri getCacheFlushUri();
	
	public abstract Uri getCacheTruncateUri();

	public abstract ContentValues getContentValues();

	public abstract void loadFromCursor(Cursor cursor);

	public abstract void setETAG(String etag);

	public abstract String getETAG();


}
