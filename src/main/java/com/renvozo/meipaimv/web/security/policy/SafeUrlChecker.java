/*
 * UrlChecker that accepts file URLs unconditionally, accepts http and https URLs only when
 * UrlSafetyChecker.isAllowedUrl agrees, and rejects every other scheme.
 */
package com.renvozo.meipaimv.web.security.policy;

import android.support.annotation.NonNull;
import android.webkit.URLUtil;

import com.renvozo.meipaimv.web.security.UrlSafetyChecker;

public class SafeUrlChecker implements UrlChecker {
    /**
     * 可以打开任何 file 链接，http 链接需是允许的链接
     */
    @Override
    public boolean accepts(@NonNull String url) {
        if (URLUtil.isFileUrl(url)) {
            return true;
        } else if (URLUtil.isNetworkUrl(url)) {
            return UrlSafetyChecker.isAllowedUrl(url);
        }
        // Reached for any scheme that is neither file nor http or https.
        return false;
    }
}
