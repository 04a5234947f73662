/*
 * Describes one SQLite table as an ordered list of column definitions and runs simple operations
 * against a SQLiteDatabase passed in by the caller. Callers set the table name and add columns in
 * order, then call prepareColumns so queries project exactly those columns. createSql builds the
 * CREATE TABLE statement from the same list. The table and field names are concatenated into SQL,
 * while compared values are bound as arguments.
 */
package com.renvozo.chaos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SQLBuilder {
    private String tableName;
    /**
     * Projection used by queryWhere; it stays null until prepareColumns runs, and
     * SQLiteDatabase.query treats a null projection as all columns.
     */
    private String[] columns;
    private ArrayList<Column> definitions = new ArrayList<>();

    public enum PropertyType {
        INTEGER,
        REAL,
        TEXT;
    }

    /**
     * A non-static inner class, so each Column is tied to the builder that created it.
     */
    public class Column {
        String name;
        PropertyType type;
        boolean primaryKey;
        boolean nullable;

        Column(String name, PropertyType type, boolean primaryKey, boolean nullable) {
            this.name = name;
            this.type = type;
            this.primaryKey = primaryKey;
            this.nullable = nullable;
        }
    }

    public SQLBuilder setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /**
     * The call order here fixes the column order both in the CREATE statement and in the query
     * projection.
     */
    public SQLBuilder addColumn(String name, PropertyType type, boolean primary, boolean nullable) {
        definitions.add(new Column(name, type, primary, nullable));
        return this;
    }

    /**
     * 准备字段列表
     */
    public SQLBuilder prepareColumns() {
        // Takes a snapshot of the column names; columns added afterwards are left out until this
        // is called again.
        columns = new String[definitions.size()];
        int index = 0;
        for (Column column : definitions) {
            columns[index] = column.name;
            index++;
        }
        return this;
    }

    /**
     * 生成建表语句
     */
    public String createSql() {
        // Example: table t with id INTEGER primary and not nullable, plus url TEXT nullable, gives
        // "CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,url TEXT);". SQLite
        // accepts AUTOINCREMENT only on an INTEGER PRIMARY KEY.
        String sql = "CREATE TABLE " + tableName + " (";
        for (int i = 0; i < definitions.size(); i++) {
            Column column = definitions.get(i);
            sql += column.name + " " + column.type.name();

            if (column.primaryKey) {
                sql += " PRIMARY KEY AUTOINCREMENT";
            }
            if (!column.nullable) {
                sql += " NOT NULL";
            }

            // Adds a comma after every column except the last.
            if (i < definitions.size() - 1) {
                sql += ",";
            }
        }
        sql += ");";

        return sql;
    }

    /**
     * 查询表中字段
     */
    public Cursor queryWhere(SQLiteDatabase db, String field, String value) {
        // The value is bound through "?", but the field name goes into the SQL as written. All
        // matching rows are returned, in no set order.
        return db.query(tableName, columns, field + "=?", new String[] { value }, null, null, null);
    }

    /**
     * 清空表
     */
    public void clearTable(SQLiteDatabase db) {
        // A null where clause deletes every row but keeps the table.
        db.delete(tableName, null, null);
    }

    /**
     * 插入一行数据
     */
    public void insertRow(SQLiteDatabase db, ContentValues contentValues) {
        db.insert(tableName, null, contentValues);
    }

    /**
     * 删除一个表
     */
    public void dropTable(SQLiteDatabase db) {
        // Without IF EXISTS, SQLite raises an error when the table is missing.
        db.execSQL("DROP TABLE " + tableName);
    }

    /**
     * 按条件删除
     */
    public void deleteWhere(SQLiteDatabase db, String field, String value) {
        db.delete(tableName, field + "=?", new String[] { value });
    }
}
