/*
 * Holds the cache's authority and MIME type prefix together with integer codes, one for each
 * cached table. The codes are the table indices 1 to 35 multiplied by a common factor, so each
 * code is unique.
 */
package com.dalbevio.engine.utils;

public interface DataTableConstants {

	public static final String AUTHORITY = "com.dalbevio.cache";

	public static final String MIME_CONTENT_URI = "vnd.dalbevio.cache";

	public static interface IDataTablesMatch {
		/**
		 * Spacing the codes 1000 apart gives, for example, GROUPS = 11 * 1000 = 11000.
		 */
		static final int MULTIPLIER = 1000;

		static final int CACHE_MANAGER = 1 * MULTIPLIER;
		static final int CHANNEL_DEVICES = 2 * MULTIPLIER;
    	static final int CHANNELS	= 3 * MULTIPLIER;
    	static final int CREDIT_CARDS = 4 * MULTIPLIER;
    	static final int DEVICES = 5 * MULTIPLIER;
    	static final int FILE_ATTRIBUTES = 6 * MULTIPLIER;
    	static final int FILE_DEVICES = 7 * MULTIPLIER;
    	static final int GENRES = 8 * MULTIPLIER;
    	static final int GROUP_GROUPS = 9 * MULTIPLIER;
    	static final int GROUP_ITEMS = 10 * MULTIPLIER;
    	static final int GROUPS = 11 * MULTIPLIER;
    	static final int HELP_TEXT = 12 * MULTIPLIER;
    	static final int IMAGES = 13 * MULTIPLIER;
    	static final int ITEM_GENRES = 14 * MULTIPLIER;
    	static final int ITEM_ITEMS = 15 * MULTIPLIER;
    	static final int ITEM_LICENSE_FILES = 16 * MULTIPLIER;
    	static final int ITEM_LICENSES = 17 * MULTIPLIER;
    	static final int ITEM_PERSONS = 18 * MULTIPLIER;
    	static final int ITEMS = 19 * MULTIPLIER;
    	static final int LICENSE_ATTRIBUTES = 20 * MULTIPLIER;
    	static final int LICENSE_CHANNELS = 21 * MULTIPLIER;
    	static final int LICENSE_FILES = 22 * MULTIPLIER;
    	static final int LICENSES = 23 * MULTIPLIER;
    	static final int PAYMENT_OPTIONS = 24 * MULTIPLIER;
    	static final int PERSONS = 25 * MULTIPLIER;
    	static final int REMOTE_APPLICATION_SETTINGS = 26 * MULTIPLIER;
    	static final int SETTINGS = 27 * MULTIPLIER;
    	static final int USER_LICENSE_ITEMS = 28 * MULTIPLIER;
    	static final int USER_LICENSES = 29 * MULTIPLIER;
    	static final int FILES = 30 * MULTIPLIER;
    	static final int TRANSACTION = 31 * MULTIPLIER;
    	static final int DOWNLOADS = 32 * MULTIPLIER;
    	static final int ITEMS_ACCESSED = 33 * MULTIPLIER;
    	static final int CONTENT_PARTNER = 34 * MULTIPLIER;
    	/**
    	 * The codes currently run from 1000 to 35000, so a new table needs 36 * MULTIPLIER or
    	 * higher to stay distinct.
    	 */
    	static final int CONTENT_PARTNER_ENABLE = 35 * MULTIPLIER;
	}
}
