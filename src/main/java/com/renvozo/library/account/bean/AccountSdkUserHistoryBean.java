/*
 * Holds one entry of the device's login history for display: the account id, screen name, avatar,
 * phone number with its calling code, email and platform. It adds these fields to what
 * AccountSdkBaseBean holds. The accessors do no checking, so every field is null until it is set,
 * and callers must allow for that.
 */
package com.renvozo.library.account.bean;

/**
 * A user who logged in on this device, for the history list.
 */
public class AccountSdkUserHistoryBean extends AccountSdkBaseBean {
    private String uid;
    private String screen_name;
    private String avatar;
    /**
     * The calling code that goes with phone; the two are stored separately and nothing here joins
     * them.
     */
    private String phone_cc;
    private String phone;
    private String email;
    private String platform;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone_cc() {
        return phone_cc;
    }

    public void setPhone_cc(String phone_cc) {
        this.phone_cc = phone_cc;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
