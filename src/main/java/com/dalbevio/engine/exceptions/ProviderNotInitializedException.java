package com.dalbevio.engine.exceptions;

/**
 * 
 * @see EngineException
 * 	<p>
 * 
 *      The exception thrown when provider is not initialized
 */
public class ProviderNotInitializedException extends EngineException {

	/**
	 * Constructor with default parameters
	 */
	public ProviderNotInitializedException() {
		// Declared alongside EngineNotInitializedException by toXmlString, so callers catch both.
		super();
	}

	/**
	 * Constructor with error message
	 * 
	 * @param message
	 */
	public ProviderNotInitializedException(String message) {
		super(message);
	}

	/**
	 * Constructor with throwable cause
	 * 
	 * @param cause
	 */
	public ProviderNotInitializedException(Throwable cause) {
		super(cause);
	}
}
