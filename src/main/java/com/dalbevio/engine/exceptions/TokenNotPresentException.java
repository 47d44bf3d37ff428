/*
 * A checked EngineException that can carry one extra object of any type alongside the message or
 * cause.
 */
package com.dalbevio.engine.exceptions;

public class TokenNotPresentException      extends EngineException{
	private static final long serialVersionUID = -6189731853542904368L;
	/**
	 * Set only through setExtra after construction; null until then.
	 */
	private Object mExtra;
	public TokenNotPresentException(){
		super();
	}
	public TokenNotPresentException(String msg){
		super(msg);
	}
	public TokenNotPresentException(Throwable cause){
		super(cause);
	}
	public void setExtra(Object extra) {
		mExtra = extra;
	}
	public Object getExtra() {
		return mExtra;
	}


}
