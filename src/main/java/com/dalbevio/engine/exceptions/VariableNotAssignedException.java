package com.dalbevio.engine.exceptions;

/**
 * @see EngineException
 * <p>
 * The Variable Not Assigned Exception thrown when the variable is not assigned.
 */
public class VariableNotAssignedException extends EngineException{

	/**
	 * Keep this ID stable so serialized forms stay compatible.
	 */
	private static final long serialVersionUID = -9180366556602001041L;

	/**
	 * Constructor
	 */
	public VariableNotAssignedException() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 */
	public VariableNotAssignedException(String message) {
		super(message);
	}

	/**
	 * 
	 * @param cause
	 */
	public VariableNotAssignedException(Throwable cause) {
		super(cause);
	}

}
