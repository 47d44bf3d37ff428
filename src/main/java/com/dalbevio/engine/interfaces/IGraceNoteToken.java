/*
 * A token that also exposes a client ID and a user ID.
 */
package com.dalbevio.engine.interfaces;

public interface IGraceNoteToken extends IToken {
	
	public String getClientId();

	public String getUserId();

}
