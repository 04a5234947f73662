/*
 * Base SQLiteOpenHelper for a store with a single table. A subclass supplies the SQLBuilder
 * describing the table and the mapping from a cursor row to an entity. onCreate and recreateTable
 * run the builder's CREATE statement. The protected helpers send inserts, lookups and deletes
 * through the builder on the writable database.
 */
package com.renvozo.chaos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SQLiteTableHelper<T> extends SQLiteOpenHelper {
    private SQLBuilder builder;

    public SQLiteTableHelper(Context context, String name, int version) {
        super(context, name, null, version);
        // This runs inside the superclass constructor chain, before a subclass's own field
        // initializers, so createBuilder must not depend on subclass instance fields.
        builder = createBuilder();
    }

    /**
     * 创建建表builder
     */
    protected abstract SQLBuilder createBuilder();

    /**
     * 把Cursor对象转换成实体对象
     */
    protected abstract T readRow(Cursor cursor);

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL(builder.createSql());
    }

    /**
     * 重建表
     */
    protected void recreateTable(SQLiteDatabase db) {
        // Drop and create run in one transaction. If either throws SQLException, the exception is
        // printed and endTransaction rolls back, so the old table remains.
        try {
            db.beginTransaction();
            builder.dropTable(db);
            db.execSQL(builder.createSql());
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 插入一行数据
     */
    protected void insertRow(ContentValues contentValues) {
        // getWritableDatabase opens the database on first use, which may trigger onCreate.
        builder.insertRow(getWritableDatabase(), contentValues);
    }

    /**
     * 取出第一个查询的实体
     */
    protected T queryFirst(String field, String value) {
        // Returns the first matching row mapped by readRow, or null when nothing matches or any
        // exception occurs. The cursor is closed in every case.
        Cursor cursor = null;
        T t = null;
        try {
            cursor = builder.queryWhere(getWritableDatabase(), field, value);
            if (cursor != null && cursor.moveToFirst()) {
                t = readRow(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return t;
    }

    /**
     * 按条件删除
     */
    protected void deleteWhere(String field, String value) {
        builder.deleteWhere(getWritableDatabase(), field, value);
    }

    /**
     * 清空表
     */
    protected void clearTable() {
        builder.clearTable(getWritableDatabase());
    }
}
