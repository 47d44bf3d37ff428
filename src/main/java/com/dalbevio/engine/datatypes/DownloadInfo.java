/*
 * Holds the total size of a download and the amount downloaded so far, both in bytes, and each
 * value is set and read on its own.
 */
package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.interfaces.datatypes.IMutableDownloadInfo;

public class DownloadInfo implements  IMutableDownloadInfo {
	private long mContentSize = 0;
	/**
	 * Starts at zero through Java's default for long, the same as the explicitly zeroed total.
	 */
	private long mContentDownloadedSizeInBytes;
	
	@Override
	public long getContentSizeinBytes() {
		return mContentSize;
	}
	@Override
	public long getContentDownloadedSizeinBytes() {
		return mContentDownloadedSizeInBytes;
	}
	@Override
	public void setContentSizeinBytes(long valueInBytes) {
		mContentSize=valueInBytes;	
	}
	@Override
	public void setContentDownloadedSizeinBytes(long valueInBytes) {
		mContentDownloadedSizeInBytes=valueInBytes;
	}
	
}
