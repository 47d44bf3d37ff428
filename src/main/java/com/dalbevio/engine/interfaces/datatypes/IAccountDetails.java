/*
 * Read-only account data: the holder's first and last name plus a boolean promo flag.
 */
package com.dalbevio.engine.interfaces.datatypes;

public interface IAccountDetails extends IBaseType {
	
	String getFirstName();

	String getLastName();
	
	boolean isSendPromo();


}
