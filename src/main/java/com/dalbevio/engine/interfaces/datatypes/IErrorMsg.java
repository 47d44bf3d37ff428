/*
 * Server reply status: a success flag, a code from a fixed enum and error text.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IErrorMsg extends IBaseType {

	static enum XmlElementName {
		ack, ok, errorCode, errorString
	}

	/**
	 * The fixed set of reply codes that getCode can return.
	 */
	static enum ErrorCode {
		ok, invalid_login, invalid_token, no_account, general, no_content, failed, TokenExpired
	}

	boolean isSuccess();

	ErrorCode getCode();

	String getErrorText();
}
