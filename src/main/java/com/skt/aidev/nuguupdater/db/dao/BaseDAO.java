/*
 * Static helpers that subclasses use for SQLite inserts and queries. Each helper accepts a null
 * database and turns exceptions into logged failures instead of throwing.
 */
package com.skt.aidev.nuguupdater.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.skt.aidev.util.Logger;

public class BaseDAO {

    protected static long _insertDatabaseWithConflictReplace(SQLiteDatabase db, String tableName , ContentValues contentValues ) {
        // The result stays 0 when db is null or the insert throws, while insertWithOnConflict
        // itself returns -1 on error. Callers may therefore see either value for a failed insert.
        long id = 0L;

        try {
            if (db != null) {
                id = db.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE );
            }
        } catch (Exception e) {
            Logger.errorWithException("BaseDAO", "_insertDatabaseWithConflictReplace() failed", e);
        }

        return id;
    }

    protected static Cursor _getDatabaseCursor(SQLiteDatabase db , String tableName , String[] columns , String whereClause , String[] whereArgs , String orderBy , String limit) {
        // This overload has no groupBy parameter and forwards null for it.
        return _getDatabaseCursor(db , tableName , columns , whereClause , whereArgs , null , orderBy , limit);
    }

    protected static Cursor _getDatabaseCursor(SQLiteDatabase db , String tableName , String[] columns , String whereClause , String[] whereArgs , String groupBy , String orderBy , String limit ) {
        if( db != null ) {
            try {
                // The having argument is always null.
                return db.query( tableName , columns , whereClause , whereArgs , groupBy , null , orderBy , limit );
            }
            catch( OutOfMemoryError e ) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
                // logged instead of propagating.
                Logger.errorWithException("BaseDAO", "_getDatabaseCursor failed by oom", e);
            }
            catch ( Exception e ) {
                Logger.errorWithException("BaseDAO", "_getDatabaseCursor failed", e);
            }
        }
        // The result is null for a null database or any caught failure, so callers must check
        // before reading.
        return null;
    }



}
