/*
 * Base ContentProvider that routes insert, query, update, delete and getType to the first table
 * builder in the subclass's getDatabaseObjects list whose supportsMatch accepts the URI's match
 * code. onCreate builds an SDSQLiteOpenHelper and opens a writable and a readable database that
 * the routing methods reuse. When the asset root holds a file with the database name, the name is
 * passed to the helper a second time. Exceptions during routing are logged and become a null or
 * zero result. The transaction helpers act only on the writable database and do nothing before it
 * is open.
 */
package com.dalbevio.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalbevio.database.interfaces.IDataTableBuilder;
import com.dalbevio.sdjcore.Log;

import java.util.List;

public abstract class AbstractContentProvider extends ContentProvider {
	public final static String TAG = "AbstractContentProvider";

	/**
	 * Static, so every instance and subclass shares one matcher; getUriMatcher hands it to the
	 * table builders.
	 */
	private static final UriMatcher _uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SDSQLiteOpenHelper _dbHelper;
	private SQLiteDatabase _readOnlyDatabase = null;
	private SQLiteDatabase _insertDataBase = null;


	
	/**
	 * 
	 * The db is only created on first demand
	 */
	public SQLiteDatabase getCanWriteDatabase() {
		if (_insertDataBase == null)
			_insertDataBase = _dbHelper.getWritableDatabase();
		return _insertDataBase;
	}

	/**
     * 
     * The db is only created on first demand
     */
    protected SQLiteDatabase getReadOnlyDatabase() {
        if (_readOnlyDatabase == null)
            _readOnlyDatabase = _dbHelper.getReadableDatabase();
        return _readOnlyDatabase;
    }

    /**
     * This method truncates all datatables 
     */
    protected void truncateDatabases(){
        // Does nothing unless the writable database is already open; otherwise it asks each
        // builder to truncate its own table on that database.
        if (_insertDataBase != null){
            for (IDataTableBuilder dataTableBuilder : this.getDatabaseObjects()) {
                dataTableBuilder.truncateTable(_insertDataBase);
            }
        }
    }
    

    public UriMatcher getUriMatcher(){
        return _uriMatcher; 
    }
    /**
     * Starts a transaction
     */
    protected void startTransaction(){
        if (_insertDataBase != null) {
            _insertDataBase.beginTransaction();
        }
    }

    /**
     * Commits a transaction
     */
    protected void commitTransaction() {
        if (_insertDataBase != null) {
            _insertDataBase.setTransactionSuccessful();
            // Marking the transaction successful before endTransaction is what makes SQLite commit
            // it rather than roll it back.
            _insertDataBase.endTransaction();
        }
    }
    
    /**
     * Rolls back the transaction
     */
    protected void rollbackTransaction(){
        // Ending without setTransactionSuccessful discards the changes made since
        // startTransaction.
        if (_insertDataBase != null)
            _insertDataBase.endTransaction();
    }
	
