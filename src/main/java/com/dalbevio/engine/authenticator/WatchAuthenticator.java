/*
 * Keeps one process-wide authenticator for a single account of a fixed type in Android's
 * AccountManager. The account's password holds the password hash. Its user data holds the auth
 * token, encrypted with a key from the telephony device id, plus the server and local timeouts as
 * decimal strings. On creation it reads these back into an in-memory Token and hash; addAccount
 * and setAccount write both the store and memory, resetAccount clears memory only, and
 * invalidateToken clears the stored token. The local timeout is refreshed from the
 * CREDENTIAL_EXPIRE_TIME setting each time a valid token is checked, which keeps the window
 * sliding.
 */
package com.dalbevio.engine.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalbevio.engine.Token;
import com.dalbevio.engine.exceptions.InvalidTokenException;
import com.dalbevio.engine.interfaces.IToken;
import com.dalbevio.engine.interfaces.authenticator.IWatchAuthenticator;
import com.dalbevio.gateway.configuration.Configuration;
import com.dalbevio.sdjcore.Log;
import com.dalbevio.sdjcore.MiscUtils;

public class WatchAuthenticator implements IWatchAuthenticator, IToken {
	private static final String TAG = "WatchAuthenticator";
	private static final boolean DEBUG_FLAG = false;
	private static final int LOCAL_TOKEN_EXPIRY_TIME = 1200000;//20 minutes
	
	/**
	 * Shared instance created lazily by getInstance; it keeps the Context of the first call for
	 * the life of the process.
	 */
	private static WatchAuthenticator self = null;
	private Context mContext;
	private AccountManager mAccountManager = null;
	/**
	 * Cached by getAccount on first lookup so later calls skip the AccountManager query.
	 */
	private Account mAccount = null;
	private String mPasswordHash = null;
	private Token mToken = null;

	/**
	 * Initializes the instance and loads the stored account, if any.
	 */
	private WatchAuthenticator(Context context){
		mContext = context;
		mAccountManager = AccountManager.get(mContext);
		loadAccount();
	}
	
	/**
	 * Synchronized so two threads cannot both build an instance; a different Context passed later
	 * is ignored.
	 */
	public static synchronized WatchAuthenticator getInstance(Context context){ 
		if(self == null){ 
			self = new WatchAuthenticator(context); 
		} 
		return self; 
    } 
	
	private void loadAccount(){
		Account account = getAccount();
		if(account == null){
			Log.d(this, "loadAccount() no account");
			return;
		}

		//authToken
		String token = descryptToken(getCipherKey(mContext) ,mAccountManager.getUserData(account, "auth_token"));
		if(token == null || token.isEmpty()){
			Log.w(this, "loadAccount() fail");
			return;
		}
				
		//passwordHash
		mPasswordHash = mAccountManager.getPassword(account);
		DebugLog("loadAccount(): mPasswordHash: "+mPasswordHash);		
		
		//serverTimeout
		long serverTimeout = 0;
		try {
			serverTimeout = Long.parseLong(mAccountManager.getUserData(account, "server_timeout"));
			DebugLog("loadAccount(): serverTimeout: "+serverTimeout);
		} catch (Exception e) {
			Log.d(this, e.getMessage(), e);
		}
		
		//localTimeout
		long localTimeout = 0;
		try {
			localTimeout = Long.parseLong(mAccountManager.getUserData(account, "local_timeout"));
			DebugLog("loadAccount(): localTimeout: "+localTimeout);
		} catch (Exception e) {
			Log.d(this, e.getMessage(), e);
		}
		
		// The three-argument constructor restores the saved local timeout, unlike addAccount and
		// setAccount which build a fresh Token.
		mToken = new Token(token, serverTimeout, localTimeout);
		Log.d(this, "loadAccount() success");
    }
	
