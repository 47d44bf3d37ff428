/*
 * Contract for the persistent response cache. It is initialised with a Context and backed by a
 * database file. It can be disabled, cleared or trimmed against a record limit and a flush time,
 * and it supports transactions that can be switched on or off. The constants hold Cache-Control
 * directives, conditional request headers and the cache-manifest MIME type.
 */
package com.dalbevio.engine.interfaces.cache;

import android.content.Context;

import java.io.File;

public interface ICacheManager
{
	public static final String MAX_AGE = "max-age"; 
	
	public static final String NO_CACHE = "no-cache"; 

	public static final String NO_STORE = "no-store"; 

	public static final long CACHE_MAX_RECORD_SIZE = 200;
	
	/**
	 * HTTP header names are case-insensitive, so the lowercase form is valid.
	 */
	public static final String HEADER_KEY_IFNONEMATCH = "if-none-match";

	public static final String HEADER_KEY_IFMODIFIEDSINCE = "if-modified-since";

	public static final String MANIFEST_MIME = "text/cache-manifest";

	public abstract void initialize(Context context);
	
	public abstract boolean isCacheDisabled();
	public abstract void setCacheDisabled(boolean cacheDisabled);

	public abstract File getDatabaseFile();



	public abstract boolean isEmpty();

	public abstract void clearCache();


	public abstract void trimCacheIfNeeded();


	public abstract void setMaxRecords(int maxRecords);
	public abstract int getMaxRecords();

	public abstract void setFlushTime(long flushTime);
	public abstract long getFlushTime();
	
	public abstract boolean beginTransaction();
	
	public abstract boolean commitTransaction();
	
	public abstract boolean enableTransaction();
	
	public abstract boolean disableTransaction();


}
