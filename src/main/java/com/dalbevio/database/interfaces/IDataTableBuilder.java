package com.dalbevio.database.interfaces;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 *
 * Interface for DataTableBuiler subclasses 
 *
 */
public interface IDataTableBuilder {

	/**
	 * Supports creating of tables in a database
	 * 
	 * @param db SQLiteDatabase target
	 * @return True if supported otherwise false
	 */
	public boolean createTables(SQLiteDatabase db);

	/**
	 * Supports dropping of tables in a database
	 * 
	 * @param db SQLiteDatabase target
	 * @return True if supported otherwise false
	 */
	public boolean dropTables(SQLiteDatabase db);
	
	/**
	 * Supports loading default in a database
	 *  
	 * @param db SQLiteDatabase target
	 * @return True if supported otherwise false
	 */
	public boolean preLoadDefaults(SQLiteDatabase db);
	
	/**
	 * Supports Truncating Tables
	 *  
	 * @param db SQLiteDatabase target
	 * @return True if supported otherwise false
	 */
	public boolean truncateTable(SQLiteDatabase db);
	
	/**
	 * Supports Purging Tables details
	 *  
	 * @param db SQLiteDatabase target
	 * @return True if supported otherwise false
	 */
	public boolean purgeDetails(SQLiteDatabase db);
	
	/**
	 * Creates the indexes in the database bout not the tables.
	 * 
	 * @param db SQLiteDatabase target
	 */
	public void createIndexes(SQLiteDatabase db);
	
	/**
	 * Upgrades the indexes in the database bout not the tables.
	 * 
	 * @param db SQLiteDatabase target
	 */
	public void upgradeIndexes(SQLiteDatabase db, final int fromVersion, final int toVersion);
	
	/**
	 * Creates the views in the database bout not the tables.
	 * 
	 * @param db SQLiteDatabase target
	 */
	public void createViews(SQLiteDatabase db);
	
	/**
	 * Updated the views in the database bout not the tables.
	 * 
	 * @param db SQLiteDatabase target
	 */
	public void upgradeViews(SQLiteDatabase db, final int fromVersion, final int toVersion);
	
	/**
	 * Create the view triggers in the database bout not the tables.
	 * 
	 * @param db SQLiteDatabase target
	 */
	public void createTiggers(SQLiteDatabase db);
	
	/**
	 * Upgrades the view triggers in the database bout not the tables.
	 * 
	 * @param db SQLiteDatabase target
	 */
	public void upgradeTiggers(SQLiteDatabase db, final int fromVersion, final int toVersion);
	
	/**
	 * Create the view triggers in the database bout not the tables.
	 * 
	 * @param db SQLiteDatabase target
	 */
	public void createViewTriggers(SQLiteDatabase db);
	
	/**
	 * Updated the view triggers in the database bout not the tables..
	 * 
	 * @param db SQLiteDatabase target
	 */
	public void upgradeViewTriggers(SQLiteDatabase db, final int fromVersion, final int toVersion);
	
	/**
	 * Returns the table name 
	 * @return String table name
	 */
	public String getTableName();
	
	/**
	 * Returns the table version name 
	 * @return int table version name
	 */
	public int getTableVersion();
	
	/**
	 * Returns a boolean indicting if the table can support the match type. 
	 * @param matchType the value of the int type
	 * @return Boolean support the match type of not
	 */
	public boolean supportsMatch(final int matchType);
	
	/**
	 * Returns the MIME Type of passes in the token value 
	 * @param matchType the value of the int type
	 * @return String The MIME Type
	 */
	public String getType(final int matchType);

	/**
	 * Inserts values to a SQLite Database
	 * 
	 * @param db SQLiteDatabase instance
	 * @param matchType the value of the int type
	 * @param requestUri the content Uri
	 * @param initialValues New Row Values stored as a ContentValue map
	 * @return Uri
	 * @throws SQLException
	 */
	public Uri insert(final SQLiteDatabase db, final int matchType, final Uri requestUri, final ContentValues initialValues)
			throws SQLException;

	/**
	 * Query SQlite Database
	 * 
	 * @param db SQLiteDatabase instance
	 * @param matchType the value of the int type
	 * @param context Context instance
	 * @param requestUri the content Uri
	 * @param projection Columns to be displayed
	 * @param selection Where Statement
	 * @param selectionArgs Params passed into where statement
	 * @param sortOrder Sort order used
	 * @return Cursor
	 */
	public Cursor query(final SQLiteDatabase db, final int matchType, final Context context, final Uri requestUri,
			final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder);

	/**
	 * Delete Rows from SQlite Database
	 * 
	 * @param db SQLiteDatabase instance
	 * @param matchType the value of the int type
	 * @param requestUri the content Uri
	 * @param where where the Where Statement
	 * @param whereArgs Params passed into where statement
	 * @return int The number of rows deleted
	 * @throws SQLException
	 */
	public int delete(final SQLiteDatabase db, final int matchType, final Uri requestUri, final String where,
			final String[] whereArgs) throws SQLException;

	/**
	 * Update Rows from SQlite Database
	 *  
	 * @param db SQLiteDatabase instance
	 * @param matchType the value of the int type
	 * @param requestUri the content Uri
	 * @param values the ContentValues
	 * @param where Where Statement
	 * @param whereArgs Params passed into where statement
	 * @return int the number of affected records
	 */
	public int update(final SQLiteDatabase db, final int matchType, final Uri requestUri, final ContentValues values,
			final String where, final String[] whereArgs);
	
	/**
	 * Strategy to add the CRUDs to a content UriMatcher Object
	 * 
	 * @param uriMatcher UriMatcher reference
	 */
	public void addMatcherUri(final UriMatcher uriMatcher);
	
	/**
	 * Returns whether or not the table is being collected by the engine.
	 * 
	 * @return boolean if collected to database cache
	 */
	public boolean isCollectorEnabled();
	
	/**
	 * Returns whether or not the table needs to be created in the database.
	 * 
	 * @return Boolean 
	 */
	public Boolean createRequired();

	/**
	 * Returns the name the table is renamed to while an upgrade drops it.
	 * @return String table name
	 */
	public String getDeletedTableName();

	/**
	 * Drops the tables an upgrade from oldVersion to newVersion replaces.
	 *
	 * @param db SQLiteDatabase target
	 * @return True if supported otherwise false
	 */
	public boolean upgradeDropTables(SQLiteDatabase db, int oldVersion, int newVersion);
}
