/*
 * Stores each dispatch answer as its url and raw body in a SQLite table, and rebuilds a
 * DispatchBean by reparsing the body on every read, so only text is stored and parse rules apply
 * anew each time.
 */
package com.renvozo.chaos.dispatch.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.chaos.SQLBuilder;
import com.renvozo.chaos.SQLiteTableHelper;

/**
 * The dispatch table: the server's answer for each dispatch url, so a video is dispatched once.
 */
public class DispatchClient extends SQLiteTableHelper<DispatchBean> {
    private static final String COLUMN_URL = "dispatch_url";
    private static final String COLUMN_BODY = "body";

    public DispatchClient(Context context) {
        // The database file name and schema version; raising the version runs onUpgrade.
        super(context, "chaos_dispatch.db", 1);
    }

    @Override
    protected SQLBuilder createBuilder() {
        return new SQLBuilder().setTableName("dispatch")
                .addColumn("_id", SQLBuilder.PropertyType.INTEGER, true, false)
                .addColumn(COLUMN_URL, SQLBuilder.PropertyType.TEXT, false, false)
                .addColumn(COLUMN_BODY, SQLBuilder.PropertyType.TEXT, false, false)
                .prepareColumns();
    }

    @Override
    protected DispatchBean readRow(Cursor cursor) {
        // A stored body that no longer parses yields null for its row.
        return DispatchBean.parse(cursor.getString(cursor.getColumnIndex(COLUMN_BODY)),
                cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops and rebuilds the table, losing every stored answer.
        recreateTable(db);
    }

    public DispatchBean query(String dispatchUrl) {
        // A null url returns null without touching the database.
        return dispatchUrl == null ? null : queryFirst(COLUMN_URL, dispatchUrl);
    }

    public void save(DispatchBean bean) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, bean.getDispatchUrl());
        values.put(COLUMN_BODY, bean.getBody());
        // Each save inserts a new row without removing an older one for the same url, and query
        // reads only the first match.
        insertRow(values);
    }

    public void delete(String dispatchUrl) {
        if (dispatchUrl != null) {
            deleteWhere(COLUMN_URL, dispatchUrl);
        }
    }

    @Override
    public void clearTable() {
        super.clearTable();
    }
}
