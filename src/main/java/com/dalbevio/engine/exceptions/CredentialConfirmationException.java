/*
 * A checked EngineException that can carry one extra object of any type alongside the message or
 * cause.
 */
package com.dalbevio.engine.exceptions;

public class CredentialConfirmationException  extends EngineException{
	private static final long serialVersionUID = -7404356224421362072L;
	/**
	 * Set only through setExtra after construction; null until then.
	 */
	private Object mExtra;
	public CredentialConfirmationException(){
		super();
	}
	public CredentialConfirmationException(String msg){
		super(msg);
	}
	public CredentialConfirmationException(Throwable cause){
		super(cause);
	}
	public void setExtra(Object extra) {
		mExtra = extra;
	}
	public Object getExtra() {
		return mExtra;
	}
}
