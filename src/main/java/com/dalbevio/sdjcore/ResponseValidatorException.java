/*
 * Checked exception with an optional message or cause, so callers must catch or declare it.
 */
package com.dalbevio.sdjcore;

public class ResponseValidatorException extends Exception {

	public ResponseValidatorException() {
		super();
	}

	public ResponseValidatorException(String detailMessage) {
		super(detailMessage);
	}
	
	public ResponseValidatorException(Throwable cause) {
        super(cause);
    }

}
