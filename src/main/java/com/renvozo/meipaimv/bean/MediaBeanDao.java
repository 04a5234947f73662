/*
 * Maps MediaBean objects to rows of one SQLite table for greenDAO. createTable and dropTable
 * manage the table, bindValues writes an entity's fields into an insert or update statement, and
 * the readEntity forms turn a cursor row back into an entity. The id column is the key: inserting
 * without one lets SQLite assign it, and updateKeyAfterInsert writes it back. One column order
 * holds everywhere: a property's ordinal equals its position in the CREATE statement, its bind
 * index minus one, and its cursor offset. Changing a column means changing all of these together,
 * along with the argument order of MediaBean's constructor.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

/**
 * DAO for table "MEDIA_BEAN". The media's user, caption URL spans and privacy config live in their
 * own tables; LocalDataManager joins them by USER_ID and the media id.
 */
public class MediaBeanDao extends AbstractDao<MediaBean, Long> {

    /**
     * The SQL below quotes "MEDIA_BEAN" literally rather than using this constant, so renaming the
     * table means changing those literals too.
     */
    public static final String TABLENAME = "MEDIA_BEAN";

    /**
     * Properties of entity MediaBean. The ordinal is the column's position in createTable, the
     * binds and the cursor reads.
     */
    public static class Properties {
        /**
         * The fourth argument marks the primary key. Its column is "_id", unlike the other
         * columns, whose names are the field names in upper case.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Caption = new Property(1, String.class, "caption", false, "CAPTION");
        public final static Property Source = new Property(2, String.class, "source", false, "SOURCE");
        public final static Property Weibo_share_caption = new Property(3, String.class, "weibo_share_caption", false, "WEIBO_SHARE_CAPTION");
        public final static Property Facebook_share_caption = new Property(4, String.class, "facebook_share_caption", false, "FACEBOOK_SHARE_CAPTION");
        public final static Property Weixin_share_caption = new Property(5, String.class, "weixin_share_caption", false, "WEIXIN_SHARE_CAPTION");
        public final static Property Weixin_share_sub_caption = new Property(6, String.class, "weixin_share_sub_caption", false, "WEIXIN_SHARE_SUB_CAPTION");
        public final static Property Weixin_friendfeed_share_caption = new Property(7, String.class, "weixin_friendfeed_share_caption", false, "WEIXIN_FRIENDFEED_SHARE_CAPTION");
        public final static Property Weixin_friendfeed_share_sub_caption = new Property(8, String.class, "weixin_friendfeed_share_sub_caption", false, "WEIXIN_FRIENDFEED_SHARE_SUB_CAPTION");
        public final static Property Qzone_share_caption = new Property(9, String.class, "qzone_share_caption", false, "QZONE_SHARE_CAPTION");
        public final static Property Qzone_share_sub_caption = new Property(10, String.class, "qzone_share_sub_caption", false, "QZONE_SHARE_SUB_CAPTION");
        public final static Property Qq_share_caption = new Property(11, String.class, "qq_share_caption", false, "QQ_SHARE_CAPTION");
        public final static Property Qq_share_sub_caption = new Property(12, String.class, "qq_share_sub_caption", false, "QQ_SHARE_SUB_CAPTION");
        public final static Property Url = new Property(13, String.class, "url", false, "URL");
        public final static Property Video = new Property(14, String.class, "video", false, "VIDEO");
        public final static Property Cover_pic = new Property(15, String.class, "cover_pic", false, "COVER_PIC");
        public final static Property Pic_size = new Property(16, String.class, "pic_size", false, "PIC_SIZE");
        /**
         * Time, the counts and has_watermark are Integer fields kept in INTEGER columns. Being
         * boxed, each can be null and is then stored as SQL NULL.
         */
        public final static Property Time = new Property(17, Integer.class, "time", false, "TIME");
        public final static Property Comment_count = new Property(18, Integer.class, "comment_count", false, "COMMENT_COUNT");
        public final static Property Share_count = new Property(19, Integer.class, "share_count", false, "SHARE_COUNT");
        public final static Property Like_count = new Property(20, Integer.class, "like_count", false, "LIKE_COUNT");
        /**
         * SQLite has no boolean type, so liked and locked are stored as INTEGER 1 or 0 and read
         * back as nonzero or zero.
         */
        public final static Property Liked = new Property(21, Boolean.class, "liked", false, "LIKED");
        public final static Property Locked = new Property(22, Boolean.class, "locked", false, "LOCKED");
        /**
         * Apart from the id, created_at is the only nullable Long column.
         */
        public final static Property Created_at = new Property(23, Long.class, "created_at", false, "CREATED_AT");
        public final static Property Has_watermark = new Property(24, Integer.class, "has_watermark", false, "HAS_WATERMARK");
        public final static Property Dispatch_video = new Property(25, String.class, "dispatch_video", false, "DISPATCH_VIDEO");
        /**
         * The only primitive property, so it can never be null; this matches the column's NOT NULL
         * constraint.
         */
        public final static Property UserId = new Property(26, long.class, "userId", false, "USER_ID");
    }

