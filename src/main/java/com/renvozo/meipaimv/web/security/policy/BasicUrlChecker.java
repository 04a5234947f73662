/*
 * The most permissive UrlChecker: it accepts any file URL or any http or https URL and rejects
 * every other scheme, such as "javascript:" or "content:".
 */
package com.renvozo.meipaimv.web.security.policy;

import android.support.annotation.NonNull;
import android.webkit.URLUtil;

public class BasicUrlChecker implements UrlChecker {
    /**
     * 可以打开任何 file 链接和 http 链接
     */
    @Override
    public boolean accepts(@NonNull String url) {
        return URLUtil.isFileUrl(url) || URLUtil.isNetworkUrl(url);
    }
}
