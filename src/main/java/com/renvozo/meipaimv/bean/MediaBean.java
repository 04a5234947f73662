/*
 * Holds the data of one media item: ids, a caption and share captions for several platforms, URLs,
 * sizes, counters, flags, a nested UserBean, a list of URLSpanBean and a MediaPrivacyConfigBean.
 * Most fields use boxed types, so an unset value is null rather than zero or false, while userId
 * is a primitive long that defaults to 0. The long constructor fills every field except user,
 * caption_url_params and privacy_config, which only their setters assign. Getters and setters read
 * and write fields directly, with no checks or conversion.
 */
package com.renvozo.meipaimv.bean;

import java.util.List;

public class MediaBean extends BaseBean {

    private Long id;
    private String caption;
    private String source;
    /**
     * 媒体分享微博时的标题
     */
    private String weibo_share_caption;
    /**
     * 媒体分享Facebook的文字
     */
    private String facebook_share_caption;
    /**
     * 媒体分享微信时的标题
     */
    private String weixin_share_caption;
    /**
     * 媒体分享微信时的子标题
     */
    private String weixin_share_sub_caption;
    /**
     * 媒体分享到朋友圈时标题
     */
    private String weixin_friendfeed_share_caption;
    /**
     * 媒体分享到朋友圈时子标题
     */
    private String weixin_friendfeed_share_sub_caption;
    /**
     * 媒体分享QQ空间时的标题
     */
    private String qzone_share_caption;
    /**
     * 媒体分享QQ空间时的子标题
     */
    private String qzone_share_sub_caption;
    /**
     * 媒体分享QQ的标题
     */
    private String qq_share_caption;
    /**
     * 媒体分享QQ的子标题
     */
    private String qq_share_sub_caption;
    private String url;
    private String video;
    private String cover_pic;
    private String pic_size;
    /**
     * time and the three counters are boxed Integers, so they can be null; unboxing a null one
     * into an int throws NullPointerException.
     */
    private Integer time;
    private Integer comment_count;
    private Integer share_count;
    private Integer like_count;
    /**
     * liked and locked have three states, true, false and null, and null is what a bean built with
     * the empty constructor holds.
     */
    private Boolean liked;
    private Boolean locked;
    /**
     * Stored separately from userId; setting one never updates the other.
     */
    private UserBean user;

    private Long created_at;


    /**
     * Held by reference and not set by either constructor, so it stays null until
     * setCaption_url_params is called.
     */
    private List<URLSpanBean> caption_url_params;
    private MediaPrivacyConfigBean privacy_config;
    /**
     * Kept as an Integer rather than a Boolean like liked and locked; no conversion to a flag
     * happens in this class.
     */
    private Integer has_watermark;


    private String dispatch_video;

    /**
     * Primitive, so it is 0 rather than null when never set, and it is the only field the long
     * constructor requires a non-null value for.
     */
    private long userId;

    /**
     * Leaves every object field null and userId at 0.
     */
    public MediaBean() {
    }

