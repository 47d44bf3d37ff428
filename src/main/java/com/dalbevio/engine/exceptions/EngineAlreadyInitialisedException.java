package com.dalbevio.engine.exceptions;

/**
 * @see EngineException
 * <p>
 * The exception is thrown if the object is already initialized.
 */
public class EngineAlreadyInitialisedException extends EngineException {

	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 8445489986797745250L;

	/**
	 * Constructor
	 */
	public EngineAlreadyInitialisedException() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 */
	public EngineAlreadyInitialisedException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 * 
	 * @param throwable
	 */
	public EngineAlreadyInitialisedException(Throwable throwable) {
		super(throwable);
	}
}
