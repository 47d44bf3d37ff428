package com.dalbevio.engine.exceptions;

public class InvalidTokenException  extends EngineException{
	/**
	 * Keep this ID stable so serialized forms stay readable.
	 */
	private static final long serialVersionUID = 973875650785169184L;
	/**
	 *  Constructor with default parameters
	 */
	public InvalidTokenException(){
		super();		
	}
	/**
	 *  	Constructor with error message
	 * @param message
	 */
	public InvalidTokenException(String message){
		super(message);
	}
	/**
	 * 	 Constructor with throwable cause
	 * @param cause
	 */
	public InvalidTokenException(Throwable cause){
		super(cause);
	}

}
