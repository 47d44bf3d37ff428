package com.dalbevio.engine.exceptions;

/**
 * @see CacheException
 * <p>
 *  The CacheNotInitializedException thrown in case of Cache is not Initialized.
 */
public class CacheNotInitializedException  extends CacheException {

	/**
	 * Constructor for CacheNotInitializedException.
	 * 
	 * @param message
	 */
	public CacheNotInitializedException(String message) {
		// Cache errors raised before setup; catching CacheException also catches this one.
		super(message);
	}
}
