package com.dalbevio.engine.exceptions;

/**
 * <p>
 *  Exception for Network is not connected.
 * @see EngineException
 */
public class NetworkNotConnectedException extends EngineException{

	/**
	 * The fixed ID 1 must stay the same for serialized copies to be read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Exception constructor
	 * <p>Default constructor
	 */
	 public NetworkNotConnectedException() {
		super();
	}
	/**
	 * Exception constructor
	 * <p>Constructor with error message
	 * 
	 * @param detailMessage
	 *            the string message
	 */
	 public NetworkNotConnectedException(String detailMessage) {
		super(detailMessage);
	}
	/**
	 * Exception constructor
	 * <p>Constructor with throwable cause
	 * 
	 * @param throwable
	 *            the exception cause
	 */
	 public NetworkNotConnectedException(Throwable throwable) {
		super(throwable);
	}

}
