/*
 * Unchecked exception sharing its simple name with java.net.SocketTimeoutException, so the import
 * decides which one a catch clause matches.
 */
package com.dalbevio.sdjcore;

public class SocketTimeoutException extends RuntimeException {

	private static final long serialVersionUID = -8723262668431893777L;

	public SocketTimeoutException() {
		super();
	}

	public SocketTimeoutException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SocketTimeoutException(String detailMessage) {
		super(detailMessage);
	}

	public SocketTimeoutException(Throwable throwable) {
		super(throwable);
	}

}
