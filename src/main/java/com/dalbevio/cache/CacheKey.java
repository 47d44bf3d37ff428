/*
 * Keys that name the entries held in the in-memory object cache map.
 */
package com.dalbevio.cache;

public enum CacheKey {
	USER_LICENSE_PRESENTATIONS, 
	
	USER_LICENSE_PRESENTATIONS_WITHOUT_REDUNDANT,
}
