package com.dalbevio.engine.datatypes.downloadmanager.interfaces;

import android.os.Parcelable;

import java.io.Serializable;

/*
 * use this class for splitting the downloads of the file through multiple
 * mirrors
 */
public interface IUrlRange extends Serializable, Parcelable {
	public long getFromBytes();

	public long getToBytes();

	public String getUrl();

}
