/*
 * A checked EngineException for account registration errors, with empty, message and cause
 * constructors.
 */
package com.dalbevio.engine.exceptions;

public class AccountRegistrationException extends EngineException{
	private static final long serialVersionUID = 8832775788904227948L;

	public AccountRegistrationException(){
		super();
	}

	public AccountRegistrationException(String msg){
		super(msg);
	}

	public AccountRegistrationException(Throwable cause){
		super(cause);
	}

}
