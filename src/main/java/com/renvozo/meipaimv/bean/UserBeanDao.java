/*
 * Maps UserBean objects to rows of the USER_BEAN SQLite table and back, as a greenDAO AbstractDao
 * subclass. Four places must list the 46 columns in the same order: the ordinals in Properties,
 * the column order in createTable, the bind indexes in both bindValues overloads (ordinal + 1),
 * and the cursor offsets in readEntity and createEntity (offset + ordinal). Keyed lookups through
 * findByKey do not read only USER_BEAN. They use the SQL from getSelectSql, which left-joins
 * EXTERNAL_PLATFORM_BEAN four times. readJoinedEntity then splits that wide row into the user and
 * four platform objects in a fixed order. The daoSession given to the constructor is shared by
 * attachEntity and the joined reads, and selectSql is built once and cached.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "USER_BEAN".
 */
public class UserBeanDao extends AbstractDao<UserBean, Long> {

    /**
     * Table name used by generic greenDAO code. It must match the quoted name in createTable and
     * dropTable and the FROM clause in getSelectSql, which all spell it out literally.
     */
    public static final String TABLENAME = "USER_BEAN";
    /**
     * Set once in the constructor. attachEntity hands it to each entity, and the joined read paths
     * use it to reach ExternalPlatformBeanDao for that DAO's column list and row loading.
     */
    private com.renvozo.meipaimv.bean.DaoSession daoSession;

    /**
     * Cached joined SELECT prefix; it stays null until the first getSelectSql call and is never
     * rebuilt afterwards.
     */
    private String selectSql;

