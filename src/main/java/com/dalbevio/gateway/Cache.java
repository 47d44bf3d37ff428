/*
 * Keeps one access-ordered map per provider type, capped at 100 entries each; put files a value
 * under its provider, and get searches all maps and returns the first match or null.
 */
package com.dalbevio.gateway;

import com.dalbevio.gateway.enums.ProviderType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a bounded, access-ordered cache per provider type.
 */
public class Cache {

    private static final int CACHE_MAX_SIZE = 100;
    private Map<ProviderType, LinkedHashMap> mCache = new LinkedHashMap<ProviderType, LinkedHashMap>();

    public Cache() {
        mCache = Collections.synchronizedMap(mCache);
    }

    public synchronized Object get(Object key) {
        // Providers are searched in the order they were first put, so when several maps hold the
        // key, the earliest-added provider's value wins.
        for (LinkedHashMap inner : mCache.values()) {
            if (inner.containsKey(key)) {
                return inner.get(key);
            }
        }
        return null;
    }

    public synchronized void put(ProviderType providerType, Object key, Object value, String eTag) {
        if (!mCache.containsKey(providerType)) {
            // Access order plus removeEldestEntry gives least-recently-used eviction: once a put
            // makes the size 101, the least recently read or written key is dropped.
            mCache.put(providerType, new LinkedHashMap<Object, Object>(101, .75f, true) {
                @Override
                public boolean removeEldestEntry(Map.Entry eldest) {

                    if (size() > CACHE_MAX_SIZE) {
                        return true;
                    } else {
                        return false;
                    }

                }
            });
        }
        mCache.get(providerType).put(key, value);
    }
}
