/*
 * Pairs a token string with an expiry value and an optional local deadline in wall-clock
 * milliseconds. Equality and ordering use only the string and expiryTime, while hasExpired decides
 * only on the local deadline; the scaled expiryTime check there affects logging alone.
 */
package com.dalbevio.engine;

import com.dalbevio.sdjcore.Log;

public class Token implements Comparable<Token>{
	protected long expiryTime;
	protected String tokenString;
	
	private	long	 localExpiryTime;
	

	/**
	 * expiryTime is multiplied by this before comparison with System.currentTimeMillis(); for
	 * example expiryTime 5 becomes 500000 ms.
	 */
	private int REMOTE_TIMEOUT_MULTIPLIER = 100000;
	
	public Token(String token, long trTime)	{
		tokenString = token;
		expiryTime = trTime;
	}
	
	public Token(String token, long expiry, long timeout)	{
		tokenString = token;
		// Stored as given, as an absolute deadline, unlike setLocalTimeOut, which adds the current
		// time.
		localExpiryTime = timeout;
		expiryTime = expiry;
	}
	
	public long getExpiryTime() {
		return expiryTime;
	}

	@Override
	public boolean equals(Object other)	{
		// Same reference gives true, a non-Token gives false, otherwise tokenString and expiryTime
		// decide; localExpiryTime is ignored.
		boolean ret = true;
		if (this!=other)
		{
			if (other instanceof Token)
			{
				Token rhs = (Token)other;
				ret = tokenString.equals(rhs.tokenString) && expiryTime == rhs.expiryTime; 
			}
			else
				return false;
		}
		return ret;
	}
	
	@Override
	public int compareTo(Token another) {
		// The difference is cast to int; for expiry 3000 against 1000 the result is 2000, so later
		// expiry sorts after.
		return	(int)(this.expiryTime - another.expiryTime);
		
	}
	


	public boolean hasExpired()
	{
		boolean ret = false;
		
		// Zero, as left by the two-argument constructor without setLocalTimeOut, means the token
		// never reports expiry.
		if (localExpiryTime > 0)
		{
			long now = System.currentTimeMillis();
			ret =  now > localExpiryTime;
			
			//-- to cater backend server time out 
			boolean retLongTimeOut = now > (expiryTime * REMOTE_TIMEOUT_MULTIPLIER);
			
			if (ret)
				Log.w("Token Manager","Token has expired remote expiry by " + ((now - localExpiryTime) / 1000) + " seconds");
			else if (retLongTimeOut)
				Log.w("Token Manager","Token has expired local expiry by " + ((now - (expiryTime * REMOTE_TIMEOUT_MULTIPLIER)) / 1000) + " seconds");
		}
		
		
		return ret;
	}
	
	public String getTokenString()	{
		return tokenString;
	}

	public void setLocalTimeOut(long timeoutValue) {
		// For timeoutValue 60000 at time T the deadline becomes T + 60000, after which hasExpired
		// returns true.
		this.localExpiryTime = System.currentTimeMillis()+timeoutValue;
	}
	
	public long getLocalTimeout()	{
		return localExpiryTime;
	}
}
