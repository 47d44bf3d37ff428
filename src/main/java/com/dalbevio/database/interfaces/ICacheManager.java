/*
 * Contract for a write-behind cache of ICacheableObject instances built from JSON. Callers queue
 * objects one at a time or as a list, and nothing reaches the database until flushCache runs or
 * the buffered list hits its size limit. The order is add first, then flush. Flushing also updates
 * the cache manager master table, whose version and trim columns decide when a table is trimmed.
 */
package com.dalbevio.database.interfaces;

import com.dalbevio.engine.interfaces.cache.ICacheableObject;

import java.util.List;

/**
 *
 * Inteface that can be used to cache data that is received from JSON.
 * It can be mimiced for any table you may be looking to implement.
 * This was designed to manage JSON data. Column based methods may also be added
 * 
 *
 */
public interface ICacheManager {

	/**
	 * Add Objects to List - Helpful when processing in a loop.
	 * This overloaded version can be cached to the database. 
	 * Several table cached to the cache manager. 
	 * The cache manager master table stores the version, last nextTrim, trim,
	 * etc. This data is used to determine when to trim the table. Also if the
	 * table has a deleted table, deleted statements are added to the deleted
	 * table only some scenarios being when the correct Object Type is being
	 * cached and the new object being cached marked that object as deleted
	 *
	 * Note: Objects added to the list, will only be pushed once flush is called
	 * or when the object list reaches its cache size limit.
	 *
	 *
	 * @param addObjected an Object that extends ICacheableObject to be added to the
	 * current cached list
	 */
	public void addObjectToCache(ICacheableObject addObjected);

	/**

	 * Add Objects to List - Helpful when processing in a loop This overloaded
	 * version can be cached to the database.
	 *
	 * Note: Objects added to the list, will only be pushed once flush is called
	 * or when the object list reaches its cache size limit.
	 *
	 *
	 * @param addObjects an List of Objects that extends ICacheableObject to be added to the current
	 * cached list
	 */
	public void addListToCache(List<? extends Object> addObjects);

	/**
	 *
	 * This flushes/pushes the objects into the database. 
	 * Several table cached to the cache manager. 
	 * The cache manager master table stores the version, last nextTrim, trim,
	 * etc. This data is used to determine when to trim the table. Also if the
	 * table has a deleted table, deleted statements are added to the deleted
	 * table only some scenarios being when the correct Object Type is being
	 * cached and the new object being cached marked that object as deleted
	 * 
	 */
	public void flushCache();
	
	/**
	 * Declared next to flushCache, with no parameters and no result. Whether objects still in the
	 * buffer are written or dropped before truncation depends on the implementing class.
	 */
	public void truncateCache();

}
