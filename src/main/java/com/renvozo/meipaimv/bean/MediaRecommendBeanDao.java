/*
 * Reads and writes MediaRecommendBean rows with greenDAO. createTable fixes three columns, and
 * bindValues fills 1-based statement parameters from the entity. The readEntity and readKey
 * methods rebuild entities from cursor columns starting at a given offset. Column positions, bind
 * indexes and Properties ordinals must all move together when the schema changes.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

/**
 * DAO for table "MEDIA_RECOMMEND_BEAN". The recommended media itself is not stored in this table.
 */
public class MediaRecommendBeanDao extends AbstractDao<MediaRecommendBean, Long> {

    public static final String TABLENAME = "MEDIA_RECOMMEND_BEAN";

    /**
     * Properties of entity MediaRecommendBean. The ordinal is the column's position in createTable,
     * the binds and the cursor reads.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * recommend_id is an ordinary nullable INTEGER column with no uniqueness rule, so two rows
         * may hold the same recommend_id.
         */
        public final static Property Recommend_id = new Property(1, Long.class, "recommend_id", false, "RECOMMEND_ID");
        public final static Property Unlike_params = new Property(2, String.class, "unlike_params", false, "UNLIKE_PARAMS");
    }

    public MediaRecommendBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_RECOMMEND_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RECOMMEND_ID\" INTEGER," + // 1: recommend_id
                "\"UNLIKE_PARAMS\" TEXT);"); // 2: unlike_params
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_RECOMMEND_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, MediaRecommendBean entity) {
        // Resets every parameter so that a null field below ends up as SQL NULL, instead of a
        // value left from an earlier bind of the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long recommend_id = entity.getRecommend_id();
        if (recommend_id != null) {
            stmt.bindLong(2, recommend_id);
        }
 
        String unlike_params = entity.getUnlike_params();
        if (unlike_params != null) {
            // unlike_params is stored as TEXT exactly as given. An empty string is bound as is;
            // only null becomes NULL.
            stmt.bindString(3, unlike_params);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaRecommendBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id comes back as null, not 0, because of the isNull test; offset is where this
        // entity's columns begin in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MediaRecommendBean readEntity(Cursor cursor, int offset) {
        // Builds the entity through its three-argument constructor, so media stays null on every
        // loaded object.
        MediaRecommendBean entity = new MediaRecommendBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // recommend_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // unlike_params
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MediaRecommendBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecommend_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUnlike_params(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MediaRecommendBean entity, long rowId) {
        // Copies the rowid that SQLite assigned to _id back into the entity, so an entity inserted
        // with a null id receives its generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MediaRecommendBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaRecommendBean entity) {
        // Requires a non-null entity; getKey tolerates null but this method dereferences its
        // argument.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
