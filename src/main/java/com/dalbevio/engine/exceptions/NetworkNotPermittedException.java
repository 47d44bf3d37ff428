package com.dalbevio.engine.exceptions;

/**
 * <p>
 *  Exception for Network is not Permitted.
 * @see EngineException
 */
public class NetworkNotPermittedException extends EngineException{

	/**
	 * The fixed ID 1 must stay the same for serialized copies to be read back.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Exception constructor
	 * <p>Default constructor
	 */
	 public NetworkNotPermittedException() {
		super();
	}
	/**
	 * Exception constructor
	 * <p>Constructor with error message
	 * 
	 * @param detailMessage
	 *            the string message
	 */
	 public NetworkNotPermittedException(String detailMessage) {
		super(detailMessage);
	}
	/**
	 * Exception constructor
	 * <p>Constructor with throwable cause
	 * 
	 * @param throwable
	 *            the exception cause
	 */
	 public NetworkNotPermittedException(Throwable throwable) {
		super(throwable);
	}

}
