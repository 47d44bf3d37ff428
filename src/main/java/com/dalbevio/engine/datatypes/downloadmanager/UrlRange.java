/*
 * Stores a URL with a start and an end byte offset as a Parcelable value. QueueItem keeps these in
 * a list and orders them through the getters. The fields are public and mutable, and the Parcel
 * constructor reads them back in the same order writeToParcel writes them.
 */
package com.dalbevio.engine.datatypes.downloadmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalbevio.engine.datatypes.downloadmanager.interfaces.IUrlRange;

public class UrlRange implements IUrlRange
{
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
    /**
     * Both constructors assign mFrom and mTo, so -1 remains only when a caller passes it or a
     * parcel carries it.
     */
    public long mFrom = -1;
    public long mTo = -1;

    /**
     * Reads the URL, then the start offset, then the end offset, mirroring writeToParcel; changing
     * the order in only one of the two methods swaps or corrupts the offsets.
     */
    public UrlRange(Parcel in)
    {
        this.mUrl = in.readString();
        this.mFrom = in.readLong();
        this.mTo = in.readLong();
    }

    public UrlRange(String url, long from, long to)
    {
        this.mUrl = url;
        this.mFrom = from;
        this.mTo = to;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.mUrl);
        dest.writeLong(this.mFrom);
        dest.writeLong(this.mTo);
    }

    @Override
    public String getUrl()
    {
        return this.mUrl;
    }

    @Override
    public long getFromBytes()
    {
        return this.mFrom;
    }

    @Override
    public long getToBytes()
    {
        return this.mTo;
    }
}
