package com.renvozo.meipaimv.database;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Brings the tables of the given DAOs to their current definition while keeping their rows: each
 * old table is renamed, the table is created anew, the columns both share are copied over, and the
 * old one is dropped. A table the old schema lacked is simply created.
 */
public class DbSchemaHelper {

    /**
     * Appended to the table name for the temporary copy, so a table already named that way would
     * collide with the rename.
     */
    private static final String OLD_SUFFIX = "_OLD";

    @SafeVarargs
    public static void migrate(StandardDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig supplies the table name and the column list the DAO class declares now.
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            List<String> oldColumns = getColumns(db, table);
            // An empty list means the table does not exist yet, so there is nothing to rename or
            // copy.
            if (!oldColumns.isEmpty()) {
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + table + OLD_SUFFIX + "\"");
            }
            // Creation must follow the rename, because the new table takes the old name;
            // createTable gets ifNotExists false, so it would fail if the name were still taken.
            createTable(db, daoClass);
            if (!oldColumns.isEmpty()) {
                List<String> kept = new ArrayList<>(Arrays.asList(config.allColumns));
                // retainAll keeps the order of allColumns: with new columns [_id, NAME, EMAIL] and
                // old [_id, NAME, AGE], kept is [_id, NAME], and AGE's data is not copied.
                kept.retainAll(oldColumns);
                // With no shared column no row is copied, and the old rows go with the drop below.
                if (!kept.isEmpty()) {
                    // Each name is double-quoted, giving "_id","NAME", and the same list names the
                    // columns on both sides of INSERT ... SELECT.
                    String columns = "\"" + TextUtils.join("\",\"", kept) + "\"";
                    db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + columns
                            + " FROM \"" + table + OLD_SUFFIX + "\"");
                }
                db.execSQL("DROP TABLE \"" + table + OLD_SUFFIX + "\"");
            }
        }
    }

    /** The table's column names, none when it does not exist. */
    private static List<String> getColumns(Database db, String table) {
        List<String> columns = new ArrayList<>();
        // table_info returns one row per column, and no rows for a table that does not exist.
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            // Closed in finally so that a failing read still releases the cursor.
            cursor.close();
        }
        return columns;
    }

    private static void createTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            // Calls the DAO's static createTable(Database, boolean) by reflection; a DAO class
            // without that method ends in a DaoException.
            daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
        } catch (ReflectiveOperationException e) {
            throw new DaoException("Could not create the table of " + daoClass.getSimpleName(), e);
        }
    }
}
