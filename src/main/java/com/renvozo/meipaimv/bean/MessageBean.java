/*
 * Holds one persisted message row plus a lazily loaded sender. The scalar fields mirror the
 * MESSAGE_BEAN columns in MessageBeanDao's order, and userId is the stored link. user is fetched
 * through the DaoSession that the DAO injects when it attaches the entity. getUser and setUser
 * keep user, userId and user__resolvedKey consistent, so a changed userId triggers a reload.
 */
package com.renvozo.meipaimv.bean;

/**
 * Entity for table "MESSAGE_BEAN": one notice of a message list (API /message/android.json),
 * stamped with its MessageCategory value. The sender is a to-one relation to USER_BEAN by userId.
 */
public class MessageBean extends BaseBean {
    private Long id;
    private String type;
    private String comment;
    private String caption;
    private String description;
    private String url;
    private String thumbnail_pic;
    private Long comment_id;
    private Long created_at;
    private Long media_id;
    private String media_cover_pic;
    private Long media_uid;
    private Long userId;
    private String category;

    private UserBean user;
    /**
     * The userId for which user was last loaded or set; a mismatch with userId means user is
     * stale. It is transient, so Java serialization skips it.
     */
    private transient Long user__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public MessageBean() {
    }

    /**
     * Constructor in column order, used by MessageBeanDao.readEntity. The user object is not an
     * argument and is resolved later from userId.
     */
    public MessageBean(Long id, String type, String comment, String caption, String description, String url, String thumbnail_pic, Long comment_id, Long created_at, Long media_id, String media_cover_pic, Long media_uid, Long userId, String category) {
        this.id = id;
        this.type = type;
        this.comment = comment;
        this.caption = caption;
        this.description = description;
        this.url = url;
        this.thumbnail_pic = thumbnail_pic;
        this.comment_id = comment_id;
        this.created_at = created_at;
        this.media_id = media_id;
        this.media_cover_pic = media_cover_pic;
        this.media_uid = media_uid;
        this.userId = userId;
        this.category = category;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail_pic() {
        return thumbnail_pic;
    }

    public void setThumbnail_pic(String thumbnail_pic) {
        this.thumbnail_pic = thumbnail_pic;
    }

    public Long getComment_id() {
        return comment_id;
    }

    public void setComment_id(Long comment_id) {
        this.comment_id = comment_id;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public Long getMedia_id() {
        return media_id;
    }

    public void setMedia_id(Long media_id) {
        this.media_id = media_id;
    }

    public String getMedia_cover_pic() {
        return media_cover_pic;
    }

    public void setMedia_cover_pic(String media_cover_pic) {
        this.media_cover_pic = media_cover_pic;
    }

    public Long getMedia_uid() {
        return media_uid;
    }

    public void setMedia_uid(Long media_uid) {
        this.media_uid = media_uid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Set by MessageBeanDao.attachEntity. While it stays null, getUser never queries the
        // database and only returns what setUser stored.
        this.daoSession = daoSession;
    }

    /** To-one relationship, resolved on first access while attached to a session. */
    public UserBean getUser() {
        // Trace: with userId 5 and nothing resolved, the first call loads user 5 and records 5,
        // and a second call returns the cached object. After setUserId(7) the keys differ, so the
        // next call loads user 7.
        Long __key = this.userId;
        if (daoSession != null && (user__resolvedKey == null || !user__resolvedKey.equals(__key))) {
            // The load runs outside the lock; only the two assignments are synchronized, so user
            // and user__resolvedKey are written together under the object's lock.
            UserBean userNew = daoSession.getUserBeanDao().load(__key);
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(UserBean user) {
        synchronized (this) {
            this.user = user;
            // userId follows the given user and is null when user is null. Marking it resolved
            // stops getUser from reloading and replacing the object passed in.
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }
}