	protected void buildDatatables() {
		if (_dbHelper == null)
			return;
		// Runs the helper's creation step directly on the writable database, and is a no-op when
		// onCreate never built a helper.
		_dbHelper.onCreate(_dbHelper.getWritableDatabase());
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = _insertDataBase;
		if (db == null) {
			db = _dbHelper.getWritableDatabase();
		}

		int match = _uriMatcher.match(uri);
		int rowsAffected = 0;

		try {
			// UriMatcher.NO_MATCH is -1, so this skips URIs that no builder registered.
			if (match > -1) {
				for (IDataTableBuilder dataTableBuilder : this.getDatabaseObjects()) {
					if (dataTableBuilder.supportsMatch(match)) {
						// The first builder that accepts the match code performs the delete and
						// its count is returned directly; later builders are never asked.
						return dataTableBuilder.delete(db, match, uri, selection, selectionArgs);
					}
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "ERROR IN CODE:" + e.toString());
		}
		// Stays 0 when the URI has no match, no builder accepts it, or the builder throws.
		return rowsAffected;
	}

	@Override
	public String getType(Uri uri) {
		String result = null;
		int match = _uriMatcher.match(uri);

		try {
			if (match > -1) {
				for (IDataTableBuilder dataTableBuilder : this.getDatabaseObjects()) {
					if (dataTableBuilder.supportsMatch(match)) {
						result = dataTableBuilder.getType(match);
						break;
					}
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "ERROR IN CODE:" + e.toString());
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = _insertDataBase;
		if (db == null) {
			db = _dbHelper.getWritableDatabase();
		}
		Uri result = null;

		int match = _uriMatcher.match(uri);

		try {
			if (match > -1) {
				for (IDataTableBuilder dataTableBuilder : this.getDatabaseObjects()) {
					if (dataTableBuilder.supportsMatch(match)) {
						result = dataTableBuilder.insert(db, match, uri, values);
						break;
					}
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "ERROR IN CODE:" + e.toString());
		}

		return result;
	}

	@Override
	public boolean onCreate() {
		boolean result = false;
		try {
		    Context con = getContext();
		    boolean hasCannedDatabase = false;
		    // Lists the asset root and compares names case-insensitively, so an asset named
		    // cachecontentprovider.db would match CacheContentProvider.db.
		    String[] list = con.getAssets().list("");
		    for (String string : list) {
		        Log.i(TAG, string);
                if (string.equalsIgnoreCase(this.getDatabaseName())) {
                    hasCannedDatabase = true;
                    break;
                }
            }
		    if (hasCannedDatabase){
		        _dbHelper = new SDSQLiteOpenHelper(con, getDatabaseName(), null, getDatabaseVersion(), getDatabaseObjects(),getDatabaseName());
		    } else {
	           _dbHelper = new SDSQLiteOpenHelper(con, getDatabaseName(), null, getDatabaseVersion(), getDatabaseObjects());
		    }
		    // Both databases are opened here so later calls can reuse them; any failure leaves the
		    // result false and is only logged.
		    _insertDataBase = _dbHelper.getWritableDatabase();
            _readOnlyDatabase = _dbHelper.getReadableDatabase();

			result = true;
		}
		catch (Exception e) {
			Log.e(TAG, "ERROR IN CODE:" + e.toString());
		}

		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = _readOnlyDatabase; 
		// Unlike the write paths, query checks for a missing helper and returns null instead of
		// failing on it.
		if (_readOnlyDatabase ==null) {
			if (_dbHelper==null)
            {
			    android.util.Log.e(TAG, "_dbHelper==null please check db create parameter");
			    return null;
            }
		    db = _dbHelper.getReadableDatabase();
		}

		Cursor result = null;
		int match = _uriMatcher.match(uri);
		// No builder is consulted for an unmatched URI; the method returns null at once.
		if (match == UriMatcher.NO_MATCH) {
			return null;
		}

		try {
			for (IDataTableBuilder dataTableBuilder : this.getDatabaseObjects()) {
				if (dataTableBuilder.supportsMatch(match)) {
					result = dataTableBuilder.query(db, match, getContext(), uri, projection, selection, selectionArgs, sortOrder);
					break;
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "ERROR IN CODE:" + e.toString());
		}

		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = _insertDataBase;
		if (db == null) {
			db = _dbHelper.getWritableDatabase();
		}
		int match = _uriMatcher.match(uri);
		int result = 0;

		try {
			if (match > -1) {
				for (IDataTableBuilder dataTableBuilder : this.getDatabaseObjects()) {
					if (dataTableBuilder.supportsMatch(match)) {
						result = dataTableBuilder.update(db, match, uri, values, selection, selectionArgs);
						break;
					}
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "ERROR IN CODE:" + e.toString());
		}

		return result;
	}

	/**
	 * Used both as the SQLite file name and as the asset name searched for in onCreate.
	 */
	protected abstract String getDatabaseName();

	public abstract List<IDataTableBuilder> getDatabaseObjects();

	protected abstract int getDatabaseVersion();

}
