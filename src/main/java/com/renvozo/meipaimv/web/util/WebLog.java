/*
 * Thin logging facade over Debug that uses the fixed tag "MPWeb" for debug and info output.
 */
package com.renvozo.meipaimv.web.util;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.webview.core.CommonWebView;

public class WebLog {
    public static boolean isDebugEnabled() {
        // Debug mode follows the alpha environment flag from ApplicationConfigure.
        return ApplicationConfigure.isAlphaEnvironment();
    }

    private static String getTag(Class klass) {
        String klsName = klass.getSimpleName();
        // E.g. WebCacheStore.class gives "[WebCacheStore] ", which logTagged puts before the
        // message.
        return "[" + klsName + "] ";
    }

    public static void logWebViewInfo(CommonWebView webView) {
        // Only this method checks isDebugEnabled; log and logTagged call Debug.debug every time.
        if (WebLog.isDebugEnabled() && webView != null) {
            Debug.info("MPWeb", "isSystemCore:" + webView.isSystemCore() + "; des:" + webView.getWebCoreDes());
        }
    }

    public static void logTagged(Class klass, String text) {
        Debug.debug("MPWeb", getTag(klass) + text);
    }

    public static void log(String text) {
        Debug.debug("MPWeb", text);
    }

    public static void logError(String text) {
        // Logged without the "MPWeb" tag.
        Debug.error(text);
    }
}
