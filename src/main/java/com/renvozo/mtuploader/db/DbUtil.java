package com.renvozo.mtuploader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.mtuploader.log.MtLogger;

import java.util.List;

/**
 * 工具类
 */
public class DbUtil {

    /**
     * Opens the database read-only and returns null when it cannot be opened, so callers must
     * check the result before use.
     */
    public static Cursor query(Context context, String table, String[] columns, String selection, String[] selectionAgrs, String orderBy, String limit) {
        SQLiteDatabase database = getDatabase(context, false);
        return database == null ? null : database.query(table, columns, selection, selectionAgrs, null, null, orderBy, limit);
    }

    //autoFull 为 true 时取可写数据库，否则取只读数据库；打开失败时返回 null
    private static SQLiteDatabase getDatabase(Context context, boolean autoFull) {
        SQLiteDatabase sqLiteDatabase = null;
        UploadDbHelper dbHelper = UploadDbHelper.getInstance(context);
        try {
            sqLiteDatabase = autoFull ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
        } catch (SQLException e) {
            MtLogger.log("MTUploadDBUtil", e.getMessage());
        }
        return sqLiteDatabase;
    }

    /**
     * 清空表
     *
     * @param context   上下文
     * @param tableName 表名
     */
    public static void clearTable(Context context, String tableName) {
        // A null where clause deletes every row in the table.
        delete(context, tableName, null, null);
    }

    /**
     * 删除表内容
     *
     * @param context     上下文
     * @param tableName   表名
     * @param whereClause 条件
     * @param whereArgs   条件值
     */
    public static void delete(Context context, String tableName, String whereClause, String[] whereArgs) {
        // Like query and insertAll, this does nothing if the writable database cannot be opened.
        SQLiteDatabase sqLiteDatabase = getDatabase(context, true);
        if (sqLiteDatabase != null) {
            sqLiteDatabase.delete(tableName, whereClause, whereArgs);
        }
    }

    /**
     * 批量写入数据
     *
     * @param context       上下文
     * @param tableName     表名
     * @param insertAllList 要保存的数据
     */
    public static void insertAll(Context context, String tableName, List<ContentValues> insertAllList) {
        SQLiteDatabase sqLiteDatabase = getDatabase(context, true);
        // A null or empty list, or a database that failed to open, makes this a no-op. Each row is
        // inserted separately, with no enclosing transaction.
        if (sqLiteDatabase != null && insertAllList != null && !insertAllList.isEmpty()) {
            for (ContentValues contentValues : insertAllList) {
                sqLiteDatabase.insert(tableName, null, contentValues);
            }
        }
    }
}
