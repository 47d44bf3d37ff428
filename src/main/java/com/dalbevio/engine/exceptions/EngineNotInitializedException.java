/*
 * A checked EngineException declared by toXmlString and toJsonString in the parsers, with empty,
 * message and cause constructors.
 */
package com.dalbevio.engine.exceptions;

public class EngineNotInitializedException extends EngineException {
	
	public EngineNotInitializedException() {
		super();
	}

	public EngineNotInitializedException(String message) {
		super(message);
	}

	public EngineNotInitializedException(Throwable cause) {
		super(cause);
	}
}
