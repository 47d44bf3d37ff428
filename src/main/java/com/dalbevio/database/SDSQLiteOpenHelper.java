/*
 * SQLiteOpenHelper that builds its schema from a list of table builders. On create, it runs each
 * builder's hooks in a fixed order. On upgrade, it runs each builder's upgrade hooks and then
 * repeats the full create pass. The constructor that takes a file path also seeds a missing
 * database by copying a packaged asset with the same name over the freshly created file.
 */
package com.dalbevio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalbevio.database.interfaces.IDataTableBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SDSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = SDSQLiteOpenHelper.class.getSimpleName();
    /**
     * Formatted with the package name first and the database name second.
     */
    private static String DB_PATH = "/data/data/%s/databases/%s";
    private String mDatabaseName;
    private List<IDataTableBuilder> _databaseTableBuilders = null;
    private Context mContext = null;

    //Constructor takes and passes a context and database name to superclass
    public SDSQLiteOpenHelper(Context context, String databaseName,
            SQLiteDatabase.CursorFactory factory, int version,
            List<IDataTableBuilder> databaseTableBuilders) {
        super(context, databaseName, factory, version);
        this._databaseTableBuilders = databaseTableBuilders;
        mContext = context;
        mDatabaseName = databaseName;
    }

    //Constructor takes and passes a context and database name to superclass
    public SDSQLiteOpenHelper(Context context, String databaseName,
            SQLiteDatabase.CursorFactory factory, int version,
            List<IDataTableBuilder> databaseTableBuilders,
            String databaseFilePath) {
        this(context,databaseName, factory, version, databaseTableBuilders);
        mDatabaseName = databaseName;
        try {
            // A failure while seeding is only logged, so the helper is still built and may open an
            // empty or partly copied file.
            createDataBase();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void createDataBase() throws IOException {
        File file = new File(String.format(DB_PATH, mContext.getPackageName(), mDatabaseName));
        if(!file.exists()) {
                // Opening and then closing creates the databases directory and an empty file, and
                // runs onCreate, before the asset copy overwrites that file.
                this.getReadableDatabase();
                this.close();

                // The asset name must equal the database name, since the same value serves as both
                // source and target.
                copyDataBase(mContext.getPackageName(), mDatabaseName, mDatabaseName);
        }
    }

    private void copyDataBase(String packName, String fromDbName, String toDbName) {

        try {
            // A missing asset throws IOException, which is logged below and leaves the file
            // created by getReadableDatabase in place.
            InputStream myInput = mContext.getAssets().open(fromDbName);

            String outFileName = String.format(DB_PATH, packName, toDbName);

            // Open the empty database as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            // Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // Bytes are copied in 1024-byte chunks until read reports no more data.
            while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Tables come first because indexes, triggers and views refer to them. An exception in one
        // builder is logged and skips that builder's later steps, and the remaining builders still
        // run.
        for (IDataTableBuilder databaseTableBuilder : _databaseTableBuilders) {
            try {
                Log.w(TAG, "Proccessing Table Builder " + databaseTableBuilder.getTableName() + ".");
                databaseTableBuilder.createTables(db);
                databaseTableBuilder.createIndexes(db);
                databaseTableBuilder.createTiggers(db);
                databaseTableBuilder.createViews(db);
                databaseTableBuilder.createViewTriggers(db);
                databaseTableBuilder.purgeDetails(db);
                databaseTableBuilder.preLoadDefaults(db);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        
        if(db.isReadOnly());
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // With the default upgradeDropTables, each builder drops its main and deleted tables,
            // so the onCreate below rebuilds them empty and the cached rows are lost.
            for (IDataTableBuilder databaseTableBuilder : _databaseTableBuilders) {
                Log.w(TAG, "Proccessing Table Builder " + databaseTableBuilder.getTableName() + ".");
                databaseTableBuilder.upgradeDropTables(db, oldVersion, newVersion);
                databaseTableBuilder.upgradeIndexes(db, oldVersion, newVersion);
                databaseTableBuilder.upgradeTiggers(db, oldVersion, newVersion);
                databaseTableBuilder.upgradeViews(db, oldVersion, newVersion);
                databaseTableBuilder.upgradeViewTriggers(db, oldVersion, newVersion);
            }

            onCreate(db);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            // Rethrowing makes the upgrade fail instead of leaving a half-built schema marked as
            // current.
            throw new RuntimeException(ex);
        }
    }
}
