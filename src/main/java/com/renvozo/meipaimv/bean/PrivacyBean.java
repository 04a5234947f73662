/*
 * Holds three privacy settings that can only be read, as there are no setters.
 * direct_messages_limit is text while the other two are Integer flags.
 */
package com.renvozo.meipaimv.bean;

/**
 * The user's privacy settings (/user/get_privacy.json); a missing switch stays null.
 */
public class PrivacyBean extends BaseBean {

    private String direct_messages_limit;
    /**
     * Boxed, so an absent value is null rather than 0, and callers must check for null before
     * unboxing or comparing to an int.
     */
    private Integer allow_save_medias;
    private Integer forbid_stranger_comment;

    public String getDirect_messages_limit() {
        return direct_messages_limit;
    }

    public Integer getAllow_save_medias() {
        return allow_save_medias;
    }

    public Integer getForbid_stranger_comment() {
        return forbid_stranger_comment;
    }
}
