/*
 * Lazily created single helper for the updater.db file at version 1, which holds the one app_list
 * table.
 */
package com.skt.aidev.nuguupdater.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.skt.aidev.app.SktApplication;

public class UpdaterDatabaseHelper extends BaseDatabaseHelper {

    private final static int DB_VERSION = 1;

    /**
     * The holder class loads on the first getInstance call, which builds the helper once with the
     * application object and needs no locking.
     */
    private static class InstanceHolder {
        private static final UpdaterDatabaseHelper INSTANCE = new UpdaterDatabaseHelper( SktApplication.getInstance() );
    }

    public static UpdaterDatabaseHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public UpdaterDatabaseHelper(Context context) {
        super(context , "updater.db" , DB_VERSION);
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        // The UNIQUE constraint on package_name is what lets AppListDAO's replace-on-conflict
        // insert keep one row per package.
        db.execSQL( "CREATE TABLE IF NOT EXISTS app_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT UNIQUE " + ")" );
    }

    @Override
    public String getDatabaseName() {
        return "updater.db";
    }

    /**
     * There are no upgrade steps, so raising DB_VERSION would leave the existing schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
