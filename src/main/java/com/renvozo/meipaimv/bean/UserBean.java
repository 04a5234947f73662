/*
 * Holds one user profile both for API answers and for a database row. The persisted fields go
 * through the long constructor. Four platform bindings are loaded lazily from a DaoSession through
 * their *NewId keys. Each relation getter keeps the loaded object and the key it was loaded for,
 * and loads again only when that key changes. The share dicts and the session are never part of
 * the row, and a bean that was never attached to a session just returns whatever relation objects
 * were set on it.
 */
package com.renvozo.meipaimv.bean;

/**
 * Entity for table "USER_BEAN". The columns are those of UserBeanDao, in its order; field names are
 * the API's JSON keys. The four platform bindings are to-one relations joined by the *NewId
 * columns to EXTERNAL_PLATFORM_BEAN; the share texts are not stored.
 */
public class UserBean extends BaseBean {
    /**
     * Boxed primary key, null until the row exists.
     */
    private Long id;
    private String screen_name;
    private Integer country;
    private Integer province;
    private Integer city;
    private String avatar;
    private String avatar_blur;
    private String gender;
    private String phone;
    private String phone_flag;
    private Boolean has_password;
    private Boolean verified;
    /**
     * Counts are boxed Integers, so an absent count is null, and unboxing it without a check
     * throws NullPointerException.
     */
    private Integer follower_count;
    private Integer friend_count;
    private Integer video_count;
    private Integer repost_count;
    private Integer be_liked_count;
    private Boolean following;
    private Long following_at;
    private Boolean followed_by;
    private Boolean blocking;
    private Boolean blocked_by;
    private Long created_at;
    private String birthday;
    private String age;
    private String constellation;
    private String description;
    private String verified_reason;
    private Boolean has_phone;
    private String url;
    private String share_pic;
    private String caption;
    private Long followed_by_at;
    private Integer suggestion_type;
    private String suggestion_reason;
    private Integer single_column;
    /**
     * Key of the weibo ExternalPlatformBean row. Changing it with setWeiboNewId does not clear the
     * cached weibo object; only the next getWeibo with a session notices the new key.
     */
    private String weiboNewId;
    private String qqNewId;
    private String facebookNewId;
    private String weixinNewId;
    private Long rankId;
    private Integer level;
    private Boolean show_pendant;
    private Boolean has_assoc_phone;
    private Integer relate_meipai;
    private Integer has_meipai;

    private ExternalPlatformBean weibo;
    /**
     * The key the cached weibo object was loaded for. It is transient, so serializing the bean
     * drops it and the relation is resolved again after deserialization.
     */
    private transient String weibo__resolvedKey;
    private ExternalPlatformBean qq;
    private transient String qq__resolvedKey;
    private ExternalPlatformBean facebook;
    private transient String facebook__resolvedKey;
    private ExternalPlatformBean weixin;
    private transient String weixin__resolvedKey;

    /**
     * Filled only from outside this class: the constructor never sets these and there are no
     * setters, so a bean built from a row has them all null.
     */
    private ShareDictBean weibo_share_dict;
    private ShareDictBean qq_share_dict;
    private ShareDictBean qzone_share_dict;
    private ShareDictBean weixin_share_dict;
    private ShareDictBean weixin_friendfeed_share_dict;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public UserBean() {
    }

    /**
     * Sets only the persisted columns; the four relation objects, their resolved keys, the share
     * dicts and the session all start null.
     */
    public UserBean(Long id, String screen_name, Integer country, Integer province, Integer city, String avatar, String avatar_blur, String gender, String phone, String phone_flag, Boolean has_password, Boolean verified, Integer follower_count, Integer friend_count, Integer video_count, Integer repost_count, Integer be_liked_count, Boolean following, Long following_at, Boolean followed_by, Boolean blocking, Boolean blocked_by, Long created_at, String birthday, String age, String constellation, String description, String verified_reason, Boolean has_phone, String url, String share_pic, String caption, Long followed_by_at, Integer suggestion_type, String suggestion_reason, Integer single_column, String weiboNewId, String qqNewId, String facebookNewId, String weixinNewId, Long rankId, Integer level, Boolean show_pendant, Boolean has_assoc_phone, Integer relate_meipai, Integer has_meipai) {
        this.id = id;
        this.screen_name = screen_name;
        this.country = country;
        this.province = province;
        this.city = city;
        this.avatar = avatar;
        this.avatar_blur = avatar_blur;
        this.gender = gender;
        this.phone = phone;
        this.phone_flag = phone_flag;
        this.has_password = has_password;
        this.verified = verified;
        this.follower_count = follower_count;
        this.friend_count = friend_count;
        this.video_count = video_count;
        this.repost_count = repost_count;
        this.be_liked_count = be_liked_count;
        this.following = following;
        this.following_at = following_at;
        this.followed_by = followed_by;
        this.blocking = blocking;
        this.blocked_by = blocked_by;
        this.created_at = created_at;
        this.birthday = birthday;
        this.age = age;
        this.constellation = constellation;
        this.description = description;
        this.verified_reason = verified_reason;
        this.has_phone = has_phone;
        this.url = url;
        this.share_pic = share_pic;
        this.caption = caption;
        this.followed_by_at = followed_by_at;
        this.suggestion_type = suggestion_type;
        this.suggestion_reason = suggestion_reason;
        this.single_column = single_column;
        this.weiboNewId = weiboNewId;
        this.qqNewId = qqNewId;
        this.facebookNewId = facebookNewId;
        this.weixinNewId = weixinNewId;
        this.rankId = rankId;
        this.level = level;
        this.show_pendant = show_pendant;
        this.has_assoc_phone = has_assoc_phone;
        this.relate_meipai = relate_meipai;
        this.has_meipai = has_meipai;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Attaches the bean to a session so that the relation getters can load platform rows;
        // passing null detaches it, and the cached objects stay.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public Integer getCountry() {
        return country;
    }

