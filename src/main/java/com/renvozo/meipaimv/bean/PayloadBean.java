/*
 * Carries one push notification through the app: its text fields, the target user id, the reminder
 * counts it brought, a flag for whether it came from a tap on the push, and an MTSchemeBean. Every
 * field is freely set and read, and nothing is derived or checked.
 */
package com.renvozo.meipaimv.bean;

import com.renvozo.meipaimv.scheme.MTSchemeBean;

/**
 * A push as the app handles it: its text and url, the user it is for, its reminders, and the app it opens.
 */
public class PayloadBean extends BaseBean {

    private String url;
    private String caption;
    private String desc;
    /**
     * Primitive, so a payload whose uid was never set reads as 0, not null.
     */
    private long uid;
    /**
     * Defaults to false, so the flag is true only after setFromClickedPush(true).
     */
    private boolean fromClickedPush;
    /**
     * Null after the no-argument constructor; only the one-argument constructor or setMessage
     * fills it.
     */
    private RemindBean message;
    private MTSchemeBean mtSchemeBean;

    public PayloadBean() {
    }

    /**
     * Sets only the reminder counts; url, caption, desc and mtSchemeBean stay null, uid stays 0
     * and fromClickedPush stays false.
     */
    public PayloadBean(RemindBean message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isFromClickedPush() {
        return fromClickedPush;
    }

    public void setFromClickedPush(boolean fromClickedPush) {
        this.fromClickedPush = fromClickedPush;
    }

    public RemindBean getMessage() {
        return message;
    }

    public void setMessage(RemindBean message) {
        this.message = message;
    }

    public MTSchemeBean getMtSchemeBean() {
        return mtSchemeBean;
    }

    public void setMtSchemeBean(MTSchemeBean mtSchemeBean) {
        this.mtSchemeBean = mtSchemeBean;
    }
}
