/*
 * Base class for table builders. Each subclass supplies a table name, create and drop logic and
 * its URI registration, while most other schema hooks default to doing nothing or returning false.
 * The constructor keeps the context, registers this object as a listener on the default shared
 * preferences, and then calls addMatcherUri with the given matcher. Upgrades drop both the main
 * table and its companion "_deleted" table, and truncation deletes rows but keeps the table.
 */
package com.dalbevio.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.dalbevio.database.interfaces.IDataTableBuilder;

public abstract class DataTableBuilder implements IDataTableBuilder, SharedPreferences.OnSharedPreferenceChangeListener
{
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#addMatcherUri(android.content.UriMatcher)
	 */
	@Override
	public abstract void addMatcherUri(UriMatcher uriMatcher);
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#createIndexes(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void createIndexes(SQLiteDatabase db){}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#createRequired()
	 */
	@Override
	public Boolean createRequired(){return null;}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#createTables(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public abstract boolean createTables(SQLiteDatabase db);
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#createTiggers(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void createTiggers(SQLiteDatabase db){}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#createViewTriggers(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void createViewTriggers(SQLiteDatabase db){}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#createViews(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void createViews(SQLiteDatabase db){}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#dropTables(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public abstract boolean dropTables(SQLiteDatabase db);
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#getDeletedTableName()
	 */
	@Override
	public String getDeletedTableName()
	{
		// The companion name is the table name with a fixed prefix, so a table named "genres"
		// gives "_deletedgenres"; upgradeDropTables drops both names.
		return "_deleted" + this.getTableName();
	}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#getTableName()
	 */
	@Override
	public abstract String getTableName();
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#isCollectorEnabled()
	 */
	@Override
	public boolean isCollectorEnabled(){return false;}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#preLoadDefaults(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public boolean preLoadDefaults(SQLiteDatabase db){return false;}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#purgeDetails(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public boolean purgeDetails(SQLiteDatabase db){return false;}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#truncateTable(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public boolean truncateTable(SQLiteDatabase db)
	{
		// A null database is skipped without error, and the method still returns true in that
		// case.
		if (db != null)
		{
			// A null where clause deletes every row, but the table and its schema stay in place.
			db.delete(this.getTableName(), null, null);
		}
		return true;
	}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#upgradeDropTables(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public boolean upgradeDropTables(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The database must be non-null here. IF EXISTS lets a first upgrade run even when either
		// table was never created.
		db.execSQL(" DROP TABLE IF EXISTS " + getTableName() + ";");
		db.execSQL(" DROP TABLE IF EXISTS " + getDeletedTableName() + ";");
		// The result is false whatever the drops did, so a caller cannot use it to tell success.
		return false;
	}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#upgradeIndexes(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void upgradeIndexes(SQLiteDatabase db, int oldVersion, int newVersion){}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#upgradeTiggers(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void upgradeTiggers(SQLiteDatabase db, int oldVersion, int newVersion){}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#upgradeViewTriggers(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void upgradeViewTriggers(SQLiteDatabase db, int oldVersion, int newVersion){}
	/* (non-Javadoc)
	 * @see com.dalbevio.database.interfaces.IDataTableBuilder#upgradeViews(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void upgradeViews(SQLiteDatabase db, int oldVersion, int newVersion){}
	
	/**
	 * Both fields stay null when the constructor receives a null context, so subclass code that
	 * uses them must check first.
	 */
	protected SharedPreferences mSharedPreferences = null;
	protected Context mContext = null;
	
	public DataTableBuilder(UriMatcher uriMatcher, Context context)
	{
		if (context != null)
		{
			this.mContext = context;
			
			// The listener is registered on the app-wide default preferences, so every preference
			// change calls onSharedPreferenceChanged on this builder.
			this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
			this.mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
		}
		if (uriMatcher != null)
		{
			// The abstract addMatcherUri runs from this constructor, before the subclass
			// constructor body, so subclass fields set in their own constructors or initializers
			// are still unset when it runs.
			addMatcherUri(uriMatcher);
		}
	}
	/**
	 * Empty here, so preference changes have no effect unless a subclass overrides this.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		
	}

}
