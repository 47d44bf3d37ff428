package com.dalbevio.engine.exceptions;

/**
 * 
 * @see EngineNotInitializedException
 * <p>
 *
 * The exception thrown when configuration is not initialized
 */
public class ConfigurationNotInitialized extends EngineNotInitializedException {

	/**
	 * Constructor with default parameters
	 */
	public ConfigurationNotInitialized() {
		// Extends EngineNotInitializedException, so handlers of that type also catch missing
		// configuration.
		super();
	}

	/**
	 * Constructor with error message
	 * 
	 * @param message
	 */
	public ConfigurationNotInitialized(String message) {
		super(message);
	}

	/**
	 * Constructor with throwable cause
	 * 
	 * @param cause
	 */
	public ConfigurationNotInitialized(Throwable cause) {
		super(cause);
	}
}
