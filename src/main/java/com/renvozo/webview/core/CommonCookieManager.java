/*
 * Wraps the web SDK's CookieManager in one lazily created, process-wide wrapper whose methods pass
 * each call straight through. getInstance builds the wrapper on its first call while holding the
 * class lock. The wrapped manager is fetched once in the constructor and reused after that. Every
 * method catches any exception from the SDK and prints its stack trace, so callers never see a
 * failure. hasCookies returns false when the underlying call throws.
 */
package com.renvozo.webview.core;

import com.tencent.smtt.sdk.CookieManager;

public class CommonCookieManager {
    private CookieManager cookieManager;
    private static CommonCookieManager instance;

    private CommonCookieManager() {
        cookieManager = CookieManager.getInstance();
    }

    public synchronized static CommonCookieManager getInstance() {
        if (instance == null) {
            instance = new CommonCookieManager();
        }
        return instance;
    }

    public void setCookie(String url, String value) {
        try {
            cookieManager.setCookie(url, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setAcceptCookie(boolean value) {
        try {
            cookieManager.setAcceptCookie(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAllCookie() {
        try {
            cookieManager.removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        try {
            cookieManager.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasCookies() {
        boolean has = false;
        try {
            has = cookieManager.hasCookies();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return has;
    }

}
