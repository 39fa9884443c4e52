/*
 * Stores and lists package names in the app_list table of the updater database, using BaseDAO's
 * helpers for the replace-on-conflict insert and the query.
 */
package com.skt.aidev.nuguupdater.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.skt.aidev.common.util.CloseUtil;
import com.skt.aidev.util.Logger;
import com.skt.aidev.util.ObjectUtil;
import com.skt.aidev.nuguupdater.db.helper.UpdaterDatabaseHelper;
import com.skt.aidev.nuguupdater.model.InstalledAppModel;

import java.util.ArrayList;

public class AppListDAO extends BaseDAO {

    public static long insertApp(String packageName){
        // A null or empty name returns -1 without opening the database.
        if ( ObjectUtil.isEmpty( packageName ))
            return -1;

        SQLiteDatabase db = UpdaterDatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put( "package_name", packageName );

        // Because package_name is UNIQUE, inserting a name that is already stored replaces that
        // row and yields the new row id.
        return  BaseDAO._insertDatabaseWithConflictReplace( db, "app_list", values );
    }

    public static ArrayList<InstalledAppModel> getAllApps(){
        SQLiteDatabase db = UpdaterDatabaseHelper.getInstance().getReadableDatabase();
        // The query reads all columns and rows in no set order. The cursor is null when the query
        // fails.
        Cursor cursor = BaseDAO._getDatabaseCursor( db , "app_list" , null , null ,
                null , null , null );
        ArrayList<InstalledAppModel> models = new ArrayList<>();
        try {
            if ( cursor != null && cursor.moveToFirst() ){
                do {
                    InstalledAppModel model = InstalledAppModel.fromCursor( cursor );
                    // Rows that fromCursor maps to null are skipped.
                    if ( model != null )
                        models.add( model );
                }while ( cursor.moveToNext() );
            }
        } catch (Exception e) {
            // If reading fails partway, the error is logged and the rows read so far are still
            // returned. With nothing read, the result is an empty list, not null.
            Logger.debug( "AppListDAO", e.toString() );
        } finally {
            CloseUtil.close( cursor );
        }

        return models;
    }

}
