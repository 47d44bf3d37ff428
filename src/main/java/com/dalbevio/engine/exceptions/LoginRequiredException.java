package com.dalbevio.engine.exceptions;

/**
 * User Login is Required
 * 
 * @see EngineException
 */
public class LoginRequiredException extends EngineException {

	/**
	 * Catching EngineException also catches this exception.
	 */
	private static final long serialVersionUID = -4314171790442389680L;

	/**
	 * Constructor with default parameters
	 */
	public LoginRequiredException() {
		super();
	}

	/**
	 * Constructor with error message
	 * 
	 * @param message
	 */
	public LoginRequiredException(String message) {
		super(message);
	}

	/**
	 * Constructor with throwable cause
	 * 
	 * @param cause
	 */
	public LoginRequiredException(Throwable cause) {
		super(cause);
	}

}