    public void setCountry(Integer country) {
        this.country = country;
    }

    public Integer getProvince() {
        return province;
    }

    public void setProvince(Integer province) {
        this.province = province;
    }

    public Integer getCity() {
        return city;
    }

    public void setCity(Integer city) {
        this.city = city;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar_blur() {
        return avatar_blur;
    }

    public void setAvatar_blur(String avatar_blur) {
        this.avatar_blur = avatar_blur;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone_flag() {
        return phone_flag;
    }

    public void setPhone_flag(String phone_flag) {
        this.phone_flag = phone_flag;
    }

    public Boolean getHas_password() {
        return has_password;
    }

    public void setHas_password(Boolean has_password) {
        this.has_password = has_password;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public Integer getFollower_count() {
        return follower_count;
    }

    public void setFollower_count(Integer follower_count) {
        this.follower_count = follower_count;
    }

    public Integer getFriend_count() {
        return friend_count;
    }

    public void setFriend_count(Integer friend_count) {
        this.friend_count = friend_count;
    }

    public Integer getVideo_count() {
        return video_count;
    }

    public void setVideo_count(Integer video_count) {
        this.video_count = video_count;
    }

    public Integer getRepost_count() {
        return repost_count;
    }

    public void setRepost_count(Integer repost_count) {
        this.repost_count = repost_count;
    }

    public Integer getBe_liked_count() {
        return be_liked_count;
    }

    public void setBe_liked_count(Integer be_liked_count) {
        this.be_liked_count = be_liked_count;
    }

    public Boolean getFollowing() {
        return following;
    }

    public void setFollowing(Boolean following) {
        this.following = following;
    }

    public Long getFollowing_at() {
        return following_at;
    }

    public void setFollowing_at(Long following_at) {
        this.following_at = following_at;
    }

    public Boolean getFollowed_by() {
        return followed_by;
    }

    public void setFollowed_by(Boolean followed_by) {
        this.followed_by = followed_by;
    }

    public Boolean getBlocking() {
        return blocking;
    }

    public void setBlocking(Boolean blocking) {
        this.blocking = blocking;
    }

    public Boolean getBlocked_by() {
        return blocked_by;
    }

    public void setBlocked_by(Boolean blocked_by) {
        this.blocked_by = blocked_by;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVerified_reason() {
        return verified_reason;
    }

    public void setVerified_reason(String verified_reason) {
        this.verified_reason = verified_reason;
    }

    public Boolean getHas_phone() {
        return has_phone;
    }

    public void setHas_phone(Boolean has_phone) {
        this.has_phone = has_phone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Long getFollowed_by_at() {
        return followed_by_at;
    }

    public void setFollowed_by_at(Long followed_by_at) {
        this.followed_by_at = followed_by_at;
    }

    public Integer getSuggestion_type() {
        return suggestion_type;
    }

    public void setSuggestion_type(Integer suggestion_type) {
        this.suggestion_type = suggestion_type;
    }

    public String getSuggestion_reason() {
        return suggestion_reason;
    }

    public void setSuggestion_reason(String suggestion_reason) {
        this.suggestion_reason = suggestion_reason;
    }

    public Integer getSingle_column() {
        return single_column;
    }

    public void setSingle_column(Integer single_column) {
        this.single_column = single_column;
    }

    public String getWeiboNewId() {
        return weiboNewId;
    }

    public void setWeiboNewId(String weiboNewId) {
        this.weiboNewId = weiboNewId;
    }

    public String getQqNewId() {
        return qqNewId;
    }

    public void setQqNewId(String qqNewId) {
        this.qqNewId = qqNewId;
    }

    public String getFacebookNewId() {
        return facebookNewId;
    }

    public void setFacebookNewId(String facebookNewId) {
        this.facebookNewId = facebookNewId;
    }

    public String getWeixinNewId() {
        return weixinNewId;
    }

    public void setWeixinNewId(String weixinNewId) {
        this.weixinNewId = weixinNewId;
    }

    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Boolean getShow_pendant() {
        return show_pendant;
    }

    public void setShow_pendant(Boolean show_pendant) {
        this.show_pendant = show_pendant;
    }

    public Boolean getHas_assoc_phone() {
        return has_assoc_phone;
    }

    public void setHas_assoc_phone(Boolean has_assoc_phone) {
        this.has_assoc_phone = has_assoc_phone;
    }

    public Integer getRelate_meipai() {
        return relate_meipai;
    }

    public void setRelate_meipai(Integer relate_meipai) {
        this.relate_meipai = relate_meipai;
    }

    public Integer getHas_meipai() {
        return has_meipai;
    }

    public void setHas_meipai(Integer has_meipai) {
        this.has_meipai = has_meipai;
    }

    /** To-one relationship, resolved on first access while attached to a session. */
    public ExternalPlatformBean getWeibo() {
        String __key = this.weiboNewId;
        if (daoSession != null && (weibo__resolvedKey == null || weibo__resolvedKey != __key)) {
            ExternalPlatformBean weiboNew = daoSession.getExternalPlatformBeanDao().load(__key);
            synchronized (this) {
                weibo = weiboNew;
                weibo__resolvedKey = __key;
            }
        }
        return weibo;
    }

    public void setWeibo(ExternalPlatformBean weibo) {
        synchronized (this) {
            this.weibo = weibo;
            // The id is taken from the given object, so the row key always matches it and a null
            // object clears the key.
            weiboNewId = weibo == null ? null : weibo.getId();
            // Storing the same String object as weiboNewId makes the next getWeibo skip the load
            // and return this object. A null object leaves the key null, so a session-attached
            // getter loads again.
            weibo__resolvedKey = weiboNewId;
        }
    }

    /** To-one relationship, resolved on first access while attached to a session. */
    public ExternalPlatformBean getQq() {
        String __key = this.qqNewId;
        if (daoSession != null && (qq__resolvedKey == null || qq__resolvedKey != __key)) {
            ExternalPlatformBean qqNew = daoSession.getExternalPlatformBeanDao().load(__key);
            synchronized (this) {
                qq = qqNew;
                qq__resolvedKey = __key;
            }
        }
        return qq;
    }

    /**
     * Like setWeibo: keeps qq, qqNewId and qq__resolvedKey consistent under one lock.
     */
    public void setQq(ExternalPlatformBean qq) {
        synchronized (this) {
            this.qq = qq;
            qqNewId = qq == null ? null : qq.getId();
            qq__resolvedKey = qqNewId;
        }
    }

    /** To-one relationship, resolved on first access while attached to a session. */
    public ExternalPlatformBean getFacebook() {
        String __key = this.facebookNewId;
        if (daoSession != null && (facebook__resolvedKey == null || facebook__resolvedKey != __key)) {
            ExternalPlatformBean facebookNew = daoSession.getExternalPlatformBeanDao().load(__key);
            synchronized (this) {
                facebook = facebookNew;
                facebook__resolvedKey = __key;
            }
        }
        return facebook;
    }

    /**
     * Like setWeibo: keeps facebook, facebookNewId and facebook__resolvedKey consistent under one
     * lock.
     */
    public void setFacebook(ExternalPlatformBean facebook) {
        synchronized (this) {
            this.facebook = facebook;
            facebookNewId = facebook == null ? null : facebook.getId();
            facebook__resolvedKey = facebookNewId;
        }
    }

    /** To-one relationship, resolved on first access while attached to a session. */
    public ExternalPlatformBean getWeixin() {
        String __key = this.weixinNewId;
        if (daoSession != null && (weixin__resolvedKey == null || weixin__resolvedKey != __key)) {
            ExternalPlatformBean weixinNew = daoSession.getExternalPlatformBeanDao().load(__key);
            synchronized (this) {
                weixin = weixinNew;
                weixin__resolvedKey = __key;
            }
        }
        return weixin;
    }

    /**
     * Like setWeibo: keeps weixin, weixinNewId and weixin__resolvedKey consistent under one lock.
     */
    public void setWeixin(ExternalPlatformBean weixin) {
        synchronized (this) {
            this.weixin = weixin;
            weixinNewId = weixin == null ? null : weixin.getId();
            weixin__resolvedKey = weixinNewId;
        }
    }

    /**
     * Returns null for a bean built from a database row, since the constructor does not fill the
     * share dicts.
     */
    public ShareDictBean getWeibo_share_dict() {
        return weibo_share_dict;
    }

    public ShareDictBean getQq_share_dict() {
        return qq_share_dict;
    }

    public ShareDictBean getQzone_share_dict() {
        return qzone_share_dict;
    }

    public ShareDictBean getWeixin_share_dict() {
        return weixin_share_dict;
    }

    public ShareDictBean getWeixin_friendfeed_share_dict() {
        return weixin_friendfeed_share_dict;
    }
}
