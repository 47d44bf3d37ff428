/*
 * Mutable holder for the item being played. It keeps the file path, title, account, licence and
 * item ids, duration, OPL value, and two flags about preparing and starting playback. Accessors
 * just read or write a field, and clear() puts the values back to their defaults so the object can
 * be reused.
 */
package com.dalbevio.watch.player;

public class PlayerData {
	private String mUserAccount;
	
	private String mFilename;
	private String mTitle = null;
	/**
	 * -1 means the duration is not yet known. Both the initialiser and clear() use this value.
	 */
	private int mDuration = -1;
	/**
	 * Starts at -1 and goes back to -1 on clear(). Utils.checkOPL treats any value other than 301
	 * as allowed.
	 */
	private long mOPL = -1;
	private int mUserLicenseId;
	private int mItemID;
	
	private boolean mPlayAfterPrepared = false;
	private boolean mDoPreparedWhenClickPlayBtn = false;
	
	String str = null;

	public void init() {
		
	}
	public String getFilename() {
		return mFilename;
	}
	
	public void setFilename(String fileName) {
		mFilename = fileName;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public int getUserLicenseId() {
		return mUserLicenseId;
	}
	
	public void setUserLicenseId(int licenseId) {
		mUserLicenseId = licenseId;
	}
	
	public int getItemId() {
		return mItemID;
	}
	
	public void setItemId(int itemID) {
		mItemID = itemID;
	}
	
	public String getUserAccount() {
		return mUserAccount;
	}

	public void setUserAccount(String account) {
		mUserAccount = account;
	}
	
	public boolean getPlayAfterPrepared() {
		return mPlayAfterPrepared;
	}
	
	public void setPlayAfterPrepared(boolean isPlay) {
		mPlayAfterPrepared = isPlay;
	}
	
	public boolean getDoPreparedWhenClickPlayBtn() {
		return mDoPreparedWhenClickPlayBtn;
	}
	
	public void setDoPreparedWhenClickPlayBtn(boolean isReadySet) {
		mDoPreparedWhenClickPlayBtn = isReadySet;
	}
	
	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}
	
	public long getOplValue() {
		return mOPL;
	}
	
	public void setOplValue(long opl) {
		mOPL = opl;
	}
	
	/**
	 * Ids go back to 0 and strings to null, matching the Java defaults. Duration and OPL go back
	 * to -1, not 0, to keep their "unknown" marker.
	 */
	public void clear() {
		mFilename = null;
		mUserLicenseId = 0;
		mItemID = 0;
		mTitle = null;
		mUserAccount = null;

		mDoPreparedWhenClickPlayBtn = false;
		mPlayAfterPrepared = false;
		mDuration = -1;
		mOPL = -1;
	}
}