    /**
     * Properties of entity UserBean.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (fourth argument true) stored in column "_id". Its logical
         * name "id" differs from the field name userId, and the entity accessors used below are
         * getId and setId.
         */
        public final static Property userId = new Property(0, Long.class, "id", true, "_id");
        /**
         * The first argument is the ordinal, which equals the column position in createTable and
         * the cursor offset used when reading. Bind indexes are one higher, so screen_name at
         * ordinal 1 is bound at index 2.
         */
        public final static Property screenName = new Property(1, String.class, "screen_name", false, "SCREEN_NAME");
        /**
         * Integer properties are stored in INTEGER columns, bound with bindLong and read back with
         * cursor.getInt.
         */
        public final static Property country = new Property(2, Integer.class, "country", false, "COUNTRY");
        public final static Property province = new Property(3, Integer.class, "province", false, "PROVINCE");
        public final static Property city = new Property(4, Integer.class, "city", false, "CITY");
        public final static Property avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property avatarBlur = new Property(6, String.class, "avatar_blur", false, "AVATAR_BLUR");
        public final static Property gender = new Property(7, String.class, "gender", false, "GENDER");
        public final static Property phone = new Property(8, String.class, "phone", false, "PHONE");
        public final static Property phoneFlag = new Property(9, String.class, "phone_flag", false, "PHONE_FLAG");
        /**
         * Boolean properties have no SQLite type of their own. They are written as 1 or 0 in an
         * INTEGER column and read back as getShort != 0.
         */
        public final static Property hasPassword = new Property(10, Boolean.class, "has_password", false, "HAS_PASSWORD");
        public final static Property verified = new Property(11, Boolean.class, "verified", false, "VERIFIED");
        public final static Property followerCount = new Property(12, Integer.class, "follower_count", false, "FOLLOWER_COUNT");
        public final static Property friendCount = new Property(13, Integer.class, "friend_count", false, "FRIEND_COUNT");
        public final static Property videoCount = new Property(14, Integer.class, "video_count", false, "VIDEO_COUNT");
        public final static Property repostCount = new Property(15, Integer.class, "repost_count", false, "REPOST_COUNT");
        public final static Property beLikedCount = new Property(16, Integer.class, "be_liked_count", false, "BE_LIKED_COUNT");
        public final static Property following = new Property(17, Boolean.class, "following", false, "FOLLOWING");
        /**
         * Long timestamp-like values such as this one use bindLong and getLong, so the full 64-bit
         * range is kept.
         */
        public final static Property followingAt = new Property(18, Long.class, "following_at", false, "FOLLOWING_AT");
        public final static Property followedBy = new Property(19, Boolean.class, "followed_by", false, "FOLLOWED_BY");
        public final static Property blocking = new Property(20, Boolean.class, "blocking", false, "BLOCKING");
        public final static Property blockedBy = new Property(21, Boolean.class, "blocked_by", false, "BLOCKED_BY");
        public final static Property createdAt = new Property(22, Long.class, "created_at", false, "CREATED_AT");
        public final static Property birthday = new Property(23, String.class, "birthday", false, "BIRTHDAY");
        public final static Property age = new Property(24, String.class, "age", false, "AGE");
        public final static Property constellation = new Property(25, String.class, "constellation", false, "CONSTELLATION");
        public final static Property description = new Property(26, String.class, "description", false, "DESCRIPTION");
        public final static Property verifiedReason = new Property(27, String.class, "verified_reason", false, "VERIFIED_REASON");
        public final static Property hasPhone = new Property(28, Boolean.class, "has_phone", false, "HAS_PHONE");
        public final static Property url = new Property(29, String.class, "url", false, "URL");
        public final static Property sharePic = new Property(30, String.class, "share_pic", false, "SHARE_PIC");
        public final static Property caption = new Property(31, String.class, "caption", false, "CAPTION");
        public final static Property followedByAt = new Property(32, Long.class, "followed_by_at", false, "FOLLOWED_BY_AT");
        public final static Property suggestionType = new Property(33, Integer.class, "suggestion_type", false, "SUGGESTION_TYPE");
        public final static Property suggestionReason = new Property(34, String.class, "suggestion_reason", false, "SUGGESTION_REASON");
        public final static Property singleColumn = new Property(35, Integer.class, "single_column", false, "SINGLE_COLUMN");
        /**
         * The four *NewId string columns, ordinals 36 to 39, are the join keys that getSelectSql
         * matches against EXTERNAL_PLATFORM_BEAN."ID".
         */
        public final static Property weiboNewId = new Property(36, String.class, "weiboNewId", false, "WEIBO_NEW_ID");
        public final static Property qqNewId = new Property(37, String.class, "qqNewId", false, "QQ_NEW_ID");
        public final static Property facebookNewId = new Property(38, String.class, "facebookNewId", false, "FACEBOOK_NEW_ID");
        public final static Property weixinNewId = new Property(39, String.class, "weixinNewId", false, "WEIXIN_NEW_ID");
        /**
         * Long property at ordinal 40; it is a plain column and takes no part in the joins.
         */
        public final static Property rankId = new Property(40, Long.class, "rankId", false, "RANK_ID");
        public final static Property level = new Property(41, Integer.class, "level", false, "LEVEL");
        public final static Property showPendant = new Property(42, Boolean.class, "show_pendant", false, "SHOW_PENDANT");
        public final static Property hasAssocPhone = new Property(43, Boolean.class, "has_assoc_phone", false, "HAS_ASSOC_PHONE");
        public final static Property relateMeipai = new Property(44, Integer.class, "relate_meipai", false, "RELATE_MEIPAI");
        /**
         * Last ordinal is 45, so the table has 46 columns and the highest bind index in bindValues
         * is 46.
         */
        public final static Property hasMeipai = new Property(45, Integer.class, "has_meipai", false, "HAS_MEIPAI");
    }

    /**
     * greenDAO builds this DAO with its config and the session that owns it. The session is kept
     * because the base class does not expose it in the typed form needed here.
     */
    public UserBeanDao(org.greenrobot.greendao.internal.DaoConfig config, com.renvozo.meipaimv.bean.DaoSession daoSession) {
        super(config, daoSession);
        // Without this assignment, attachEntity would give entities a null session and the joined
        // reads would fail when they fetch the platform DAO.
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid.
        // Inserting a row with that column NULL therefore gets a fresh id assigned, which
        // updateKeyAfterInsert copies back into the entity. Adding or reordering a column here
        // also requires the same change in Properties, both bindValues methods, readEntity and
        // createEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SCREEN_NAME\" TEXT," + // 1: screen_name
                "\"COUNTRY\" INTEGER," + // 2: country
                "\"PROVINCE\" INTEGER," + // 3: province
                "\"CITY\" INTEGER," + // 4: city
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"AVATAR_BLUR\" TEXT," + // 6: avatar_blur
                "\"GENDER\" TEXT," + // 7: gender
                "\"PHONE\" TEXT," + // 8: phone
                "\"PHONE_FLAG\" TEXT," + // 9: phone_flag
                "\"HAS_PASSWORD\" INTEGER," + // 10: has_password
                "\"VERIFIED\" INTEGER," + // 11: verified
                "\"FOLLOWER_COUNT\" INTEGER," + // 12: follower_count
                "\"FRIEND_COUNT\" INTEGER," + // 13: friend_count
                "\"VIDEO_COUNT\" INTEGER," + // 14: video_count
                "\"REPOST_COUNT\" INTEGER," + // 15: repost_count
                "\"BE_LIKED_COUNT\" INTEGER," + // 16: be_liked_count
                "\"FOLLOWING\" INTEGER," + // 17: following
                "\"FOLLOWING_AT\" INTEGER," + // 18: following_at
                "\"FOLLOWED_BY\" INTEGER," + // 19: followed_by
                "\"BLOCKING\" INTEGER," + // 20: blocking
                "\"BLOCKED_BY\" INTEGER," + // 21: blocked_by
                "\"CREATED_AT\" INTEGER," + // 22: created_at
                "\"BIRTHDAY\" TEXT," + // 23: birthday
                "\"AGE\" TEXT," + // 24: age
                "\"CONSTELLATION\" TEXT," + // 25: constellation
                "\"DESCRIPTION\" TEXT," + // 26: description
                "\"VERIFIED_REASON\" TEXT," + // 27: verified_reason
                "\"HAS_PHONE\" INTEGER," + // 28: has_phone
                "\"URL\" TEXT," + // 29: url
                "\"SHARE_PIC\" TEXT," + // 30: share_pic
                "\"CAPTION\" TEXT," + // 31: caption
                "\"FOLLOWED_BY_AT\" INTEGER," + // 32: followed_by_at
                "\"SUGGESTION_TYPE\" INTEGER," + // 33: suggestion_type
                "\"SUGGESTION_REASON\" TEXT," + // 34: suggestion_reason
                "\"SINGLE_COLUMN\" INTEGER," + // 35: single_column
                "\"WEIBO_NEW_ID\" TEXT," + // 36: weiboNewId
                "\"QQ_NEW_ID\" TEXT," + // 37: qqNewId
                "\"FACEBOOK_NEW_ID\" TEXT," + // 38: facebookNewId
                "\"WEIXIN_NEW_ID\" TEXT," + // 39: weixinNewId
                "\"RANK_ID\" INTEGER," + // 40: rankId
                "\"LEVEL\" INTEGER," + // 41: level
                "\"SHOW_PENDANT\" INTEGER," + // 42: show_pendant
                "\"HAS_ASSOC_PHONE\" INTEGER," + // 43: has_assoc_phone
                "\"RELATE_MEIPAI\" INTEGER," + // 44: relate_meipai
                "\"HAS_MEIPAI\" INTEGER);"); // 45: has_meipai
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error; with true
        // it is silently skipped.
        String sql = "DROP TABLE " + (ifExists? "IF EXISTS ": "") + "\"USER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserBean entity) {
        // Statements are reused across entities, and null fields below are skipped rather than
        // bound. Clearing first resets every slot to NULL, so a skipped field is stored as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();

        // A null id is left unbound, so the insert writes NULL into "_id" and SQLite assigns the
        // next rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each block reads one field and binds it at ordinal + 1. Here ordinal 1 (screen_name)
        // goes to index 2.
        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(2, screen_name);
        }
 
        // The Integer is unboxed and widened to long for bindLong; a stored value such as 86 reads
        // back unchanged through getInt.
        Integer country = entity.getCountry();
        if (country != null) {
            stmt.bindLong(3, country);
        }
 
        Integer province = entity.getProvince();
        if (province != null) {
            stmt.bindLong(4, province);
        }
 
        Integer city = entity.getCity();
        if (city != null) {
            stmt.bindLong(5, city);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String avatar_blur = entity.getAvatar_blur();
        if (avatar_blur != null) {
            stmt.bindString(7, avatar_blur);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(8, gender);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String phone_flag = entity.getPhone_flag();
        if (phone_flag != null) {
            stmt.bindString(10, phone_flag);
        }
 
        Boolean has_password = entity.getHas_password();
        if (has_password != null) {
            // true is bound as 1L and false as 0L; readEntity turns them back with getShort != 0.
            stmt.bindLong(11, has_password ? 1L: 0L);
        }
 
        Boolean verified = entity.getVerified();
        if (verified != null) {
            stmt.bindLong(12, verified ? 1L: 0L);
        }
 
        Integer follower_count = entity.getFollower_count();
        if (follower_count != null) {
            stmt.bindLong(13, follower_count);
        }
 
        Integer friend_count = entity.getFriend_count();
        if (friend_count != null) {
            stmt.bindLong(14, friend_count);
        }
 
        Integer video_count = entity.getVideo_count();
        if (video_count != null) {
            stmt.bindLong(15, video_count);
        }
 
        Integer repost_count = entity.getRepost_count();
        if (repost_count != null) {
            stmt.bindLong(16, repost_count);
        }
 
        Integer be_liked_count = entity.getBe_liked_count();
        if (be_liked_count != null) {
            stmt.bindLong(17, be_liked_count);
        }
 
        Boolean following = entity.getFollowing();
        if (following != null) {
            stmt.bindLong(18, following ? 1L: 0L);
        }
 
        // Long values are bound directly, with no narrowing.
        Long following_at = entity.getFollowing_at();
        if (following_at != null) {
            stmt.bindLong(19, following_at);
        }
 
        Boolean followed_by = entity.getFollowed_by();
        if (followed_by != null) {
            stmt.bindLong(20, followed_by ? 1L: 0L);
        }
 
        Boolean blocking = entity.getBlocking();
        if (blocking != null) {
            stmt.bindLong(21, blocking ? 1L: 0L);
        }
 
        Boolean blocked_by = entity.getBlocked_by();
        if (blocked_by != null) {
            stmt.bindLong(22, blocked_by ? 1L: 0L);
        }
 
        Long created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(23, created_at);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(24, birthday);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(25, age);
        }
 
        String constellation = entity.getConstellation();
        if (constellation != null) {
            stmt.bindString(26, constellation);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(27, description);
        }
 
        String verified_reason = entity.getVerified_reason();
        if (verified_reason != null) {
            stmt.bindString(28, verified_reason);
        }
 
        Boolean has_phone = entity.getHas_phone();
        if (has_phone != null) {
            stmt.bindLong(29, has_phone ? 1L: 0L);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(30, url);
        }
 
        String share_pic = entity.getShare_pic();
        if (share_pic != null) {
            stmt.bindString(31, share_pic);
        }
 
        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(32, caption);
        }
 
        Long followed_by_at = entity.getFollowed_by_at();
        if (followed_by_at != null) {
            stmt.bindLong(33, followed_by_at);
        }
 
        Integer suggestion_type = entity.getSuggestion_type();
        if (suggestion_type != null) {
            stmt.bindLong(34, suggestion_type);
        }
 
        String suggestion_reason = entity.getSuggestion_reason();
        if (suggestion_reason != null) {
            stmt.bindString(35, suggestion_reason);
        }
 
        Integer single_column = entity.getSingle_column();
        if (single_column != null) {
            stmt.bindLong(36, single_column);
        }
 
        // The four platform id strings are bound like any other text; their link to
        // EXTERNAL_PLATFORM_BEAN exists only in the joins built by getSelectSql.
        String weiboNewId = entity.getWeiboNewId();
        if (weiboNewId != null) {
            stmt.bindString(37, weiboNewId);
        }
 
        String qqNewId = entity.getQqNewId();
        if (qqNewId != null) {
            stmt.bindString(38, qqNewId);
        }
 
        String facebookNewId = entity.getFacebookNewId();
        if (facebookNewId != null) {
            stmt.bindString(39, facebookNewId);
        }
 
        String weixinNewId = entity.getWeixinNewId();
        if (weixinNewId != null) {
            stmt.bindString(40, weixinNewId);
        }
 
        Long rankId = entity.getRankId();
        if (rankId != null) {
            stmt.bindLong(41, rankId);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(42, level);
        }
 
        Boolean show_pendant = entity.getShow_pendant();
        if (show_pendant != null) {
            stmt.bindLong(43, show_pendant ? 1L: 0L);
        }
 
        Boolean has_assoc_phone = entity.getHas_assoc_phone();
        if (has_assoc_phone != null) {
            stmt.bindLong(44, has_assoc_phone ? 1L: 0L);
        }
 
        Integer relate_meipai = entity.getRelate_meipai();
        if (relate_meipai != null) {
            stmt.bindLong(45, relate_meipai);
        }
 
        Integer has_meipai = entity.getHas_meipai();
        if (has_meipai != null) {
            // Index 46 for ordinal 45 is the last slot. A statement with more placeholders would
            // leave the extra ones NULL from clearBindings.
            stmt.bindLong(46, has_meipai);
        }
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, UserBean entity) {
        // Same binding sequence as the SQLiteStatement overload, but through greenDAO's Database
        // statement wrapper. Both overloads must change together, or rows written by one path
        // would differ from rows written by the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // As in the other overload, a null key stays unbound so SQLite picks the rowid on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(2, screen_name);
        }
 
        Integer country = entity.getCountry();
        if (country != null) {
            stmt.bindLong(3, country);
        }
 
        Integer province = entity.getProvince();
        if (province != null) {
            stmt.bindLong(4, province);
        }
 
        Integer city = entity.getCity();
        if (city != null) {
            stmt.bindLong(5, city);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String avatar_blur = entity.getAvatar_blur();
        if (avatar_blur != null) {
            stmt.bindString(7, avatar_blur);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(8, gender);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String phone_flag = entity.getPhone_flag();
        if (phone_flag != null) {
            stmt.bindString(10, phone_flag);
        }
 
        Boolean has_password = entity.getHas_password();
        if (has_password != null) {
            // Booleans become 1L or 0L here too, keeping both overloads byte-for-byte consistent
            // in what they store.
            stmt.bindLong(11, has_password ? 1L: 0L);
        }
 
        Boolean verified = entity.getVerified();
        if (verified != null) {
            stmt.bindLong(12, verified ? 1L: 0L);
        }
 
        Integer follower_count = entity.getFollower_count();
        if (follower_count != null) {
            stmt.bindLong(13, follower_count);
        }
 
        Integer friend_count = entity.getFriend_count();
        if (friend_count != null) {
            stmt.bindLong(14, friend_count);
        }
 
        Integer video_count = entity.getVideo_count();
        if (video_count != null) {
            stmt.bindLong(15, video_count);
        }
 
        Integer repost_count = entity.getRepost_count();
        if (repost_count != null) {
            stmt.bindLong(16, repost_count);
        }
 
        Integer be_liked_count = entity.getBe_liked_count();
        if (be_liked_count != null) {
            stmt.bindLong(17, be_liked_count);
        }
 
        Boolean following = entity.getFollowing();
        if (following != null) {
            stmt.bindLong(18, following ? 1L: 0L);
        }
 
        Long following_at = entity.getFollowing_at();
        if (following_at != null) {
            stmt.bindLong(19, following_at);
        }
 
        Boolean followed_by = entity.getFollowed_by();
        if (followed_by != null) {
            stmt.bindLong(20, followed_by ? 1L: 0L);
        }
 
        Boolean blocking = entity.getBlocking();
        if (blocking != null) {
            stmt.bindLong(21, blocking ? 1L: 0L);
        }
 
        Boolean blocked_by = entity.getBlocked_by();
        if (blocked_by != null) {
            stmt.bindLong(22, blocked_by ? 1L: 0L);
        }
 
        Long created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(23, created_at);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(24, birthday);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(25, age);
        }
 
        String constellation = entity.getConstellation();
        if (constellation != null) {
            stmt.bindString(26, constellation);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(27, description);
        }
 
        String verified_reason = entity.getVerified_reason();
        if (verified_reason != null) {
            stmt.bindString(28, verified_reason);
        }
 
        Boolean has_phone = entity.getHas_phone();
        if (has_phone != null) {
            stmt.bindLong(29, has_phone ? 1L: 0L);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(30, url);
        }
 
        String share_pic = entity.getShare_pic();
        if (share_pic != null) {
            stmt.bindString(31, share_pic);
        }
 
        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(32, caption);
        }
 
        Long followed_by_at = entity.getFollowed_by_at();
        if (followed_by_at != null) {
            stmt.bindLong(33, followed_by_at);
        }
 
        Integer suggestion_type = entity.getSuggestion_type();
        if (suggestion_type != null) {
            stmt.bindLong(34, suggestion_type);
        }
 
        String suggestion_reason = entity.getSuggestion_reason();
        if (suggestion_reason != null) {
            stmt.bindString(35, suggestion_reason);
        }
 
        Integer single_column = entity.getSingle_column();
        if (single_column != null) {
            stmt.bindLong(36, single_column);
        }
 
        String weiboNewId = entity.getWeiboNewId();
        if (weiboNewId != null) {
            // Weibo id at index 37, followed by QQ at 38, Facebook at 39 and Weixin at 40,
            // matching ordinals 36 to 39.
            stmt.bindString(37, weiboNewId);
        }
 
        String qqNewId = entity.getQqNewId();
        if (qqNewId != null) {
            stmt.bindString(38, qqNewId);
        }
 
        String facebookNewId = entity.getFacebookNewId();
        if (facebookNewId != null) {
            stmt.bindString(39, facebookNewId);
        }
 
        String weixinNewId = entity.getWeixinNewId();
        if (weixinNewId != null) {
            stmt.bindString(40, weixinNewId);
        }
 
        Long rankId = entity.getRankId();
        if (rankId != null) {
            stmt.bindLong(41, rankId);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(42, level);
        }
 
        Boolean show_pendant = entity.getShow_pendant();
        if (show_pendant != null) {
            stmt.bindLong(43, show_pendant ? 1L: 0L);
        }
 
        Boolean has_assoc_phone = entity.getHas_assoc_phone();
        if (has_assoc_phone != null) {
            stmt.bindLong(44, has_assoc_phone ? 1L: 0L);
        }
 
        Integer relate_meipai = entity.getRelate_meipai();
        if (relate_meipai != null) {
            stmt.bindLong(45, relate_meipai);
        }
 
        Integer has_meipai = entity.getHas_meipai();
        if (has_meipai != null) {
            // Final slot, index 46, for ordinal 45.
            stmt.bindLong(46, has_meipai);
        }
    }

    @Override
    protected final void attachEntity(UserBean entity) {
        // Keeps whatever the base class does when an entity is attached before adding the session
        // link below.
        super.attachEntity(entity);
        // Gives the entity a reference to the shared session, using the field stored by the
        // constructor.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Key extraction is the same cursor read as readIdAt, so both paths treat a NULL "_id" as
        // a null key.
        return readIdAt(cursor, offset);
    }    

    @Override
    public UserBean readEntity(Cursor cursor, int offset) {
        // Builds a new object through createEntity, reading 46 columns starting at offset.
        UserBean entity = createEntity(cursor, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserBean entity, int offset) {
        // Refreshes an existing object in place. Every field is overwritten, and a NULL column
        // sets the field to null rather than leaving its old value.
        entity.setId(cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0));
        entity.setScreen_name(cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1));
        entity.setCountry(cursor.isNull(offset + 2) ? null: cursor.getInt(offset + 2));
        entity.setProvince(cursor.isNull(offset + 3) ? null: cursor.getInt(offset + 3));
        entity.setCity(cursor.isNull(offset + 4) ? null: cursor.getInt(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null: cursor.getString(offset + 5));
        entity.setAvatar_blur(cursor.isNull(offset + 6) ? null: cursor.getString(offset + 6));
        entity.setGender(cursor.isNull(offset + 7) ? null: cursor.getString(offset + 7));
        entity.setPhone(cursor.isNull(offset + 8) ? null: cursor.getString(offset + 8));
        entity.setPhone_flag(cursor.isNull(offset + 9) ? null: cursor.getString(offset + 9));
        // Stored booleans come back through getShort: 1 gives true, 0 gives false, and NULL gives
        // null. Any other nonzero value would also read as true.
        entity.setHas_password(cursor.isNull(offset + 10) ? null: cursor.getShort(offset + 10) != 0);
        entity.setVerified(cursor.isNull(offset + 11) ? null: cursor.getShort(offset + 11) != 0);
        entity.setFollower_count(cursor.isNull(offset + 12) ? null: cursor.getInt(offset + 12));
        entity.setFriend_count(cursor.isNull(offset + 13) ? null: cursor.getInt(offset + 13));
        entity.setVideo_count(cursor.isNull(offset + 14) ? null: cursor.getInt(offset + 14));
        entity.setRepost_count(cursor.isNull(offset + 15) ? null: cursor.getInt(offset + 15));
        entity.setBe_liked_count(cursor.isNull(offset + 16) ? null: cursor.getInt(offset + 16));
        entity.setFollowing(cursor.isNull(offset + 17) ? null: cursor.getShort(offset + 17) != 0);
        entity.setFollowing_at(cursor.isNull(offset + 18) ? null: cursor.getLong(offset + 18));
        entity.setFollowed_by(cursor.isNull(offset + 19) ? null: cursor.getShort(offset + 19) != 0);
        entity.setBlocking(cursor.isNull(offset + 20) ? null: cursor.getShort(offset + 20) != 0);
        entity.setBlocked_by(cursor.isNull(offset + 21) ? null: cursor.getShort(offset + 21) != 0);
        entity.setCreated_at(cursor.isNull(offset + 22) ? null: cursor.getLong(offset + 22));
        entity.setBirthday(cursor.isNull(offset + 23) ? null: cursor.getString(offset + 23));
        entity.setAge(cursor.isNull(offset + 24) ? null: cursor.getString(offset + 24));
        entity.setConstellation(cursor.isNull(offset + 25) ? null: cursor.getString(offset + 25));
        entity.setDescription(cursor.isNull(offset + 26) ? null: cursor.getString(offset + 26));
        entity.setVerified_reason(cursor.isNull(offset + 27) ? null: cursor.getString(offset + 27));
        entity.setHas_phone(cursor.isNull(offset + 28) ? null: cursor.getShort(offset + 28) != 0);
        entity.setUrl(cursor.isNull(offset + 29) ? null: cursor.getString(offset + 29));
        entity.setShare_pic(cursor.isNull(offset + 30) ? null: cursor.getString(offset + 30));
        entity.setCaption(cursor.isNull(offset + 31) ? null: cursor.getString(offset + 31));
        entity.setFollowed_by_at(cursor.isNull(offset + 32) ? null: cursor.getLong(offset + 32));
        entity.setSuggestion_type(cursor.isNull(offset + 33) ? null: cursor.getInt(offset + 33));
        entity.setSuggestion_reason(cursor.isNull(offset + 34) ? null: cursor.getString(offset + 34));
        entity.setSingle_column(cursor.isNull(offset + 35) ? null: cursor.getInt(offset + 35));
        // The platform id strings are restored as plain fields; the linked platform objects are
        // filled only by readJoinedEntity.
        entity.setWeiboNewId(cursor.isNull(offset + 36) ? null: cursor.getString(offset + 36));
        entity.setQqNewId(cursor.isNull(offset + 37) ? null: cursor.getString(offset + 37));
        entity.setFacebookNewId(cursor.isNull(offset + 38) ? null: cursor.getString(offset + 38));
        entity.setWeixinNewId(cursor.isNull(offset + 39) ? null: cursor.getString(offset + 39));
        entity.setRankId(cursor.isNull(offset + 40) ? null: cursor.getLong(offset + 40));
        entity.setLevel(cursor.isNull(offset + 41) ? null: cursor.getInt(offset + 41));
        entity.setShow_pendant(cursor.isNull(offset + 42) ? null: cursor.getShort(offset + 42) != 0);
        entity.setHas_assoc_phone(cursor.isNull(offset + 43) ? null: cursor.getShort(offset + 43) != 0);
        entity.setRelate_meipai(cursor.isNull(offset + 44) ? null: cursor.getInt(offset + 44));
        // Offset 45 is the last user column. In a joined row the first platform column follows at
        // offset 46.
        entity.setHas_meipai(cursor.isNull(offset + 45) ? null: cursor.getInt(offset + 45));
     }
    
    /** Reads the user row and its four joined external platform rows. */
    protected UserBean readJoinedEntity(Cursor cursor, boolean lock) {
         // Reads the user part from column 0 of the joined row, passing the lock flag on to the
         // base loader.
         UserBean entity = (UserBean)loadCurrent(cursor, 0, lock);
        // Start of the first platform block: the user column count, 46. Example: if the platform
        // DAO has n columns, the Weibo block starts at 46, QQ at 46 + n, Facebook at 46 + 2n and
        // Weixin at 46 + 3n.
        int offset = getAllColumns().length;

        // Loads the platform entity whose columns begin at offset, which is the T0 block of the
        // joined SELECT, joined on WEIBO_NEW_ID.
        entity.setWeibo(loadCurrentOther(
                daoSession.getExternalPlatformBeanDao(),cursor,offset));
        // The offset must advance by exactly one platform row after each block. A wrong step would
        // make the next object read columns belonging to its neighbour.
        offset += daoSession.getExternalPlatformBeanDao().getAllColumns().length;

        // Second block, T1, joined on QQ_NEW_ID; this order must stay in step with the aliases in
        // getSelectSql.
        entity.setQq(loadCurrentOther(
                daoSession.getExternalPlatformBeanDao(),cursor,offset));
        offset += daoSession.getExternalPlatformBeanDao().getAllColumns().length;

        // Third block, T2, joined on FACEBOOK_NEW_ID.
        entity.setFacebook(loadCurrentOther(
                daoSession.getExternalPlatformBeanDao(),cursor,offset));
        offset += daoSession.getExternalPlatformBeanDao().getAllColumns().length;

        // Fourth and last block, T3, joined on WEIXIN_NEW_ID; no offset update is needed after it.
        entity.setWeixin(loadCurrentOther(
                daoSession.getExternalPlatformBeanDao(),cursor,offset));
         return entity;
    }    
    
    public Long readIdAt(Cursor cursor, int offset) {
        // Reads only the "_id" column at offset + 0; a NULL there yields a null key instead of 0.
        return cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0);
    }
    
    public UserBean createEntity(Cursor cursor, int offset) {
        // Arguments follow ordinals 0 to 45, so this relies on the UserBean constructor taking its
        // parameters in that same order and with these boxed types.
        UserBean dao = new UserBean(
            cursor.isNull(offset + 0) ? null: cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1), // screen_name
            cursor.isNull(offset + 2) ? null: cursor.getInt(offset + 2), // country
            cursor.isNull(offset + 3) ? null: cursor.getInt(offset + 3), // province
            cursor.isNull(offset + 4) ? null: cursor.getInt(offset + 4), // city
            cursor.isNull(offset + 5) ? null: cursor.getString(offset + 5), // avatar
            cursor.isNull(offset + 6) ? null: cursor.getString(offset + 6), // avatar_blur
            cursor.isNull(offset + 7) ? null: cursor.getString(offset + 7), // gender
            cursor.isNull(offset + 8) ? null: cursor.getString(offset + 8), // phone
            cursor.isNull(offset + 9) ? null: cursor.getString(offset + 9), // phone_flag
            cursor.isNull(offset + 10) ? null: cursor.getShort(offset + 10) != 0, // has_password
            cursor.isNull(offset + 11) ? null: cursor.getShort(offset + 11) != 0, // verified
            cursor.isNull(offset + 12) ? null: cursor.getInt(offset + 12), // follower_count
            cursor.isNull(offset + 13) ? null: cursor.getInt(offset + 13), // friend_count
            cursor.isNull(offset + 14) ? null: cursor.getInt(offset + 14), // video_count
            cursor.isNull(offset + 15) ? null: cursor.getInt(offset + 15), // repost_count
            cursor.isNull(offset + 16) ? null: cursor.getInt(offset + 16), // be_liked_count
            cursor.isNull(offset + 17) ? null: cursor.getShort(offset + 17) != 0, // following
            cursor.isNull(offset + 18) ? null: cursor.getLong(offset + 18), // following_at
            cursor.isNull(offset + 19) ? null: cursor.getShort(offset + 19) != 0, // followed_by
            cursor.isNull(offset + 20) ? null: cursor.getShort(offset + 20) != 0, // blocking
            cursor.isNull(offset + 21) ? null: cursor.getShort(offset + 21) != 0, // blocked_by
            cursor.isNull(offset + 22) ? null: cursor.getLong(offset + 22), // created_at
            cursor.isNull(offset + 23) ? null: cursor.getString(offset + 23), // birthday
            cursor.isNull(offset + 24) ? null: cursor.getString(offset + 24), // age
            cursor.isNull(offset + 25) ? null: cursor.getString(offset + 25), // constellation
            cursor.isNull(offset + 26) ? null: cursor.getString(offset + 26), // description
            cursor.isNull(offset + 27) ? null: cursor.getString(offset + 27), // verified_reason
            cursor.isNull(offset + 28) ? null: cursor.getShort(offset + 28) != 0, // has_phone
            cursor.isNull(offset + 29) ? null: cursor.getString(offset + 29), // url
            cursor.isNull(offset + 30) ? null: cursor.getString(offset + 30), // share_pic
            cursor.isNull(offset + 31) ? null: cursor.getString(offset + 31), // caption
            cursor.isNull(offset + 32) ? null: cursor.getLong(offset + 32), // followed_by_at
            cursor.isNull(offset + 33) ? null: cursor.getInt(offset + 33), // suggestion_type
            cursor.isNull(offset + 34) ? null: cursor.getString(offset + 34), // suggestion_reason
            cursor.isNull(offset + 35) ? null: cursor.getInt(offset + 35), // single_column
            cursor.isNull(offset + 36) ? null: cursor.getString(offset + 36), // weiboNewId
            cursor.isNull(offset + 37) ? null: cursor.getString(offset + 37), // qqNewId
            cursor.isNull(offset + 38) ? null: cursor.getString(offset + 38), // facebookNewId
            cursor.isNull(offset + 39) ? null: cursor.getString(offset + 39), // weixinNewId
            cursor.isNull(offset + 40) ? null: cursor.getLong(offset + 40), // rankId
            cursor.isNull(offset + 41) ? null: cursor.getInt(offset + 41), // level
            cursor.isNull(offset + 42) ? null: cursor.getShort(offset + 42) != 0, // show_pendant
            cursor.isNull(offset + 43) ? null: cursor.getShort(offset + 43) != 0, // has_assoc_phone
            cursor.isNull(offset + 44) ? null: cursor.getInt(offset + 44), // relate_meipai
            cursor.isNull(offset + 45) ? null: cursor.getInt(offset + 45) // has_meipai
        );
        // NULL columns become null fields here, just as in readEntity, so an empty column never
        // turns into 0 or false.
        return dao;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(UserBean entity, long rowId) {
        // With "_id" declared INTEGER PRIMARY KEY, the rowid SQLite returns is the new key.
        // Writing it back lets later updates and deletes find the row.
        entity.setId(rowId);
        // The same value is returned as the key for the base class.
        return rowId;
    }
    
    @Override
    public Long getKey(UserBean entity) {
        // Null-safe: a null entity gives a null key instead of throwing.
        return entity != null? entity.getId(): null;
    }

    @Override
    public boolean hasKey(UserBean entity) {
        // Unlike getKey, this dereferences entity, so callers must pass a non-null object. A false
        // result means the row has not been given an id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO these entities may be updated in place by key.
        return true;
    }
    
    protected String getSelectSql() {
        // Built lazily because it needs the session's platform DAO column list. After the first
        // call the cached string is returned as is.
        if(selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The user columns come first, prefixed with alias T, so the cursor layout matches
            // readJoinedEntity starting at column 0.
            org.greenrobot.greendao.internal.SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // The platform column list is appended four times under aliases T0 to T3. This yields
            // four same-sized blocks in the order that readJoinedEntity steps through.
            org.greenrobot.greendao.internal.SqlUtils.appendColumns(builder, "T0", daoSession.getExternalPlatformBeanDao().getAllColumns());
            builder.append(',');
            org.greenrobot.greendao.internal.SqlUtils.appendColumns(builder, "T1", daoSession.getExternalPlatformBeanDao().getAllColumns());
            builder.append(',');
            org.greenrobot.greendao.internal.SqlUtils.appendColumns(builder, "T2", daoSession.getExternalPlatformBeanDao().getAllColumns());
            builder.append(',');
            org.greenrobot.greendao.internal.SqlUtils.appendColumns(builder, "T3", daoSession.getExternalPlatformBeanDao().getAllColumns());
            // The user table is the driving table, so each result row is one user row.
            builder.append(" FROM USER_BEAN T");
            // LEFT JOIN keeps the user row even when WEIBO_NEW_ID is NULL or matches nothing. In
            // that case the T0 columns come back NULL.
            builder.append(" LEFT JOIN EXTERNAL_PLATFORM_BEAN T0 ON T.\"WEIBO_NEW_ID\"=T0.\"ID\"");
            // Same pattern for the QQ id, filling the T1 block.
            builder.append(" LEFT JOIN EXTERNAL_PLATFORM_BEAN T1 ON T.\"QQ_NEW_ID\"=T1.\"ID\"");
            // Same pattern for the Facebook id, filling the T2 block.
            builder.append(" LEFT JOIN EXTERNAL_PLATFORM_BEAN T2 ON T.\"FACEBOOK_NEW_ID\"=T2.\"ID\"");
            // Same pattern for the Weixin id, filling the T3 block. If one id matches several
            // platform rows, the user row is repeated.
            builder.append(" LEFT JOIN EXTERNAL_PLATFORM_BEAN T3 ON T.\"WEIXIN_NEW_ID\"=T3.\"ID\"");
            // The trailing space lets callers append "WHERE " directly, as findByKey does.
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }
    
    public UserBean findByKey(Long key) {
        // Fails unless the entity has exactly one primary key column, because only one argument is
        // bound below.
        assertSinglePk();
        UserBean entity = null;
        // A null key skips the query entirely and returns null.
        if(key != null) {
            StringBuilder builder = new StringBuilder(getSelectSql());
            builder.append("WHERE ");
            // Adds the equality test on the primary key column under alias T, with a placeholder
            // filled from whereArgs.
            org.greenrobot.greendao.internal.SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
            String sql = builder.toString();
            // The key is passed as text; SQLite compares it with the INTEGER "_id" using its usual
            // type affinity.
            String[] whereArgs = { key.toString() };
        
            Cursor cursor = db.rawQuery(sql,whereArgs);
            try {
                // No matching row leaves entity null. One row is read through the joined layout,
                // with the lock flag set to true.
                if(cursor.moveToFirst()) {
                    // A second row means the result is ambiguous; the joins can produce this when
                    // a platform id matches more than one platform row.
                    if(cursor.isLast()) {
                        entity = readJoinedEntity(cursor, true);
                    }else {
                        // The message includes the actual row count so the duplicate can be
                        // traced.
                        throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even when the uniqueness check
                // throws.
                cursor.close();
            }
        }
        // Returns null for a null key or no match; otherwise returns the user with its four
        // platform objects set.
        return entity;
    }

}
