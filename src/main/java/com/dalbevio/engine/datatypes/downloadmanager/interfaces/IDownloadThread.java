/*
 * Sets the contract every download thread meets. It holds string keys for the download manager's
 * settings, a floor on free card space, and an enum of reasons a download can fail. Its methods
 * let a caller find the queue item a thread is working on, ask whether the thread is alive,
 * stopped or holding its file lock, and end the thread.
 */
package com.dalbevio.engine.datatypes.downloadmanager.interfaces;

/*
 * this interface should be implemented by every download Thread
 */
public interface IDownloadThread {
	// DOWNLOAD MANAGER PROPERTIES
	final static String KEY_DM_BLA_WHEN_MAKE_RETRY = "DM_BLA_WHEN_MAKE_RETRY";
	final static String KEY_DM_CONNECTION_TIMEOUT_MILISECONDS = "DM_CONNECTION_TIMEOUT_MILISECONDS";
	final static String KEY_DM_NUMBER_OR_RETRYS = "DM_NUMBER_OR_RETRYS";
	final static String KEY_DM_MAX_SIMULTANOUS_DOWNLOADS = "DM_MAX_SIMULTANOUS_DOWNLOADS";
	
	final static String KEY_DM_AUTO_RESUME = "DM_AUTO_RESUME";
	final static String KEY_DM_STORAGE_FOLDER = "DM_STORAGE_FOLDER";
	final static String KEY_DM_DOWNLOAD_AGENT = "DM_DOWNLOAD_AGENT";
	final static String KEY_DM_ALLOWED_NETWORK_TYPES = "DM_ALLOWED_NETWORK_TYPES";
	final static String KEY_DM_NOTIFY_EVERY_N_BYTES = "DM_NOTIFY_EVERY_N_BYTES";
	final static String KEY_DM_NOTIFY_EVERY_N_MILISECONDS = "DM_NOTIFY_EVERY_N_MILISECONDS";
	final static String KEY_DM_LIMIT_DOWNLOAD_SPEED_BYTES = "DM_LIMIT_DOWNLOAD_SPEED_BYTES";
	
	final static String KEY_DM_CACHE_FILE_PATH = "DM_CACHE_FILE_PATH";
	final static String KEY_DM_INDEX_FILE_GETTER = "DM_INDEX_FILE_GETTER";

	/*
	 * for check of enough space on the SD card 50 * 1024 * 1024 => 50 MB
	 */
	final static long MINIMAL_AMOUNT_OF_SPACE_ON_SD_CARD = 50 * 1024 * 1024;

	/**
	 * no_error is the first constant, with ordinal 0; the other constants name the places where a
	 * download can fail, from connectivity to storage to HTTP reading.
	 */
	public enum downloadErrorReason {
		no_error, no_connection, connection_type_not_alowed_for_download, no_sdcard, cannot_create_file, invalid_downloading_range, http_get_exception, http_read_stream_exception, not_enough_space_on_sd_card

	}

	/**
	 * Works with IQueueItem.getDownloadThread, so a thread and its item can each reach the other.
	 */
	public IQueueItem getQueueItem();

	public boolean isAlive();
	
	public boolean isFileLocked();
	
	public boolean isStopped();

	public void killThread();

	public void terminateThread();

}
