/*
 * Manages a read-only SQLite catalog database whose file name is kept in preferences. getInstance
 * opens the current file once, and queries go through getDataFromTable, which returns null when no
 * database is open. valateDBAndSwitchTo checks a newly placed file with SQLite's integrity check,
 * builds its search keyword table and records it as current. It then clears the singleton so the
 * next getInstance opens the new file. Replaced files are queued in preferences and later removed
 * by delayDeleteCatalog, which never deletes the current file.
 */
package com.dalbevio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dalbevio.engine.utils.PrebuildSearchKeyWords;
import com.dalbevio.gateway.configuration.PreferenceUtils;
import com.dalbevio.sdjcore.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class SDDatabaseManager {

    private static final String TAG = SDDatabaseManager.class.getSimpleName();

    public static final String DATABASE_NAME = "database.db";
    public static final String TABLE_NAME_GROUPS = "tblGroups";
    public static final String TABLE_NAME_ITEMS = "tblItems";
    public static final String TABLE_NAME_STRINGS = "tblStrings";
    public static final String TABLE_NAME_LICENSES = "licenses";

    public static final String TABLE_GROUPS_ID = "groupID";
    public static final String TABLE_GROUPS_TYPE = "type";

    public static final String TABLE_ITEMS_ITEM_ID = "itemID"; 

    public static final String TABLE_STRINGS_CODE = "code"; 

    public static final String TABLE_LICENSES_LIC_ID = "licenseID"; 



    // singleton instance for DatabaseManager class
    private static SDDatabaseManager instance = null;
    /**
     * Null when opening failed or after removeCurrentDB; callers reading it directly must check.
     */
    public SQLiteDatabase database = null;

    private Context mContext;

    /**
     * Get an instance of DatabaseManager class
     *
     * @param context Context of the activity
     * @return instance of DatabaseManager class
     */
    public static synchronized SDDatabaseManager getInstance(final Context context) {
        // Only the first call's context is kept, and a new manager is built after
        // valateDBAndSwitchTo clears the instance.
        if (instance == null) {
            instance = new SDDatabaseManager(context);
        }
        return instance;
    }

    /**
     * Constructor for DatabaseManager class
     *
     * @param context activity context
     */
    private SDDatabaseManager(final Context context) {
        mContext = context;
        try {
            // The path is dataDir/databases/<stored name>. It opens read-only, without localized
            // collators.
            database = SQLiteDatabase.openDatabase(mContext.getApplicationInfo().dataDir
                    + "/databases/" + PreferenceUtils.getCatalogDbFile(mContext),
                    null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException ex) {
            // On an open failure the stored file name is cleared, database stays null, and later
            // queries return null cursors.
            PreferenceUtils.setCatalogDbFile(mContext, null);
            ex.printStackTrace();
        }

    }

    @Override
    protected void finalize() throws Throwable {
        // The handle is closed only when the object is finalized, which the runtime may do late or
        // not at all.
        if (database != null) {
            database.close();
        }
        super.finalize();
    }

    /**
     * Get the database of the catalog
     *
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getDb() {
        return database;
    }

    public synchronized Cursor getDataFromTable (String table, String [] columns, String selection, String [] selectionArgs, String groupBy, String having, String orderBy){
    	// Delegates to the static helper with this instance's database handle.
    	return getDataFromTable(table, columns, selection, selectionArgs, groupBy, having, orderBy,database);
    }
    
    private static synchronized Cursor getDataFromTable (String table, String [] columns, String selection, String [] selectionArgs, String groupBy, String having, String orderBy, SQLiteDatabase db)
    {
        Cursor cursor = null;
        // With no open database the result is null, so callers must check for null before use; a
        // returned cursor belongs to the caller, who must close it.
        if(db!=null){
                        
            Log.v("DatabaseManager","Getting date from ["+table+"] WHERE "+selection);
            
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        }
        
        return cursor;
    }

    /**
     * After this, the manager has no database, and queries return null until a new instance is
     * built.
     */
    public synchronized void removeCurrentDB(Context context) {
        if (database != null) {
            database.close();
            database = null;
        }
        // The file name is read from preferences before they are cleared; reversing the order
        // would lose the path. The directory comes from mContext, the name from the context
        // argument.
        File db = new File(mContext.getApplicationInfo().dataDir
                + "/databases/" + PreferenceUtils.getCatalogDbFile(context));
        db.delete();
        PreferenceUtils.setCatalogDbFile(context, null);
        // The catalog date is reset to 0 along with the file name.
        PreferenceUtils.setCatalogDate(context, 0L);
    }

    /**
     * Check validity of the new database and switch to it
     *
     * @param dbName database name
     * @return valid or not
     */
    public boolean valateDBAndSwitchTo(String dbName) {
        boolean valid = true;
        SQLiteDatabase db = null;
        Cursor c = null;

        // Check validity of the new database
        try {
            // The candidate file is opened read-write and separately from the live read-only
            // handle, so the current catalog stays usable during the check.
            db = SQLiteDatabase.openDatabase(mContext.getApplicationInfo().dataDir
                    + "/databases/" + dbName, null, SQLiteDatabase.OPEN_READWRITE);
            // SQLite's integrity check returns a single row reading "ok" for a sound file;
            // otherwise its rows describe the problems.
            c = db.rawQuery("PRAGMA integrity_check", null);

            boolean val = c.moveToFirst();
            Log.d(this, "Move to first = " + val);
            if (val) {
                for(String s : c.getColumnNames()) {
                    Log.d(this, "Column [" + s + "] = " + c.getString(c.getColumnIndex(s)));
                }
            }
            // Valid only when a first row exists and its first column equals "ok", ignoring case;
            // an empty result counts as invalid.
            valid = val && "ok".equalsIgnoreCase(c.getString(0));

            c.close();
            db.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            valid = false;
        } finally {
            // These closes matter only when an exception skipped the closes inside the try block.
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        // Switching to the database
        if (valid) {
            String oldCatalogPath = PreferenceUtils.getCatalogDbFile(mContext);
            // The old file is queued for deletion only if its name differs, so revalidating the
            // current catalog never schedules it for removal.
            if (!dbName.equals(oldCatalogPath)) {
                PreferenceUtils.addDelayDeleteCatalog(mContext, oldCatalogPath);
            }

            // Create search key word table in the new catalog
            try {
                // The keyword table is built before the new name is stored. An exception here
                // propagates and leaves the stored name unchanged, although the old name is
                // already queued.
                db = SQLiteDatabase.openDatabase(mContext.getApplicationInfo().dataDir
                        + "/databases/" + dbName, null, SQLiteDatabase.OPEN_READWRITE);
                PrebuildSearchKeyWords keyWordBuilder = new PrebuildSearchKeyWords(db);
                keyWordBuilder.createCatalogSearchKeyWordTable();
            } finally {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }

            PreferenceUtils.setCatalogDbFile(mContext, dbName);
            // Clearing the singleton makes the next getInstance open the new file; anything
            // holding the old manager keeps its old handle.
            instance = null;
        }

        return valid;
    }

    public static void delayDeleteCatalog(Context context) {
        Set<String> catalogSet = PreferenceUtils.getDelayDeleteCatalogSet(context);
        // Returns at once when nothing is queued, either as a null set or an empty one.
        if (catalogSet == null || catalogSet.size() == 0) {
            return;
        }
        Log.d(TAG, "delayDeleteCatalog()");

        Set<String> deletedSet = new HashSet<String>();
        String currentName = PreferenceUtils.getCatalogDbFile(context);
        for (String name : catalogSet) {
            // The current catalog is kept even if its name is still in the queue.
            if (currentName != null && currentName.equals(name)) {
                continue;
            }

            Log.d(TAG, "delayDeleteCatalog() - delete catalog: " + name);
            File file = new File(context.getApplicationInfo().dataDir
                    + "/databases/" + name);
            try {
                // A name leaves the queue when its file was deleted or is already missing; any
                // other failure keeps it queued for a later call.
                if (file.delete()) {
                    deletedSet.add(name);
                } else if (!file.exists()) {
                    Log.w(TAG, "delayDeleteCatalog() - file doesn't exist");
                    deletedSet.add(name);
                } else {
                    Log.w(TAG, "delayDeleteCatalog() - unknown fail");
                }
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
        // Preferences are rewritten only when at least one entry was removed.
        if (deletedSet.size() > 0) {
            catalogSet.removeAll(deletedSet);
            PreferenceUtils.setDelayDeleteCatalog(context, catalogSet);
        }
    }
}
