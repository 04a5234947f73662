/*
 * Maps FeedMVBean to FEED_MVBEAN with two columns: mid as the key and insertDBTime. mediaBean is
 * left out of the table. Writes go through bindValues and reads through readEntity, both in
 * ordinal order. A null mid on insert lets SQLite assign the key, which updateKeyAfterInsert then
 * copies back into the bean.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "FEED_MVBEAN".
*/
public class FeedMVBeanDao extends AbstractDao<FeedMVBean, Long> {

    public static final String TABLENAME = "FEED_MVBEAN";

    /**
     * Properties of entity FeedMVBean.
    */
    public static class Properties {
        /**
         * mid maps to the _id column, which createTable declares INTEGER PRIMARY KEY, so it
         * aliases the SQLite rowid.
         */
        public final static Property mid = new Property(0, Long.class, "mid", true, "_id");
        public final static Property insertDBTime = new Property(1, Long.class, "insertDBTime", false, "INSERT_DBTIME");
    }


    public FeedMVBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no NOT NULL because, as a rowid alias, inserting NULL makes SQLite pick a new
        // rowid, normally one above the current largest.
        db.execSQL("CREATE TABLE " + constraint + "\"FEED_MVBEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: mid
                "\"INSERT_DBTIME\" INTEGER);"); // 1: insertDBTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FEED_MVBEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, FeedMVBean entity) {
        // clearBindings makes a null field bind as NULL rather than keep the value left by the
        // previous bean on the reused statement.
        stmt.clearBindings();
 
        Long mid = entity.getMid();
        if (mid != null) {
            stmt.bindLong(1, mid);
        }
 
        Long insertDBTime = entity.getInsertDBTime();
        if (insertDBTime != null) {
            stmt.bindLong(2, insertDBTime);
        }
    }

    /**
     * Must stay identical to the DatabaseStatement overload above so that both write paths store
     * the same row.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FeedMVBean entity) {
        stmt.clearBindings();
 
        Long mid = entity.getMid();
        if (mid != null) {
            stmt.bindLong(1, mid);
        }
 
        Long insertDBTime = entity.getInsertDBTime();
        if (insertDBTime != null) {
            stmt.bindLong(2, insertDBTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FeedMVBean readEntity(Cursor cursor, int offset) {
        // Passes the columns to the two-argument constructor in ordinal order, mid then
        // insertDBTime, so mediaBean stays null on every loaded bean.
        FeedMVBean entity = new FeedMVBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // mid
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // insertDBTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeedMVBean entity, int offset) {
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInsertDBTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FeedMVBean entity, long rowId) {
        // Writes the rowid back into mid. For example, after inserting a bean with mid null that
        // SQLite stores at rowid 42, getMid returns 42. When mid was already set, the rowid equals
        // it, so the value does not change.
        entity.setMid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FeedMVBean entity) {
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FeedMVBean entity) {
        // A bean whose mid is null has no key yet; inserting it is what assigns one.
        return entity.getMid() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

    
}
