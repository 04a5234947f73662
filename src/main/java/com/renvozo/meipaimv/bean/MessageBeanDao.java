/*
 * Maps MessageBean objects to the fourteen-column MESSAGE_BEAN table with greenDAO and links each
 * attached entity to the session so its sender can be resolved. Writes go through bindValues,
 * which fills 1-based parameters in column order. Reads go through readEntity, which walks the
 * same columns from a cursor offset. attachEntity hands the entity the DaoSession that
 * MessageBean.getUser uses to load the UserBean. The Properties ordinals, the CREATE TABLE column
 * order, the bind indexes and the cursor offsets must change together.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

/**
 * DAO for table "MESSAGE_BEAN". The key is the server's message id, which grows with time, so it is
 * also the sort key: descending SortKey gives the newest message first, as the API lists them.
 */
public class MessageBeanDao extends AbstractDao<MessageBean, Long> {

    public static final String TABLENAME = "MESSAGE_BEAN";

    /**
     * Properties of entity MessageBean. The ordinal is the column's position in createTable, the
     * binds and the cursor reads.
     */
    public static class Properties {
        /**
         * The key property is named SortKey but binds to the id field and the _id column. Code
         * that filters or orders by the key must use this name, since there is no Properties.Id.
         */
        public final static Property SortKey = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Comment = new Property(2, String.class, "comment", false, "COMMENT");
        public final static Property Caption = new Property(3, String.class, "caption", false, "CAPTION");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Thumbnail_pic = new Property(6, String.class, "thumbnail_pic", false, "THUMBNAIL_PIC");
        public final static Property Comment_id = new Property(7, Long.class, "comment_id", false, "COMMENT_ID");
        public final static Property Created_at = new Property(8, Long.class, "created_at", false, "CREATED_AT");
        public final static Property Media_id = new Property(9, Long.class, "media_id", false, "MEDIA_ID");
        public final static Property Media_cover_pic = new Property(10, String.class, "media_cover_pic", false, "MEDIA_COVER_PIC");
        public final static Property Media_uid = new Property(11, Long.class, "media_uid", false, "MEDIA_UID");
        /**
         * USER_ID holds the UserBean key that MessageBean.getUser loads. createTable declares no
         * foreign key constraint, so the database does not check that the user row exists.
         */
        public final static Property UserId = new Property(12, Long.class, "userId", false, "USER_ID");
        public final static Property Category = new Property(13, String.class, "category", false, "CATEGORY");
    }

    /**
     * Kept separately because attachEntity passes it to every entity, so that each entity's to-one
     * relation can be resolved.
     */
    private DaoSession daoSession;

    public MessageBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id is nullable with no default, matching the null checks in
        // bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"COMMENT\" TEXT," + // 2: comment
                "\"CAPTION\" TEXT," + // 3: caption
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"URL\" TEXT," + // 5: url
                "\"THUMBNAIL_PIC\" TEXT," + // 6: thumbnail_pic
                "\"COMMENT_ID\" INTEGER," + // 7: comment_id
                "\"CREATED_AT\" INTEGER," + // 8: created_at
                "\"MEDIA_ID\" INTEGER," + // 9: media_id
                "\"MEDIA_COVER_PIC\" TEXT," + // 10: media_cover_pic
                "\"MEDIA_UID\" INTEGER," + // 11: media_uid
                "\"USER_ID\" INTEGER," + // 12: userId
                "\"CATEGORY\" TEXT);"); // 13: category
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, MessageBean entity) {
        // Clearing matters because null fields are skipped below: their parameters must read as
        // NULL instead of keeping values bound for a previous message.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so SQLite picks the key on insert and
            // updateKeyAfterInsert writes it back.
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(3, comment);
        }
 
        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(4, caption);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String thumbnail_pic = entity.getThumbnail_pic();
        if (thumbnail_pic != null) {
            stmt.bindString(7, thumbnail_pic);
        }
 
        Long comment_id = entity.getComment_id();
        if (comment_id != null) {
            stmt.bindLong(8, comment_id);
        }
 
        Long created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(9, created_at);
        }
 
        Long media_id = entity.getMedia_id();
        if (media_id != null) {
            stmt.bindLong(10, media_id);
        }
 
        String media_cover_pic = entity.getMedia_cover_pic();
        if (media_cover_pic != null) {
            stmt.bindString(11, media_cover_pic);
        }
 
        Long media_uid = entity.getMedia_uid();
        if (media_uid != null) {
            stmt.bindLong(12, media_uid);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            // Each bind index is the Properties ordinal plus one: UserId has ordinal 12, so it
            // binds at 13, and Category, with ordinal 13, binds at 14.
            stmt.bindLong(13, userId);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(14, category);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageBean entity) {
        // Adapts the Android statement so both bind paths share the one column order above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(MessageBean entity) {
        // Besides the base class's attach handling, the entity receives the session. Without it,
        // getUser would never load the sender from USER_BEAN.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. The isNull test keeps a
        // NULL key as null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MessageBean readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's parameter order, which must equal the column
        // order. The user object is not read here; only its key is, at offset + 12.
        MessageBean entity = new MessageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // comment
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // caption
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // thumbnail_pic
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // comment_id
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // created_at
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // media_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // media_cover_pic
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // media_uid
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // userId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // category
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MessageBean entity, int offset) {
        // Refills an existing object in place with the same mapping. The cached user is left as
        // is, and getUser reloads it when the new userId differs from the resolved key.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setComment(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCaption(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThumbnail_pic(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setComment_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCreated_at(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setMedia_id(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setMedia_cover_pic(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMedia_uid(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setUserId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setCategory(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MessageBean entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the rowid returned by the insert is the key. Writing it
        // back gives an entity inserted with a null id its new key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MessageBean entity) {
        // Returns null both for a null entity and for an entity without an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageBean entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
