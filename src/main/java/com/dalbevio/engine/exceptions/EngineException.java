package com.dalbevio.engine.exceptions;

/**
 *<p>
 * The Base exception class.
 *
 * @see Exception
 */


public class EngineException extends Exception {

	/**
	 * Constructors are protected, so only subclasses can be thrown; catching this type catches
	 * every engine error.
	 */
	private static final long serialVersionUID = 6599135915240987179L;

	/**
	 * Default constructor for Engine Exception.
	 */
	protected EngineException() {
		super();
	}

	/**
	 * Constructor for EngineException.
	 * @param message
	 */
	protected EngineException(String message) {
		super(message);
	}

	/**
	 * Constructor for EngineException.
	 * @param cause
	 */
	protected EngineException(Throwable cause) {
		super(cause);
	}
}
