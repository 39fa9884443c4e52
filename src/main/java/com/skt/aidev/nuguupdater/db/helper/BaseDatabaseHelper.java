/*
 * Base SQLiteOpenHelper that opens a named, versioned database with the default cursor factory.
 * Schema creation for a new file is left to subclasses through createTables.
 */
package com.skt.aidev.nuguupdater.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public  abstract  class BaseDatabaseHelper extends SQLiteOpenHelper {

    private static String TAG = "AbsCloudBaseDatabaseHelper";

    private static final SQLiteDatabase.CursorFactory CURSOR_FACTORY = null;

    public BaseDatabaseHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, CURSOR_FACTORY, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created.
        createTables(db);
    }

    protected abstract void createTables(SQLiteDatabase db);

}
