/*
 * Maps URLSpanBean to one SQLite table of five columns through greenDAO's AbstractDao. The
 * Properties ordinals, the createTable columns, the bind indexes and the cursor offsets all follow
 * the same order: id, url, title, icon, mediaId. Writing goes entity to bindValues to statement,
 * and reading goes cursor to readEntity to entity. After an insert, updateKeyAfterInsert copies
 * the new row id back into the entity. Adding or moving a column means changing all four places
 * together.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

/**
 * DAO for table "URLSPAN_BEAN". One row per link in a media caption, found by MEDIA_ID.
 */
public class URLSpanBeanDao extends AbstractDao<URLSpanBean, Long> {

    /**
     * The same name appears quoted and hard-coded in createTable and dropTable.
     */
    public static final String TABLENAME = "URLSPAN_BEAN";

    /**
     * Properties of entity URLSpanBean. The ordinal is the column's position in createTable, the
     * binds and the cursor reads.
     */
    public static class Properties {
        /**
         * The fourth argument marks the primary key; the column name is "_id" while the others are
         * upper-case field names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property MediaId = new Property(4, Long.class, "mediaId", false, "MEDIA_ID");
    }

    public URLSpanBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "URLSPAN_BEAN", so
        // a second call does nothing; with false it fails when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is an INTEGER PRIMARY KEY, so SQLite assigns a row id when none is bound. MEDIA_ID
        // is a plain INTEGER with no index or constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"URLSPAN_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"TITLE\" TEXT," + // 2: title
                "\"ICON\" TEXT," + // 3: icon
                "\"MEDIA_ID\" INTEGER);"); // 4: mediaId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"URLSPAN_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, URLSpanBean entity) {
        // The statement is reused across entities, and a null field is skipped below rather than
        // bound. Clearing first makes every skipped parameter NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Bind indexes are 1-based, so Properties ordinal n goes to index n+1; for example
        // mediaId, ordinal 4, binds at 5.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
 
        Long mediaId = entity.getMediaId();
        if (mediaId != null) {
            stmt.bindLong(5, mediaId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, URLSpanBean entity) {
        // Wraps the platform statement so both overloads share the one binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column offset+0, the "_id" position, and returns null for a NULL cell instead of
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public URLSpanBean readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getLong would return 0 for a NULL cell
        // and lose the difference between null and 0.
        URLSpanBean entity = new URLSpanBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // mediaId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, URLSpanBean entity, int offset) {
        // Overwrites every field of the given entity, so a NULL column sets the field to null
        // rather than keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMediaId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(URLSpanBean entity, long rowId) {
        // For an insert with a null id, SQLite picks the row id, say 7; the entity's id becomes 7
        // and 7 is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(URLSpanBean entity) {
        // Returns null for a null entity instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(URLSpanBean entity) {
        // False means no row id has been assigned, as for a bean that was never inserted.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // True lets the base DAO run updates on existing rows of this table, not only inserts.
        return true;
    }

}
