package com.dalbevio.engine.exceptions;

public class InvalidPasswordException  extends EngineException{
	
	/**
	 * Changing this ID breaks deserializing older instances.
	 */
	private static final long serialVersionUID = -3573568119833937154L;
	/**
	 *  Constructor with default parameters
	 */
	public InvalidPasswordException(){
		super();
	}
	/**
	 *  	Constructor with error message
	 * @param message
	 */
	public InvalidPasswordException(String message){
		super(message);
	}

	/**
	 * 	 Constructor with throwable cause
	 * @param cause
	 */
	public InvalidPasswordException(Throwable cause){
		super(cause);
	}
}
