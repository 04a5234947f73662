/*
 * Keeps one SQLite database with an events table and a key/value table, reached through one cached
 * helper that every static method fetches with get. Callers may pass any Context. The helper is
 * keyed on the application context, and each count, query, delete, insert or update opens the
 * readable or writable database on demand. KeyValueStore uses the table names declared here, so
 * they must match the CREATE statements in onCreate.
 */
package com.renvozo.library.analytics.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The analytics database: the events waiting for upload, and a small key/value table.
 */
public final class EventDbHelper extends SQLiteOpenHelper {

    /**
     * Package-visible so KeyValueStore can address the kv table without repeating the names.
     */
    static final String TABLE_EVENTS = "events";
    static final String TABLE_KV = "kv";

    /**
     * Guarded by the class lock that get holds; it is replaced whenever a different application
     * context arrives.
     */
    private static EventDbHelper instance;
    private final Context appContext;

    private EventDbHelper(Context context) {
        // Schema version 1; onCreate runs only when the database file does not exist yet.
        super(context, "teemo.db", null, 1);
        this.appContext = context;
    }

    static synchronized EventDbHelper get(Context context) {
        // Falls back to the given context when it reports no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The comparison is by reference, so a different application context object builds a new
        // helper over the same database file name.
        if (instance == null || instance.appContext != appContext) {
            instance = new EventDbHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the row id that insertEvent returns and that updateEvent matches on.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT,"
                + " event_type INTEGER, event_source INTEGER, time INTEGER, duration INTEGER,"
                + " params TEXT, device_info TEXT)");
        // key is the primary key, which is what lets KeyValueStore.put replace an earlier value
        // instead of adding a second row.
        db.execSQL("CREATE TABLE kv (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A null selection counts every stored event; the selection arguments fill its "?"
     * placeholders in order.
     */
    public static long countEvents(Context context, String selection, String[] selectionArgs) {
        return DatabaseUtils.queryNumEntries(get(context).getReadableDatabase(), TABLE_EVENTS, selection, selectionArgs);
    }

    public static Cursor queryEvents(Context context, String[] columns, String selection, String[] selectionArgs,
                                     String orderBy) {
        return get(context).getReadableDatabase().query(TABLE_EVENTS, columns, selection, selectionArgs,
                null, null, orderBy);
    }

    public static int deleteEvents(Context context, String selection, String[] selectionArgs) {
        return get(context).getWritableDatabase().delete(TABLE_EVENTS, selection, selectionArgs);
    }

    /**
     * Returns the new _id, or -1 when SQLiteDatabase.insert fails.
     */
    static long insertEvent(Context context, ContentValues values) {
        return get(context).getWritableDatabase().insert(TABLE_EVENTS, null, values);
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has that id.
     */
    static int updateEvent(Context context, long id, ContentValues values) {
        return get(context).getWritableDatabase().update(TABLE_EVENTS, values, "_id = ?",
                new String[]{String.valueOf(id)});
    }
}
