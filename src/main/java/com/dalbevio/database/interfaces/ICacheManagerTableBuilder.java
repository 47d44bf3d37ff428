/*
 * Column names for the cache manager master table, with one row per cached object type. Each row
 * names the table the type is stored in, that table's version, its record limit and default
 * lifespan, and whether it has a deleted table. It also holds the last and next trim times that
 * drive automatic trimming.
 */
package com.dalbevio.database.interfaces;

/**
 * 
 * Inteface that can be used to track data that is being cached.
 * Its useful when you need to determine if a record has been cached. 
 * Another scenario would is for the automated trimming. 
 * 
 *
 */
public interface ICacheManagerTableBuilder extends IBaseColumns {

	public static final String OBJECTTYPE = "objectType";
	public static final String TABLENAME = "tableName";
	public static final String TABLEVERSION = "tableVersion";
	public static final String MAXRECORDS = "maxRecords";
	public static final String DEFAULT_LIFESPAN = "defaultLifeSpan";
	public static final String HASDELETEDTABLE = "hasDeletedTable";	
	/**
	 * The constant names say FLUSH, but the stored columns are lastTrim and nextTrim. Queries must
	 * use the constants, not the column text.
	 */
	public static final String LASTFLUSH = "lastTrim";
	public static final String NEXTFLUSH = "nextTrim";

}
