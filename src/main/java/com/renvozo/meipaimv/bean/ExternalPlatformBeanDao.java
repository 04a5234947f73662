/*
 * Maps ExternalPlatformBean to the EXTERNAL_PLATFORM_BEAN table for greenDAO. Properties numbers
 * the eight columns, createTable and dropTable manage the schema, bindValues writes a bean into a
 * statement, and readEntity builds or refills a bean from a cursor row. All of these share one
 * column order with id first, so property ordinal n is bind index n+1 and cursor column offset+n.
 * Null fields become SQL NULL and back, and Booleans travel as INTEGER 1 or 0. The key is the text
 * id the caller supplies, not a SQLite rowid.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

public class ExternalPlatformBeanDao extends AbstractDao<ExternalPlatformBean, String> {

    public static final String TABLENAME = "EXTERNAL_PLATFORM_BEAN";

    /**
     * The ordinals give each column's position in the table and in a cursor row, and the boolean
     * argument marks id alone as the primary key. The column name strings must match those written
     * in createTable.
     */
    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property screenName = new Property(1, String.class, "screen_name", false, "SCREEN_NAME");
        public final static Property avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property verifiedReason = new Property(3, String.class, "verified_reason", false, "VERIFIED_REASON");
        public final static Property verified = new Property(4, Boolean.class, "verified", false, "VERIFIED");
        public final static Property isExpired = new Property(5, Boolean.class, "is_expired", false, "IS_EXPIRED");
        public final static Property token = new Property(6, String.class, "token", false, "TOKEN");
        public final static Property isLoginAccount = new Property(7, Boolean.class, "is_login_account", false, "IS_LOGIN_ACCOUNT");
    }


    /**
     * Takes the DaoConfig and the DaoSession that owns this DAO and passes both to the AbstractDao
     * base.
     */
    public ExternalPlatformBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, this can run against a database that already has the table;
        // without it, a second call throws from execSQL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because ID is declared TEXT PRIMARY KEY NOT NULL, SQLite rejects a row whose id was left
        // unbound. The three Boolean properties are stored in INTEGER columns.
        db.execSQL("CREATE TABLE " + constraint + "\"EXTERNAL_PLATFORM_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"SCREEN_NAME\" TEXT," + // 1: screen_name
                "\"AVATAR\" TEXT," + // 2: avatar
                "\"VERIFIED_REASON\" TEXT," + // 3: verified_reason
                "\"VERIFIED\" INTEGER," + // 4: verified
                "\"IS_EXPIRED\" INTEGER," + // 5: is_expired
                "\"TOKEN\" TEXT," + // 6: token
                "\"IS_LOGIN_ACCOUNT\" INTEGER);"); // 7: is_login_account
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is missing throws. In either case, every
        // stored row is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXTERNAL_PLATFORM_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Binds a bean into a reused prepared statement whose parameters are 1-based, so ordinal n
     * goes to index n+1. clearBindings must come first: a null field is simply skipped, and
     * without the clear it would keep the previous bean's value instead of becoming NULL.
     */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, ExternalPlatformBean entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(2, screen_name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
        String verified_reason = entity.getVerified_reason();
        if (verified_reason != null) {
            stmt.bindString(4, verified_reason);
        }
 
        Boolean verified = entity.getVerified();
        if (verified != null) {
            // true binds 1 and false binds 0, so verified=true puts 1 in parameter 5. readEntity
            // turns any nonzero value back into true.
            stmt.bindLong(5, verified ? 1L: 0L);
        }
 
        Boolean is_expired = entity.getIs_expired();
        if (is_expired != null) {
            stmt.bindLong(6, is_expired ? 1L: 0L);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }
 
        Boolean is_login_account = entity.getIs_login_account();
        if (is_login_account != null) {
            stmt.bindLong(8, is_login_account ? 1L: 0L);
        }
    }

    /**
     * Performs the same binding for the platform SQLiteStatement. The two overloads must stay
     * identical, or rows written by the two paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ExternalPlatformBean entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(2, screen_name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }
 
        String verified_reason = entity.getVerified_reason();
        if (verified_reason != null) {
            stmt.bindString(4, verified_reason);
        }
 
        Boolean verified = entity.getVerified();
        if (verified != null) {
            stmt.bindLong(5, verified ? 1L: 0L);
        }
 
        Boolean is_expired = entity.getIs_expired();
        if (is_expired != null) {
            stmt.bindLong(6, is_expired ? 1L: 0L);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }
 
        Boolean is_login_account = entity.getIs_login_account();
        if (is_login_account != null) {
            stmt.bindLong(8, is_login_account ? 1L: 0L);
        }
    }

    /**
     * Reads the primary key from the first of this entity's columns and returns null when that
     * cell is NULL.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExternalPlatformBean readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so each column is read at
        // offset plus its ordinal. The values are passed to the constructor in the same order.
        // Boolean columns use getShort != 0, so 1 gives true, 0 gives false and NULL gives null.
        ExternalPlatformBean entity = new ExternalPlatformBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // screen_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // verified_reason
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // verified
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // is_expired
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // token
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // is_login_account
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExternalPlatformBean entity, int offset) {
        // Refills an existing bean in place with the same column mapping as the constructor path.
        // Every setter runs, so a NULL column resets that field to null rather than keeping its
        // old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setScreen_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVerified_reason(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVerified(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIs_expired(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIs_login_account(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ExternalPlatformBean entity, long rowId) {
        // The key is the caller's text id, so the SQLite rowId passed in is ignored and the bean
        // is left unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ExternalPlatformBean entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExternalPlatformBean entity) {
        // Returns true only when id is set, because id is the sole key column.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells the AbstractDao base that stored beans of this type may be updated
        // rather than treated as read-only.
        return true;
    }
    

    
}
