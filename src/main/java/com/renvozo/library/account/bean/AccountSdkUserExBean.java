/*
 * Plain holder of the stored user: a numeric id, screen name, avatar, phone with its calling code
 * kept apart, and email, each read back as set.
 */
package com.renvozo.library.account.bean;

/**
 * The stored user of the last login (PREFERENCES_KEY_USER).
 */
public class AccountSdkUserExBean extends AccountSdkBaseBean {
    /**
     * A long id defaults to 0 when never set, so 0 cannot be told apart from a missing id.
     */
    private long id;
    private String screen_name;
    private String avatar;
    /**
     * The calling code and the number are separate fields, and this bean never joins them.
     */
    private String phone_cc;
    private String phone;
    private String email;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
}
