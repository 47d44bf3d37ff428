package com.dalbevio.engine.exceptions;

	/**
	 * different length of two strings
	 */

public class FuseLengthException extends EngineException {
	/**
	 * Carries the error raised when two strings differ in length.
	 */
	private static final long serialVersionUID = -3855736947438388464L;

	/**
	 * Exception constructor
	 * <p>Default constructor
	 */
	public FuseLengthException() {
		super();
	}

	/**
	 * Exception constructor
	 * <p>Constructor with error message
	 * 
	 * @param message Exception message
	 */
	public FuseLengthException(String message) {
		super(message);
	}

	/**
	 * Exception constructor
	 * <p>Constructor with throwable cause
	 * 
	 * @param cause Exception cause
	 */
	public FuseLengthException(Throwable cause) {
		super(cause);
	}
}
