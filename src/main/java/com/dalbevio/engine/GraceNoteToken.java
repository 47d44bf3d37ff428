/*
 * Holds a client id and user id and renders them as an AUTH element; invalidateToken clears both,
 * after which isTokenPresent returns false.
 */
package com.dalbevio.engine;

import com.dalbevio.engine.interfaces.IGraceNoteToken;

public class GraceNoteToken implements IGraceNoteToken{


	private String mClientId = null;
	private String mUserId = null;
	
	public GraceNoteToken(String clientId, String userId) {
		mClientId = clientId;
		mUserId = userId;
	}

	@Override
	public String getTokenValue() {
		// For clientId "a" and userId "b" this yields
		// <AUTH><CLIENT>a</CLIENT><USER>b</USER></AUTH>; a null id is written as the text "null".
		return String.format("<AUTH><CLIENT>%s</CLIENT><USER>%s</USER></AUTH>",
				mClientId, mUserId);
	}

	@Override
	public boolean isInTransactionalWindow() {
		return false;
	}

	@Override
	public boolean isTokenPresent() {
		return mClientId != null && mUserId != null;
	}

	@Override
	public void invalidateToken() {
		mClientId = null;
		mUserId = null;
	}

	@Override
	public String getClientId() {
		return mClientId;
	}

	@Override
	public String getUserId() {
		return mUserId;
	}

	@Override
	public String getIdentifierValue() {
		return getUserId();
	}


}
