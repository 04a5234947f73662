/*
 * Builds and versions the database schema for ten entity tables. Static helpers create or drop
 * every table. OpenHelper creates the tables when the database file is first opened, and
 * DevOpenHelper rebuilds them on an upgrade. A DaoMaster instance registers each DAO class, so
 * newSession can hand the collected per-DAO configs to a DaoSession. The call order is: open the
 * database with an OpenHelper, wrap it in a DaoMaster, then call newSession to get working DAOs.
 */
package com.renvozo.meipaimv.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper uses this as the database version. Raising it sends an existing database
     * through onUpgrade, which with DevOpenHelper discards all stored rows.
     */
    public static final int SCHEMA_VERSION = 24;

    /**
     * With ifNotExists true, each table is created only when it is absent. onCreate passes false
     * because a fresh database has no tables yet.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MediaPrivacyConfigBeanDao.createTable(db, ifNotExists);
        UserBeanDao.createTable(db, ifNotExists);
        KEY_VALUEDao.createTable(db, ifNotExists);
        FeedMVBeanDao.createTable(db, ifNotExists);
        ExternalPlatformBeanDao.createTable(db, ifNotExists);
        MediaBeanDao.createTable(db, ifNotExists);
        MessageBeanDao.createTable(db, ifNotExists);
        URLSpanBeanDao.createTable(db, ifNotExists);
        HotBannerBeanDao.createTable(db, ifNotExists);
        MediaRecommendBeanDao.createTable(db, ifNotExists);
    }

    /**
     * Drops the tables in the same order that createAllTables creates them. With ifExists true, a
     * missing table is skipped instead of failing.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        MediaPrivacyConfigBeanDao.dropTable(db, ifExists);
        UserBeanDao.dropTable(db, ifExists);
        KEY_VALUEDao.dropTable(db, ifExists);
        FeedMVBeanDao.dropTable(db, ifExists);
        ExternalPlatformBeanDao.dropTable(db, ifExists);
        MediaBeanDao.dropTable(db, ifExists);
        MessageBeanDao.dropTable(db, ifExists);
        URLSpanBeanDao.dropTable(db, ifExists);
        HotBannerBeanDao.dropTable(db, ifExists);
        MediaRecommendBeanDao.dropTable(db, ifExists);
    }
    
    /**
     * Fixes the version at SCHEMA_VERSION and leaves onUpgrade to subclasses.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping first and then calling onCreate leaves an empty schema at the new version,
            // whatever the old version was.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface, so both constructors share
        // one setup path.
        this(new StandardDatabase(db));
    }

    /**
     * Each registered class gets an entry in daoConfigMap. A DAO class left out here would make
     * the lookup in the DaoSession constructor return null and fail.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MediaPrivacyConfigBeanDao.class);
        registerDaoClass(UserBeanDao.class);
        registerDaoClass(KEY_VALUEDao.class);
        registerDaoClass(FeedMVBeanDao.class);
        registerDaoClass(ExternalPlatformBeanDao.class);
        registerDaoClass(MediaBeanDao.class);
        registerDaoClass(MessageBeanDao.class);
        registerDaoClass(URLSpanBeanDao.class);
        registerDaoClass(HotBannerBeanDao.class);
        registerDaoClass(MediaRecommendBeanDao.class);
    }

    /**
     * With the Session identity scope, loading the same key twice within one session returns the
     * same cached entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Passing IdentityScopeType.None turns that entity caching off.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
