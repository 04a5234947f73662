/*
 * Carries the fields of an open-app request as plain getters and setters: target package, link,
 * minimum version, backup scheme and three push texts. SchemeHelper.openBean reads them to build
 * an open-app command URL. Empty strings are left out of that URL, and so is a version of 0 or
 * less.
 */
package com.renvozo.meipaimv.scheme;

import com.renvozo.meipaimv.bean.BaseBean;

public class MTSchemeBean extends BaseBean {

    /**
     * Must be non-empty for buildOpenAppUrl to produce a URL.
     */
    private String package_name;
    private String url;
    /**
     * Primitive int, so an unset value is 0, which buildOpenAppUrl treats as no minimum version.
     */
    private int version;
    private String scheme;
    private String push_title;
    private String push_installed;
    private String push_not_installed;

    public String getPackage_name() {
        return package_name;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public String getScheme() {
        return scheme;
    }

    public String getPush_title() {
        return push_title;
    }

    public String getPush_installed() {
        return push_installed;
    }

    public String getPush_not_installed() {
        return push_not_installed;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setPush_title(String push_title) {
        this.push_title = push_title;
    }

    public void setPush_installed(String push_installed) {
        this.push_installed = push_installed;
    }

    public void setPush_not_installed(String push_not_installed) {
        this.push_not_installed = push_not_installed;
    }
}
