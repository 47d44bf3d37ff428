package com.dalbevio.engine.exceptions;

/**
 * @see EngineException
 * 		<p>
 * 
 *      The Cache Exception used for any kind of Error related to Cache.
 * 
 */
public class CacheException extends EngineException {

	/**
	 * Constructor for the CacheException
	 * 
	 * @param message
	 */
	public CacheException(String message) {
		// Only a message constructor exists, so every cache error must carry text.
		super(message);

	}
}
