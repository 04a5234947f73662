/*
 * Holds a media item's privacy settings as a nullable id and three nullable Integer flags, with an
 * empty constructor and one that sets all four fields; the flags stay plain integers here, with no
 * boolean conversion.
 */
package com.renvozo.meipaimv.bean;

public class MediaPrivacyConfigBean extends BaseBean {
    private Long id;
    private Integer forbid_stranger_comment;//是否允许陌生人评论
    private Integer forbid_comment;//是否允许评论
    private Integer allow_save_medias;//是否允许保存原图原视频

    public MediaPrivacyConfigBean() {
    }

    public MediaPrivacyConfigBean(Long id, Integer forbid_stranger_comment, Integer forbid_comment, Integer allow_save_medias) {
        this.id = id;
        this.forbid_stranger_comment = forbid_stranger_comment;
        this.forbid_comment = forbid_comment;
        this.allow_save_medias = allow_save_medias;
    }

    public Integer getAllow_save_medias() {
        return allow_save_medias;
    }

    public Integer getForbid_comment() {
        return forbid_comment;
    }

    /**
     * Like every Integer getter here, it may return null, so unboxing the result into an int
     * throws NullPointerException when the value was never set.
     */
    public Integer getForbid_stranger_comment() {
        return forbid_stranger_comment;
    }

    public Long getId() {
        return id;
    }

    public void setAllow_save_medias(Integer allow_save_medias) {
        this.allow_save_medias = allow_save_medias;
    }

    public void setForbid_comment(Integer forbid_comment) {
        this.forbid_comment = forbid_comment;
    }

    public void setForbid_stranger_comment(Integer forbid_stranger_comment) {
        this.forbid_stranger_comment = forbid_stranger_comment;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
