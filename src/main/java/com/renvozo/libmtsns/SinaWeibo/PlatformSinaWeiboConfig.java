/*
 * Plain bean adding three settings to PlatformConfig; nothing is validated, so the strings start
 * null and UserInterval 0. The interval is in seconds, the unit SinaWeiboStore.isUserInfoExpired
 * takes as its period; with 0, any user saved over a millisecond ago counts as expired.
 */
package com.renvozo.libmtsns.SinaWeibo;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

/** Settings of the Sina Weibo platforms (sign-in and the SSO share share them). */
public class PlatformSinaWeiboConfig extends PlatformConfig {
    private String RediretUrl;
    private String Scope;
    /** seconds that a fetched user stays fresh */
    private long UserInterval;

    public String getRediretUrl() {
        return RediretUrl;
    }

    public void setRediretUrl(String rediretUrl) {
        RediretUrl = rediretUrl;
    }

    public String getScope() {
        return Scope;
    }

    public void setScope(String scope) {
        Scope = scope;
    }

    public long getUserInterval() {
        return UserInterval;
    }

    public void setUserInterval(long userInterval) {
        UserInterval = userInterval;
    }
}
