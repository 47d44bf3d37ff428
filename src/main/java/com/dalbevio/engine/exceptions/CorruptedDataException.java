/*
 * A checked EngineException for corrupted data, with empty, message and cause constructors.
 */
package com.dalbevio.engine.exceptions;

public class CorruptedDataException extends EngineException {

	public CorruptedDataException() {
		super();
	}

	public CorruptedDataException(String msg) {
		super(msg);
	}

	public CorruptedDataException(Throwable cause) {
		super(cause);
	}
}
