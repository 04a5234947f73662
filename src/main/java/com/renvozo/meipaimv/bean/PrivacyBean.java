package com.renvozo.meipaimv.bean;

/**
 * The user's privacy settings (/user/get_privacy.json); a missing switch stays null.
 */
public class PrivacyBean extends BaseBean {

    private String direct_messages_limit;
    private Integer allow_save_medias;
    private Integer forbid_stranger_comment;

    public String getDirect_messages_limit() {
        return direct_messages_limit;
    }

    public void setDirect_messages_limit(String direct_messages_limit) {
        this.direct_messages_limit = direct_messages_limit;
    }

    public Integer getAllow_save_medias() {
        return allow_save_medias;
    }

    public void setAllow_save_medias(Integer allow_save_medias) {
        this.allow_save_medias = allow_save_medias;
    }

    public Integer getForbid_stranger_comment() {
        return forbid_stranger_comment;
    }

    public void setForbid_stranger_comment(Integer forbid_stranger_comment) {
        this.forbid_stranger_comment = forbid_stranger_comment;
    }
}
