/*
 * Gives one unit of work its own set of DAOs over a shared database. The constructor clones each
 * DAO config handed over by DaoMaster and gives each clone an identity scope of the requested
 * type. It then builds the DAO on that clone with this session as owner. Finally it registers the
 * DAO under its entity class, so the base session's generic entity calls can find it.
 */
package com.renvozo.meipaimv.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Built once in the constructor and fixed for the life of the session.
     */
    private final MediaPrivacyConfigBeanDao mediaPrivacyConfigBeanDao;
    private final UserBeanDao userBeanDao;
    private final KEY_VALUEDao keyValueDao;
    private final FeedMVBeanDao feedMVBeanDao;
    private final ExternalPlatformBeanDao externalPlatformBeanDao;
    private final MediaBeanDao mediaBeanDao;
    private final MessageBeanDao messageBeanDao;
    private final URLSpanBeanDao urlSpanBeanDao;
    private final HotBannerBeanDao hotBannerBeanDao;
    private final MediaRecommendBeanDao mediaRecommendBeanDao;

    /**
     * Per-session copies of the master's configs. The identity scope lives in these copies, so
     * entity caches are not shared between sessions.
     */
    private final DaoConfig mediaPrivacyConfigBeanDaoConfig;
    private final DaoConfig userBeanDaoConfig;
    private final DaoConfig keyValueDaoConfig;
    private final DaoConfig feedMVBeanDaoConfig;
    private final DaoConfig externalPlatformBeanDaoConfig;
    private final DaoConfig mediaBeanDaoConfig;
    private final DaoConfig messageBeanDaoConfig;
    private final DaoConfig urlSpanBeanDaoConfig;
    private final DaoConfig hotBannerBeanDaoConfig;
    private final DaoConfig mediaRecommendBeanDaoConfig;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the master's config untouched; without the clone, every session would
        // reuse the same identity scope. If a DAO class is missing from daoConfigMap, get returns
        // null and this line throws.
        mediaPrivacyConfigBeanDaoConfig = daoConfigMap.get(MediaPrivacyConfigBeanDao.class).clone();
        mediaPrivacyConfigBeanDaoConfig.initIdentityScope(type);

        userBeanDaoConfig = daoConfigMap.get(UserBeanDao.class).clone();
        userBeanDaoConfig.initIdentityScope(type);

        keyValueDaoConfig = daoConfigMap.get(KEY_VALUEDao.class).clone();
        keyValueDaoConfig.initIdentityScope(type);

        feedMVBeanDaoConfig = daoConfigMap.get(FeedMVBeanDao.class).clone();
        feedMVBeanDaoConfig.initIdentityScope(type);

        externalPlatformBeanDaoConfig = daoConfigMap.get(ExternalPlatformBeanDao.class).clone();
        externalPlatformBeanDaoConfig.initIdentityScope(type);

        mediaBeanDaoConfig = daoConfigMap.get(MediaBeanDao.class).clone();
        mediaBeanDaoConfig.initIdentityScope(type);

        messageBeanDaoConfig = daoConfigMap.get(MessageBeanDao.class).clone();
        messageBeanDaoConfig.initIdentityScope(type);

        urlSpanBeanDaoConfig = daoConfigMap.get(URLSpanBeanDao.class).clone();
        urlSpanBeanDaoConfig.initIdentityScope(type);

        hotBannerBeanDaoConfig = daoConfigMap.get(HotBannerBeanDao.class).clone();
        hotBannerBeanDaoConfig.initIdentityScope(type);

        mediaRecommendBeanDaoConfig = daoConfigMap.get(MediaRecommendBeanDao.class).clone();
        mediaRecommendBeanDaoConfig.initIdentityScope(type);

        // The configs must be ready before the DAOs are built, because each DAO reads its table
        // and identity scope from its config.
        mediaPrivacyConfigBeanDao = new MediaPrivacyConfigBeanDao(mediaPrivacyConfigBeanDaoConfig, this);
        userBeanDao = new UserBeanDao(userBeanDaoConfig, this);
        keyValueDao = new KEY_VALUEDao(keyValueDaoConfig, this);
        feedMVBeanDao = new FeedMVBeanDao(feedMVBeanDaoConfig, this);
        externalPlatformBeanDao = new ExternalPlatformBeanDao(externalPlatformBeanDaoConfig, this);
        mediaBeanDao = new MediaBeanDao(mediaBeanDaoConfig, this);
        messageBeanDao = new MessageBeanDao(messageBeanDaoConfig, this);
        urlSpanBeanDao = new URLSpanBeanDao(urlSpanBeanDaoConfig, this);
        hotBannerBeanDao = new HotBannerBeanDao(hotBannerBeanDaoConfig, this);
        mediaRecommendBeanDao = new MediaRecommendBeanDao(mediaRecommendBeanDaoConfig, this);

        // Maps each entity class to its DAO, so inherited session methods such as insert or load
        // on an entity pick the right DAO.
        registerDao(MediaPrivacyConfigBean.class, mediaPrivacyConfigBeanDao);
        registerDao(UserBean.class, userBeanDao);
        registerDao(KEY_VALUE.class, keyValueDao);
        registerDao(FeedMVBean.class, feedMVBeanDao);
        registerDao(ExternalPlatformBean.class, externalPlatformBeanDao);
        registerDao(MediaBean.class, mediaBeanDao);
        registerDao(MessageBean.class, messageBeanDao);
        registerDao(URLSpanBean.class, urlSpanBeanDao);
        registerDao(HotBannerBean.class, hotBannerBeanDao);
        registerDao(MediaRecommendBean.class, mediaRecommendBeanDao);
    }
    
    /**
     * The returned DAOs belong to this session, and their cached entities are tied to its identity
     * scope.
     */
    public MediaPrivacyConfigBeanDao getMediaPrivacyConfigBeanDao() {
        return mediaPrivacyConfigBeanDao;
    }

    public UserBeanDao getUserBeanDao() {
        return userBeanDao;
    }

    public FeedMVBeanDao getFeedMVBeanDao() {
        return feedMVBeanDao;
    }

    public ExternalPlatformBeanDao getExternalPlatformBeanDao() {
        return externalPlatformBeanDao;
    }

    public MediaBeanDao getMediaBeanDao() {
        return mediaBeanDao;
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }

    public URLSpanBeanDao getURLSpanBeanDao() {
        return urlSpanBeanDao;
    }

    public MediaRecommendBeanDao getMediaRecommendBeanDao() {
        return mediaRecommendBeanDao;
    }

}
