/*
 * Wraps an authentication token value and its identifier. Callers can check whether it is present,
 * invalidate it, or test for a transactional window.
 */
package com.dalbevio.engine.interfaces;

import com.dalbevio.engine.exceptions.CredentialConfirmationException;
import com.dalbevio.engine.exceptions.TokenNotPresentException;

public interface IToken
{
	/**
	 * Callers must handle both a false result and a thrown TokenNotPresentException.
	 */
	public boolean isTokenPresent()  throws TokenNotPresentException;
	
	public void invalidateToken();
	
	public String getTokenValue();
	
	public String getIdentifierValue();

	public boolean isInTransactionalWindow() throws CredentialConfirmationException;

}
