/*
 * Opens the mtuploader.db SQLite database through a single shared helper and defines its one
 * table, token. TokenDbCacher stores one row per provider token in that table, grouped by groupid
 * and ordered by sequence.
 */
package com.renvozo.mtuploader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UploadDbHelper extends SQLiteOpenHelper {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built helper to
     * other threads.
     */
    private volatile static UploadDbHelper instance;

    private UploadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The helper is built with the context passed by the first caller, and later calls reuse that
     * helper whatever context they pass.
     */
    public static UploadDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadDbHelper.class) {
                if (instance == null) {
                    instance = new UploadDbHelper(context, "mtuploader.db", null, 1);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table token (" +
                "id integer primary key autoincrement, " +
                "orders varchar(20) not null, " +
                "groupid integer not null, " +
                "sequence integer not null, " +
                "starttime long not null, " +
                "token varchar(100) not null, " +
                "key varchar(60) not null, " +
                "url varchar(100) not null, " +
                "backup_url varchar(100) not null, " +
                "ttl integer not null, " +
                "chunk_size integer not null, " +
                "connect_timeout integer not null, " +
                "socket_timeout integer not null, " +
                "uploadkey varchar(100) not null, " +
                "filetype varchar(10) not null, " +
                "suffix varchar(10) not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and recreates it, so cached tokens are discarded rather than
        // migrated.
        db.execSQL("drop table if exists " +
                "token");
        onCreate(db);
    }

}