	@Override
	public boolean addAccount(String userId, String authToken, long serverTimeout, String passwordHash){
		DebugLog("addAccount(): userId: "+userId);
		DebugLog("addAccount(): authToken: "+authToken);
		DebugLog("addAccount(): serverTimeout: "+serverTimeout);
		DebugLog("addAccount(): passwordHash: "+passwordHash);		
		
		Account account = new Account(userId, "com.dalbevio.watch.auth");
		String encrypt_token = encryptToken(getCipherKey(mContext) ,authToken);
		// Encryption runs before the account is created, so an empty token or a failed encryption
		// creates no account; addAccountExplicitly returns false if the account already exists,
		// and then nothing changes.
		if(encrypt_token != null && mAccountManager.addAccountExplicitly(account, passwordHash, null)){
			saveAuthToken(account, encrypt_token);
			saveServerTimeout(account, serverTimeout);	
			mToken = new Token(authToken, serverTimeout);
			mPasswordHash = passwordHash;
			// Must follow the mToken assignment, because resetLocalTokenTimeout does nothing while
			// mToken is null.
			resetLocalTokenTimeout();
			
			Log.d(this, "addAccount() success");
			return true;
		}
		Log.w(this, "addAccount() fail");
		return false;
	}
	
	@Override
	public void setAccount(String authToken, long serverTimeout, String passwordHash){
		DebugLog("setAccount(): authToken: "+authToken);
		DebugLog("setAccount(): serverTimeout: "+serverTimeout);
		DebugLog("setAccount(): passwordHash: "+passwordHash);
		
		Account account = getAccount();
		String encrypt_token = encryptToken(getCipherKey(mContext) ,authToken);
		// Updates an existing account only; with no account or a failed encryption nothing is
		// written and memory is left as it was.
		if(account != null && encrypt_token != null){
			saveAuthToken(account, encrypt_token);
			saveServerTimeout(account, serverTimeout);
			savePasswordHash(account, passwordHash);
			mToken = new Token(authToken, serverTimeout);
			mPasswordHash = passwordHash;
			Log.d(this, "setAccount() success");
		}else{
			Log.w(this, "setAccount() fail");
		}
	}
	
	@Override
	public void resetAccount(){	
		// Stored data is untouched; the next getAccount call queries AccountManager again and
		// finds the same account.
		mAccount = null;
		mPasswordHash = null;
		mToken = null;
	}
	
	private long getCredentialExpireTime(){
		long expireTime = 0;
		try {
			// A missing or non-numeric setting yields 0.
			expireTime = Long.parseLong(Configuration.getConfiguration(mContext).getSettingValue("CREDENTIAL_EXPIRE_TIME"));
		} catch (Exception e) {
			Log.d(this, e.getMessage());
		}
		
		return expireTime;
	}	
	
	@Override
	public final void resetLocalTokenTimeout() {
		if(mToken != null ){
			mToken.setLocalTimeOut(getCredentialExpireTime());
			// Persisted so loadAccount can restore the timeout after a restart; saveLocalTimeout
			// skips the write when no account exists.
			saveLocalTimeout(getAccount() ,mToken.getLocalTimeout());
		}
	}
	
	@Override
	public boolean isInTransactionalWindow(){
		// Expects a token to be present, see isTokenPresent. A still-valid token has its local
		// timeout pushed forward before the second check, so each successful call extends the
		// window; an expired token is left as is and reported false.
		if(!mToken.hasExpired()){
			resetLocalTokenTimeout();
		}
		return !mToken.hasExpired();
	}
	
	@Override
	public boolean isTokenPresent() {
		return mToken != null;
	}
	
	// Returns the account name used as the identifier
	@Override
	public String getIdentifierValue() {
		Account account = getAccount();
		return account != null ? account.name : null;
	}
	
	@Override
	public String getTokenValue() {
		String tokenValue = null;
		// Null means no token at all, while an empty string means a token whose string is null, so
		// callers can tell the two apart.
		if (mToken == null) {
			return tokenValue;
		}else {
			tokenValue = mToken.getTokenString();
			DebugLog("getTokenValue(): tokenValue: "+tokenValue);
			return tokenValue == null ? "" : tokenValue;
		}
	}
	
