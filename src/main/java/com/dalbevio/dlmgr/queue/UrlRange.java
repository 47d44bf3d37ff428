/*
 * Serializable and Parcelable value that pairs one URL with from and to values; QueueItem sorts
 * lists of these by mFrom.
 */
package com.dalbevio.dlmgr.queue;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UrlRange implements Serializable, Parcelable {

	private static final long serialVersionUID = -2120056872927650959L;

	public static final Parcelable.Creator<UrlRange> CREATOR = new Parcelable.Creator<UrlRange>()
	{
		public UrlRange createFromParcel(Parcel in) 
		{
			return new UrlRange(in);
		}

		public UrlRange[] newArray(int size) 
		{
            return new UrlRange[size];
		}
	};

	public String mUrl = null;
	public long mFrom = -1;
	public long mTo = -1;
	
	/**
	 * Reads the fields in the order writeToParcel writes them: URL, from, to.
	 */
	public UrlRange(Parcel in)
	{
		mUrl = in.readString();
		mFrom = in.readLong();
		mTo = in.readLong();
	}
	
	public UrlRange(String url, long from, long to)
	{
		mUrl = url;
		mFrom = from;
		mTo = to;
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUrl);
		dest.writeLong(mFrom);
		dest.writeLong(mTo);
	}

}
