/*
 * Holds the eight fields of one external platform record. ExternalPlatformBeanDao stores each
 * instance as one row of EXTERNAL_PLATFORM_BEAN. The DAO builds instances through the full
 * constructor when reading rows and reads them through the getters when binding, with id as the
 * primary key.
 */
package com.renvozo.meipaimv.bean;

public class ExternalPlatformBean extends BaseBean {
    /**
     * id is the TEXT primary key in the DAO's table and is declared NOT NULL there, so a bean with
     * a null id cannot be inserted.
     */
    private String id;
    private String screen_name;
    private String avatar;
    private String verified_reason;
    /**
     * The Booleans are boxed so that null survives storage. The DAO leaves a null unbound, stores
     * true and false as 1 and 0, and reads NULL back as null.
     */
    private Boolean verified;
    private Boolean is_expired;
    private String token;
    private Boolean is_login_account;

    public ExternalPlatformBean() {
    }

    /**
     * The parameter order matches the DAO's column order 0 to 7, and readEntity relies on it.
     * Reordering either side would silently swap values of the same type, such as screen_name and
     * avatar.
     */
    public ExternalPlatformBean(String id, String screen_name, String avatar, String verified_reason, Boolean verified, Boolean is_expired, String token, Boolean is_login_account) {
        this.id = id;
        this.screen_name = screen_name;
        this.avatar = avatar;
        this.verified_reason = verified_reason;
        this.verified = verified;
        this.is_expired = is_expired;
        this.token = token;
        this.is_login_account = is_login_account;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    public Boolean getIs_expired() {
        return is_expired;
    }

    public Boolean getIs_login_account() {
        return is_login_account;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getToken() {
        return token;
    }

    public Boolean getVerified() {
        return verified;
    }

    public String getVerified_reason() {
        return verified_reason;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_expired(Boolean is_expired) {
        this.is_expired = is_expired;
    }

    public void setIs_login_account(Boolean is_login_account) {
        this.is_login_account = is_login_account;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setVerified_reason(String verified_reason) {
        this.verified_reason = verified_reason;
    }
}
