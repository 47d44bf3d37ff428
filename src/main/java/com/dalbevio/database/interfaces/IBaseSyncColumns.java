/*
 * Column names for sync bookkeeping, which a table adds when its rows are kept in step with
 * another store. They record which application, account, machine and host touched a row, plus its
 * version and time, and a dirty flag (0 clean, 1 dirty) marking rows that still need syncing.
 */
package com.dalbevio.database.interfaces;

/**
 *
 * Inteface that defines the Sync columns
 *
 */
public interface IBaseSyncColumns {

	public static final String SYNC_APPLICATION = "_sync_application"; // Varies
	// Package
	// Name
	public static final String SYNC_ACCOUNT = "_sync_account"; // Contains
	// Account
	// Name
	public static final String SYNC_ID = "_sync_id"; // Contains Unique Machine
	// ID
	public static final String SYNC_TIME = "_sync_time";
	public static final String SYNC_VERSION = "_sync_version"; // Contains Table Version
	public static final String SYNC_HOST = "_sync_host"; // Contains IP Address or Initials
	public static final String SYNC_LOCAL_ID = "_sync_local_id";
	public static final String SYNC_DIRTY = "_sync_dirty"; // 0 = Clean - 1 = Dirty
	public static final String SYNC_MARK = "_sync_mark";
	public static final String SYNC_MODIFIED = "_sync_modified";

}
