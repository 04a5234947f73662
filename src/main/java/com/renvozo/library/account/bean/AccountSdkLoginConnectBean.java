/*
 * Holds one login as a flat bean. It has the main client's id, access token, refresh token and
 * their expiry times, the user fields id_ex, user_ex and suggested_info_ex, the platform name,
 * is_register, and a list of AccountModuleClientBean for further clients. The main client's six
 * token fields repeat those of AccountModuleClientBean, so the same values exist in both shapes.
 */
package com.renvozo.library.account.bean;

/**
 * A login's tokens and user data as the account pages and the server hand them over.
 */
public class AccountSdkLoginConnectBean extends AccountSdkBaseBean {
    private String client_id;
    private String access_token;
    private long expires_at;
    private String refresh_token;
    private long refresh_expires_at;
    private long refresh_time;
    /**
     * These three are held as plain strings rather than nested beans, so their contents are not
     * typed here.
     */
    private String id_ex;
    private String user_ex;
    private String suggested_info_ex;
    private String platform;
    /**
     * is_register has no setter and is 0 when never filled.
     */
    private int is_register;
    /**
     * Declared as ArrayList, a Serializable type, rather than List, so the whole bean serializes.
     * It stays null when no module clients were given.
     */
    private java.util.ArrayList<AccountModuleClientBean> moduleClients;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getRefresh_expires_at() {
        return refresh_expires_at;
    }

    public void setRefresh_expires_at(long refresh_expires_at) {
        this.refresh_expires_at = refresh_expires_at;
    }

    public long getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(long refresh_time) {
        this.refresh_time = refresh_time;
    }

    public String getId_ex() {
        return id_ex;
    }

    public void setId_ex(String id_ex) {
        this.id_ex = id_ex;
    }

    public String getUser_ex() {
        return user_ex;
    }

    public void setUser_ex(String user_ex) {
        this.user_ex = user_ex;
    }

    public String getSuggested_info_ex() {
        return suggested_info_ex;
    }

    public void setSuggested_info_ex(String suggested_info_ex) {
        this.suggested_info_ex = suggested_info_ex;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getIs_register() {
        return is_register;
    }

    public java.util.ArrayList<AccountModuleClientBean> getModuleClients() {
        return moduleClients;
    }

    public void setModuleClients(java.util.ArrayList<AccountModuleClientBean> moduleClients) {
        this.moduleClients = moduleClients;
    }
}