	@Override
	public void invalidateToken() {
		Log.w(TAG, "Invalidate token");
		// Writing null user data makes the next loadAccount find no token, since descryptToken
		// returns null for it; the account and password hash remain.
		saveAuthToken(getAccount(), null);
		mToken = null;
	}

	@Override
	public boolean checkPasswordHash(String passwordHash) {
		// False whenever no hash is loaded, even if the argument is also null.
		return ( mPasswordHash != null && mPasswordHash.equals( passwordHash ) );
	}
	
	/**
	 * Hashes a password string with MD5
	 */
	public static String toHashPassword(String password) {
		return MiscUtils.getMd5Hash(password);
	}
	
	private void savePasswordHash(Account account, String password){
		if(account != null){
			mAccountManager.setPassword(account, password);
		}
	}
	
	private void saveAuthToken(Account account, String token) {
		if(account != null){
			mAccountManager.setUserData(account, "auth_token", token);
		}
	}
	
	private void saveServerTimeout(Account account, long value) {
		if(account != null){
			mAccountManager.setUserData(account, "server_timeout", Long.toString(value));
		}	
	}
	
	private void saveLocalTimeout(Account account, long value) {
		if(account != null){
			mAccountManager.setUserData(account, "local_timeout", Long.toString(value));
		}	
	}
	
	private Account getAccount(){
		if(mAccount == null){
			// Only the first account of the type is used; when none exists nothing is cached, so
			// every later call queries again.
			Account[] accounts = mAccountManager.getAccountsByType("com.dalbevio.watch.auth");
			if(accounts != null && accounts.length > 0){
    			mAccount = accounts[0];
			}else{
				Log.d(this, "No account");
				return null;
			}
		}
		
		return mAccount;
	}
	
	private static String descryptToken(String cipherKey, String encrypt_token){
		String token = null;
		// Null or empty input, a null key or a decryption failure all yield null, which callers
		// treat as no token.
		if(encrypt_token != null && !encrypt_token.isEmpty() && cipherKey != null){
			try {
				token = com.dalbevio.engine.utils.MiscUtils.decryptString(cipherKey ,encrypt_token);
				DebugLog("descryptToken(): decryptedToken: "+token);
			}
			catch (InvalidTokenException e) {
				Log.w(TAG, "decryptedToken fail", e);
			}
		}
		return token;
	}
	
	private static String encryptToken(String cipherKey, String token){
		String encrypt_token = null;
		// A null or empty token returns null without trying, which makes addAccount and setAccount
		// report failure.
		if(token != null && !token.isEmpty() && cipherKey != null){
			try {
				encrypt_token = com.dalbevio.engine.utils.MiscUtils.encryptString(cipherKey ,token);
				DebugLog("encryptToken(): encryptedToken: "+encrypt_token);
			}
			catch (InvalidTokenException e) {
				Log.w(TAG, "encryptToken fail", e);
			}
		}
		return encrypt_token;
	}
	
	//The telephony device id is used as the cipher key
	private static String getCipherKey(Context context){
		 TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		 String telephony_deviceId = mTelephonyMgr.getDeviceId();
		 Log.d(TAG, "Telephony DeviceId: "+com.dalbevio.engine.utils.MiscUtils.debugFlagMsgFilter(telephony_deviceId));
		 // When the device id is null, the literal text "null" becomes the key, so encryption and
		 // decryption still agree across calls.
		 return telephony_deviceId == null ? "null" : telephony_deviceId;
	}
	
	private static void DebugLog(String msg){
		// DEBUG_FLAG is a compile-time false, so these messages, which include token and hash
		// values, are never written.
		if(DEBUG_FLAG){
			android.util.Log.i(TAG, msg);
		}
	}
}