    /**
     * greenDAO passes the table's config and the owning session; the DAO declares no state of its
     * own.
     */
    public MediaBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement begins CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing. With false, it throws in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so a row inserted
        // with a NULL id gets the next free rowid. USER_ID is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CAPTION\" TEXT," + // 1: caption
                "\"SOURCE\" TEXT," + // 2: source
                "\"WEIBO_SHARE_CAPTION\" TEXT," + // 3: weibo_share_caption
                "\"FACEBOOK_SHARE_CAPTION\" TEXT," + // 4: facebook_share_caption
                "\"WEIXIN_SHARE_CAPTION\" TEXT," + // 5: weixin_share_caption
                "\"WEIXIN_SHARE_SUB_CAPTION\" TEXT," + // 6: weixin_share_sub_caption
                "\"WEIXIN_FRIENDFEED_SHARE_CAPTION\" TEXT," + // 7: weixin_friendfeed_share_caption
                "\"WEIXIN_FRIENDFEED_SHARE_SUB_CAPTION\" TEXT," + // 8: weixin_friendfeed_share_sub_caption
                "\"QZONE_SHARE_CAPTION\" TEXT," + // 9: qzone_share_caption
                "\"QZONE_SHARE_SUB_CAPTION\" TEXT," + // 10: qzone_share_sub_caption
                "\"QQ_SHARE_CAPTION\" TEXT," + // 11: qq_share_caption
                "\"QQ_SHARE_SUB_CAPTION\" TEXT," + // 12: qq_share_sub_caption
                "\"URL\" TEXT," + // 13: url
                "\"VIDEO\" TEXT," + // 14: video
                "\"COVER_PIC\" TEXT," + // 15: cover_pic
                "\"PIC_SIZE\" TEXT," + // 16: pic_size
                "\"TIME\" INTEGER," + // 17: time
                "\"COMMENT_COUNT\" INTEGER," + // 18: comment_count
                "\"SHARE_COUNT\" INTEGER," + // 19: share_count
                "\"LIKE_COUNT\" INTEGER," + // 20: like_count
                "\"LIKED\" INTEGER," + // 21: liked
                "\"LOCKED\" INTEGER," + // 22: locked
                "\"CREATED_AT\" INTEGER," + // 23: created_at
                "\"HAS_WATERMARK\" INTEGER," + // 24: has_watermark
                "\"DISPATCH_VIDEO\" TEXT," + // 25: dispatch_video
                "\"USER_ID\" INTEGER NOT NULL);"); // 26: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that isn't there throws. The quoted name matches
        // the one createTable uses.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, MediaBean entity) {
        // The statement is reused between entities, so old bindings are cleared first. A field
        // left unbound after this stays SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Bind indexes are 1-based, one more than the property ordinal: id, ordinal 0, binds at 1.
        // Each null field is skipped, so its column gets NULL, and with a null id on insert SQLite
        // assigns the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(2, caption);
        }
 
        // The share-caption fields follow in ordinal order, each bound at its ordinal plus one.
        // Binding one at the wrong index would shift its value into another column without any
        // error.
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(3, source);
        }
 
        String weibo_share_caption = entity.getWeibo_share_caption();
        if (weibo_share_caption != null) {
            stmt.bindString(4, weibo_share_caption);
        }
 
        String facebook_share_caption = entity.getFacebook_share_caption();
        if (facebook_share_caption != null) {
            stmt.bindString(5, facebook_share_caption);
        }
 
        String weixin_share_caption = entity.getWeixin_share_caption();
        if (weixin_share_caption != null) {
            stmt.bindString(6, weixin_share_caption);
        }
 
        String weixin_share_sub_caption = entity.getWeixin_share_sub_caption();
        if (weixin_share_sub_caption != null) {
            stmt.bindString(7, weixin_share_sub_caption);
        }
 
        String weixin_friendfeed_share_caption = entity.getWeixin_friendfeed_share_caption();
        if (weixin_friendfeed_share_caption != null) {
            stmt.bindString(8, weixin_friendfeed_share_caption);
        }
 
        String weixin_friendfeed_share_sub_caption = entity.getWeixin_friendfeed_share_sub_caption();
        if (weixin_friendfeed_share_sub_caption != null) {
            stmt.bindString(9, weixin_friendfeed_share_sub_caption);
        }
 
        String qzone_share_caption = entity.getQzone_share_caption();
        if (qzone_share_caption != null) {
            stmt.bindString(10, qzone_share_caption);
        }
 
        String qzone_share_sub_caption = entity.getQzone_share_sub_caption();
        if (qzone_share_sub_caption != null) {
            stmt.bindString(11, qzone_share_sub_caption);
        }
 
        String qq_share_caption = entity.getQq_share_caption();
        if (qq_share_caption != null) {
            stmt.bindString(12, qq_share_caption);
        }
 
        String qq_share_sub_caption = entity.getQq_share_sub_caption();
        if (qq_share_sub_caption != null) {
            stmt.bindString(13, qq_share_sub_caption);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(14, url);
        }
 
        String video = entity.getVideo();
        if (video != null) {
            stmt.bindString(15, video);
        }
 
        String cover_pic = entity.getCover_pic();
        if (cover_pic != null) {
            stmt.bindString(16, cover_pic);
        }
 
        String pic_size = entity.getPic_size();
        if (pic_size != null) {
            stmt.bindString(17, pic_size);
        }
 
        // Integer fields unbox and widen to long for bindLong; a time of 90 binds as 90L.
        Integer time = entity.getTime();
        if (time != null) {
            stmt.bindLong(18, time);
        }
 
        Integer comment_count = entity.getComment_count();
        if (comment_count != null) {
            stmt.bindLong(19, comment_count);
        }
 
        Integer share_count = entity.getShare_count();
        if (share_count != null) {
            stmt.bindLong(20, share_count);
        }
 
        Integer like_count = entity.getLike_count();
        if (like_count != null) {
            stmt.bindLong(21, like_count);
        }
 
        Boolean liked = entity.getLiked();
        if (liked != null) {
            // true binds 1 and false binds 0; readEntity maps these back with != 0.
            stmt.bindLong(22, liked ? 1L: 0L);
        }
 
        Boolean locked = entity.getLocked();
        if (locked != null) {
            stmt.bindLong(23, locked ? 1L: 0L);
        }
 
        Long created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(24, created_at);
        }
 
        Integer has_watermark = entity.getHas_watermark();
        if (has_watermark != null) {
            stmt.bindLong(25, has_watermark);
        }
 
        String dispatch_video = entity.getDispatch_video();
        // dispatch_video, ordinal 25, binds at 26 and is the last nullable column.
        if (dispatch_video != null) {
            stmt.bindString(26, dispatch_video);
        }
        // userId is bound without a null check because the property is a primitive long, so the
        // NOT NULL column always gets a number.
        stmt.bindLong(27, entity.getUserId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaBean entity) {
        // Wrapping the raw SQLiteStatement sends both statement kinds through the one bindValues
        // above, so the column order is kept in a single place.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0; a NULL id yields a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MediaBean readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the same code reads the
        // entity from a joined query. With offset 5, the id is column 5 and userId is column 31.
        // Arguments go to the constructor in column order.
        MediaBean entity = new MediaBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // caption
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // source
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // weibo_share_caption
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // facebook_share_caption
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // weixin_share_caption
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // weixin_share_sub_caption
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // weixin_friendfeed_share_caption
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // weixin_friendfeed_share_sub_caption
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // qzone_share_caption
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // qzone_share_sub_caption
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // qq_share_caption
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // qq_share_sub_caption
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // url
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // video
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // cover_pic
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // pic_size
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // time
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // comment_count
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // share_count
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // like_count
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // liked
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // locked
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // created_at
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // has_watermark
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // dispatch_video
            cursor.getLong(offset + 26) // userId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MediaBean entity, int offset) {
        // Overwrites every field of an existing object, nulls included, so a refreshed entity
        // keeps no stale value. Columns are read at the same offsets as in the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCaption(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSource(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWeibo_share_caption(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFacebook_share_caption(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWeixin_share_caption(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWeixin_share_sub_caption(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWeixin_friendfeed_share_caption(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setWeixin_friendfeed_share_sub_caption(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setQzone_share_caption(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setQzone_share_sub_caption(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setQq_share_caption(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setQq_share_sub_caption(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVideo(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCover_pic(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPic_size(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTime(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setComment_count(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setShare_count(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setLike_count(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        // getShort(...) != 0 turns the stored 1 or 0 back into true or false; a NULL column
        // becomes null rather than false.
        entity.setLiked(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setLocked(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setCreated_at(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setHas_watermark(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setDispatch_video(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // Read without an isNull check, since the NOT NULL column means a row from this table
        // always has a value here.
        entity.setUserId(cursor.getLong(offset + 26));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MediaBean entity, long rowId) {
        // rowId is the id SQLite assigned or kept, and writing it to the entity lets later updates
        // and deletes find the row. For example, an entity inserted with a null id that receives
        // rowid 42 then reports getId() as 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MediaBean entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaBean entity) {
        // false means the entity has no row id yet, as before its first insert.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // true tells greenDAO that the entity's fields can be set after construction, which
        // updateKeyAfterInsert and the in-place readEntity rely on.
        return true;
    }

}
