/*
 * In-memory cache keyed by CacheKey, with lookup, insertion, size, and clearing of all entries or
 * of one key.
 */
package com.dalbevio.engine.interfaces.cache;

import com.dalbevio.cache.CacheKey;

public interface IMemoryCacheManager
{
	public abstract int length();

	public abstract Object get(CacheKey cacheKey);

	public abstract void addToCache(CacheKey cacheKey, Object object);

	public abstract void clearAll();

	public abstract boolean clearByKey(CacheKey cacheKey);

}
