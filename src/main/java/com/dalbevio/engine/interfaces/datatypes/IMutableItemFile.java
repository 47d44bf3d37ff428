/*
 * Writable file: id, size, device id and MD5 can be set, and the device set can be read.
 */
package com.dalbevio.engine.interfaces.datatypes;

import java.util.HashSet;

public interface IMutableItemFile extends IItemFile {

	public void setId(int id);

	public void setFileSize(long fileSize);

	public void setDeviceId(int deviceId);

	public void setMD5(String md5);

	/**
	 * A set of Integer device ids, so the same id can appear only once.
	 */
	public HashSet<Integer> getDeviceList();

}
