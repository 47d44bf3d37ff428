/*
 * Keeps one process-wide map from CacheKey to object, and passes each value through
 * CloneUtils.clone both when it is stored and when it is read. Storing a null value removes the
 * key instead of storing it. The read, add and clear methods are synchronized on the single
 * instance, which is created eagerly.
 */
package com.dalbevio.cache;

import com.dalbevio.engine.interfaces.cache.IMemoryCacheManager;
import com.dalbevio.sdjcore.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.utils.CloneUtils;

public class MemoryCacheManager implements IMemoryCacheManager {

	private static final MemoryCacheManager self = new MemoryCacheManager();
	private static final String LOG_TAG = MemoryCacheManager.class.getSimpleName();

	private Map<CacheKey, Object> mMap = new HashMap<CacheKey, Object>();

	private MemoryCacheManager() {}

	public static MemoryCacheManager getInstance() {
		return self;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized Object get(CacheKey key) {

		Object result = mMap.get(key);

		if (result != null) {
			try {
				// If cloning fails, the exception is logged and the stored instance itself is
				// returned.
				result = (Cloneable) CloneUtils.clone(result);
				Log.d(LOG_TAG, "get -- get key: " + key + " value: " + result.getClass());
			}
			catch (CloneNotSupportedException e) {
				Log.d(LOG_TAG, "get -- get key: " + key + " fail becasue cache value is not clone suported");
				e.printStackTrace();
			}
		}
		else {
			if (mMap.containsKey(key)) {
				Log.d(LOG_TAG, "get -- remove key: " + key + " because cache value is null");
				mMap.remove(key);
			} else {
				Log.d(LOG_TAG, "get -- get key: " + key + " but cache does not exist");
			}
		}

		return result;
	}

	/**
	 * 
	 * @param key
	 * @param value
	 *            Object which will be stored. will be cloned before storing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public synchronized void addToCache(CacheKey key, Object value) {

		if (value != null) {

			Log.d(LOG_TAG, "addToCache -- put key: " + key + "  value: " + value.getClass());

			try {
				// The clone is taken before put, so when cloning fails the exception leaves the
				// map unchanged.
				value = CloneUtils.clone(value);
				mMap.put(key, value);
			}
			catch (CloneNotSupportedException e) {// this is not expected.
				Log.d(LOG_TAG, e.getMessage(), e);
				throw new RuntimeException(e);
			}
		} else {
			Log.d(LOG_TAG, "addToCache -- remove key: " + key + " because value is null");

			mMap.remove(key);

		}
	}

	/**
	 * 
	 * If reference for this key is found, it removes it.
	 * 
	 * @param key
	 */
	@Override
	public synchronized boolean clearByKey(CacheKey key) {
		Log.d(LOG_TAG, "clearByKey -- key: " + key);
		// Returns true only when the key had a non-null value, which is the only kind addToCache
		// stores.
		if (mMap.remove(key) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * It clears all entries
	 */
	@Override
	public synchronized void clearAll() {
		Log.d(LOG_TAG, "clearAll");
		mMap.clear();
	}

	/**
	 * size of cache
	 */
	@Override
	public int length() {
		return mMap.size();
	}

}
