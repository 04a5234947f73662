/*
 * Fluent holder of init-time settings passed to MeituPush.initAsync: each setter stores a value
 * and returns this for chaining, and the getters read the values back. The exception is
 * setOpenTest, which writes a static flag on MeituPush directly.
 */
package com.renvozo.pushkit.sdk;

import android.util.Log;

public class InitOptions {
    private String appLang;
    private String country;
    private String flavor;
    private String gid;
    private String imei;
    private boolean showLog;
    private long uid;

    private boolean useHttpSig = false;

    public String getAppLang() {
        return appLang;
    }

    public String getCountry() {
        return country;
    }

    public String getFlavor() {
        return flavor;
    }

    public String getGID() {
        return gid;
    }

    public String getImei() {
        return imei;
    }

    public boolean getShowLog() {
       // Logging is on when set explicitly or when the pushkit.mlog tag is loggable at VERBOSE, so
       // setShowLog(false) cannot switch it off in that case.
       return showLog||Log.isLoggable("pushkit.mlog", Log.VERBOSE);
    }

    public long getUid() {
        return uid;
    }

    public boolean isUseHttpSig() {
        return useHttpSig;
    }

    public InitOptions setAppLang(String appLang) {
        this.appLang = appLang;
        return this;
    }
    
    public InitOptions setCountry(String country) {
        this.country = country;
        return this;
    }

    public InitOptions setFlavor(String flavor) {
        this.flavor = flavor;
        return this;
    }

    public InitOptions setGID(String gid) {
        this.gid = gid;
        return this;
    }

    public InitOptions setImei(String imei) {
        this.imei = imei;
        return this;
    }

    /**
     * Takes effect at once for the whole process, not when these options are applied, and cannot
     * be read back through this object.
     */
    public InitOptions setOpenTest(boolean isOpenTest) {
        MeituPush.isOpenTest = isOpenTest;
        return this;
    }

    public InitOptions setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public InitOptions setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public InitOptions setUseHttpSig(boolean useHttpSig) {
        this.useHttpSig = useHttpSig;
        return this;
    }
}
