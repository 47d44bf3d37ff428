/*
 * Shared constants. It holds image kind labels, the parent-type labels avwork, series and
 * contributor, and numeric table data-type codes spaced 100 apart. DB_GENRE and DB_CONTRIBUTOR
 * equal the first match codes of GenreTableBuilder and ContributorTableBuilder.
 */
package com.dalbevio.database.tablebuilders.gracenote;

public class GNConstants {
	public final static String IMAGE_TYPE_IMAGE = "image";
	public final static String IMAGE_TYPE_GALLERY = "gallery";
	
	public final static String PARENT_TYPE_AVWORK = "avwork";
	public final static String PARENT_TYPE_SERIES = "series";
	public final static String PARENT_TYPE_CONTRIBUTOR = "contributor";
	
	/**
	 * Genre Table Data Type
	 */
	public final static int DB_GENRE = 100;
	
	/**
	 * Production Table Data Type
	 */
	public final static int DB_PRODUCTION = 200;
	
	/**
	 * XID Table Data Type
	 */
	public final static int DB_XID = 300;
	
	/**
	 * Image Table Data Type
	 */
	public final static int DB_IMAGE = 400;

	/**
	 * Mediagraphy Table Data Type
	 */
	public final static int DB_MEDIAGRAPHY = 500;
	
	/**
	 * Contributor Table Data Type
	 */
	public final static int DB_CONTRIBUTOR = 600;
}
