/*
 * Stores and reads single string values by key in the kv table of the shared database. put
 * overwrites any earlier value for the same key, and get gives back the stored text or the
 * caller's default.
 */
package com.renvozo.library.analytics.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Values kept beside the events (uid, channel, ab_info...) and sent with each of them.
 */
public final class KeyValueStore {

    private KeyValueStore() {
    }

    public static void put(Context context, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE drops the row that already holds this key before inserting, so each key
        // keeps at most one value; a null value is stored as SQL NULL.
        EventDbHelper.get(context).getWritableDatabase()
                .insertWithOnConflict(EventDbHelper.TABLE_KV, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String get(Context context, String key, String defaultValue) {
        Cursor cursor = EventDbHelper.get(context).getReadableDatabase()
                .query(EventDbHelper.TABLE_KV, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            // A missing row and a stored NULL both return defaultValue. The finally block closes
            // the cursor even if reading throws.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : defaultValue;
        } finally {
            cursor.close();
        }
    }
}
