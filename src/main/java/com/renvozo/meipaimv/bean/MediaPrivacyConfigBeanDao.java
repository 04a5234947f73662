/*
 * Maps MediaPrivacyConfigBean objects to rows of one SQLite table through greenDAO. The static
 * createTable and dropTable manage the schema. bindValues writes an entity's four nullable fields
 * into an insert or update statement, and the readEntity and readKey methods turn cursor rows back
 * into entities. The column order fixed in createTable, the 1-based bind indexes, the 0-based
 * cursor offsets and the Properties ordinals must stay in step, so adding or moving a column means
 * changing all of them together.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

/**
 * DAO for table "MEDIA_PRIVACY_CONFIG_BEAN". The key is the id of the media the settings belong to.
 */
public class MediaPrivacyConfigBeanDao extends AbstractDao<MediaPrivacyConfigBean, Long> {

    public static final String TABLENAME = "MEDIA_PRIVACY_CONFIG_BEAN";

    /**
     * Properties of entity MediaPrivacyConfigBean. The ordinal is the column's position in
     * createTable, the binds and the cursor reads.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The settings are Integer columns, written with bindLong and read with getInt, so any int
         * value round-trips and null stays SQL NULL.
         */
        public final static Property Forbid_stranger_comment = new Property(1, Integer.class, "forbid_stranger_comment", false, "FORBID_STRANGER_COMMENT");
        public final static Property Forbid_comment = new Property(2, Integer.class, "forbid_comment", false, "FORBID_COMMENT");
        public final static Property Allow_save_medias = new Property(3, Integer.class, "allow_save_medias", false, "ALLOW_SAVE_MEDIAS");
    }

    public MediaPrivacyConfigBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists set, creating the table again on an existing database does nothing
        // instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_PRIVACY_CONFIG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FORBID_STRANGER_COMMENT\" INTEGER," + // 1: forbid_stranger_comment
                "\"FORBID_COMMENT\" INTEGER," + // 2: forbid_comment
                "\"ALLOW_SAVE_MEDIAS\" INTEGER);"); // 3: allow_save_medias
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_PRIVACY_CONFIG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, MediaPrivacyConfigBean entity) {
        // Clearing first matters when a statement is reused: null fields are skipped below, and
        // their parameters must read as NULL rather than keep a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each is the Properties ordinal plus one. An unbound id
            // leaves _id NULL, and SQLite then assigns the key on insert.
            stmt.bindLong(1, id);
        }
 
        Integer forbid_stranger_comment = entity.getForbid_stranger_comment();
        if (forbid_stranger_comment != null) {
            stmt.bindLong(2, forbid_stranger_comment);
        }
 
        Integer forbid_comment = entity.getForbid_comment();
        if (forbid_comment != null) {
            stmt.bindLong(3, forbid_comment);
        }
 
        Integer allow_save_medias = entity.getAllow_save_medias();
        if (allow_save_medias != null) {
            stmt.bindLong(4, allow_save_medias);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaPrivacyConfigBean entity) {
        // Wraps the Android statement so that both statement types share one binding order.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so the same reader
        // works when these columns follow another table's. The isNull test keeps a NULL key as
        // null rather than a 0 from getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MediaPrivacyConfigBean readEntity(Cursor cursor, int offset) {
        MediaPrivacyConfigBean entity = new MediaPrivacyConfigBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // forbid_stranger_comment
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // forbid_comment
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // allow_save_medias
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MediaPrivacyConfigBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setForbid_stranger_comment(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setForbid_comment(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setAllow_save_medias(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MediaPrivacyConfigBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY the rowid is the _id value, so this copies the key SQLite
        // chose back into the entity. For example, inserting with a null id into an empty table
        // yields 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MediaPrivacyConfigBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaPrivacyConfigBean entity) {
        // Unlike getKey, this has no null check, so callers must pass a non-null entity.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