    /**
     * Copies each argument into the field of the same name; user, caption_url_params and
     * privacy_config are not parameters and stay null.
     */
    public MediaBean(Long id, String caption, String source, String weibo_share_caption, String facebook_share_caption, String weixin_share_caption, String weixin_share_sub_caption, String weixin_friendfeed_share_caption, String weixin_friendfeed_share_sub_caption, String qzone_share_caption, String qzone_share_sub_caption, String qq_share_caption, String qq_share_sub_caption, String url, String video, String cover_pic, String pic_size, Integer time, Integer comment_count, Integer share_count, Integer like_count, Boolean liked, Boolean locked, Long created_at, Integer has_watermark, String dispatch_video, long userId) {
        this.id = id;
        this.caption = caption;
        this.source = source;
        this.weibo_share_caption = weibo_share_caption;
        this.facebook_share_caption = facebook_share_caption;
        this.weixin_share_caption = weixin_share_caption;
        this.weixin_share_sub_caption = weixin_share_sub_caption;
        this.weixin_friendfeed_share_caption = weixin_friendfeed_share_caption;
        this.weixin_friendfeed_share_sub_caption = weixin_friendfeed_share_sub_caption;
        this.qzone_share_caption = qzone_share_caption;
        this.qzone_share_sub_caption = qzone_share_sub_caption;
        this.qq_share_caption = qq_share_caption;
        this.qq_share_sub_caption = qq_share_sub_caption;
        this.url = url;
        this.video = video;
        this.cover_pic = cover_pic;
        this.pic_size = pic_size;
        this.time = time;
        this.comment_count = comment_count;
        this.share_count = share_count;
        this.like_count = like_count;
        this.liked = liked;
        this.locked = locked;
        this.created_at = created_at;
        this.has_watermark = has_watermark;
        this.dispatch_video = dispatch_video;
        this.userId = userId;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are seen by this bean and by
     * anyone else holding it.
     */
    public List<URLSpanBean> getCaption_url_params() {
        return caption_url_params;
    }

    public Integer getComment_count() {
        return comment_count;
    }

    public String getCover_pic() {
        return cover_pic;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public String getDispatch_video() {
        return dispatch_video;
    }

    public String getFacebook_share_caption() {
        return facebook_share_caption;
    }

    public Integer getHas_watermark() {
        return has_watermark;
    }

    public Long getId() {
        return id;
    }

    public Integer getLike_count() {
        return like_count;
    }

    /**
     * May return null; writing if (bean.getLiked()) unboxes it and throws NullPointerException
     * when the flag was never set.
     */
    public Boolean getLiked() {
        return liked;
    }

    public Boolean getLocked() {
        return locked;
    }

    public String getPic_size() {
        return pic_size;
    }

    public MediaPrivacyConfigBean getPrivacy_config() {
        return privacy_config;
    }

    public String getQq_share_caption() {
        return qq_share_caption;
    }

    public String getQq_share_sub_caption() {
        return qq_share_sub_caption;
    }

    public String getQzone_share_caption() {
        return qzone_share_caption;
    }

    public String getQzone_share_sub_caption() {
        return qzone_share_sub_caption;
    }

    public Integer getShare_count() {
        return share_count;
    }

    public String getSource() {
        return source;
    }

    public Integer getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Can be null even when getUserId is nonzero, because the two are assigned independently.
     */
    public UserBean getUser() {
        return user;
    }

    /**
     * Returns 0 for a bean that never had a user id set, since the field is primitive.
     */
    public long getUserId() {
        return userId;
    }

    public String getVideo() {
        return video;
    }

    public String getWeibo_share_caption() {
        return weibo_share_caption;
    }

    public String getWeixin_friendfeed_share_caption() {
        return weixin_friendfeed_share_caption;
    }

    public String getWeixin_friendfeed_share_sub_caption() {
        return weixin_friendfeed_share_sub_caption;
    }

    public String getWeixin_share_caption() {
        return weixin_share_caption;
    }

    public String getWeixin_share_sub_caption() {
        return weixin_share_sub_caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Stores the caller's list reference as is; later edits to that list show through
     * getCaption_url_params.
     */
    public void setCaption_url_params(List<URLSpanBean> caption_url_params) {
        this.caption_url_params = caption_url_params;
    }

    public void setComment_count(Integer comment_count) {
        this.comment_count = comment_count;
    }

    public void setCover_pic(String cover_pic) {
        this.cover_pic = cover_pic;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public void setDispatch_video(String dispatch_video) {
        this.dispatch_video = dispatch_video;
    }

    public void setFacebook_share_caption(String facebook_share_caption) {
        this.facebook_share_caption = facebook_share_caption;
    }

    public void setHas_watermark(Integer has_watermark) {
        this.has_watermark = has_watermark;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLike_count(Integer like_count) {
        this.like_count = like_count;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setPic_size(String pic_size) {
        this.pic_size = pic_size;
    }

    /**
     * The only way privacy_config gets a value; neither constructor sets it.
     */
    public void setPrivacy_config(MediaPrivacyConfigBean privacy_config) {
        this.privacy_config = privacy_config;
    }

    public void setQq_share_caption(String qq_share_caption) {
        this.qq_share_caption = qq_share_caption;
    }

    public void setQq_share_sub_caption(String qq_share_sub_caption) {
        this.qq_share_sub_caption = qq_share_sub_caption;
    }

    public void setQzone_share_caption(String qzone_share_caption) {
        this.qzone_share_caption = qzone_share_caption;
    }

    public void setQzone_share_sub_caption(String qzone_share_sub_caption) {
        this.qzone_share_sub_caption = qzone_share_sub_caption;
    }

    public void setShare_count(Integer share_count) {
        this.share_count = share_count;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Does not change userId; callers that need both in step must call setUserId too.
     */
    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * Each share-caption setter writes only its own field; setting one platform's caption leaves
     * its sub-caption and the other platforms' captions unchanged.
     */
    public void setWeibo_share_caption(String weibo_share_caption) {
        this.weibo_share_caption = weibo_share_caption;
    }

    public void setWeixin_friendfeed_share_caption(String weixin_friendfeed_share_caption) {
        this.weixin_friendfeed_share_caption = weixin_friendfeed_share_caption;
    }

    public void setWeixin_friendfeed_share_sub_caption(String weixin_friendfeed_share_sub_caption) {
        this.weixin_friendfeed_share_sub_caption = weixin_friendfeed_share_sub_caption;
    }

    public void setWeixin_share_caption(String weixin_share_caption) {
        this.weixin_share_caption = weixin_share_caption;
    }

    public void setWeixin_share_sub_caption(String weixin_share_sub_caption) {
        this.weixin_share_sub_caption = weixin_share_sub_caption;
    }
}
