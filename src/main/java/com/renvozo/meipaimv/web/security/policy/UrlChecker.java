/*
 * Strategy for deciding whether a URL may be opened; implementations differ only in how strict
 * they are.
 */
package com.renvozo.meipaimv.web.security.policy;

import android.support.annotation.NonNull;

public interface UrlChecker {
    /**
     * 是否可以打开该链接
     */
    boolean accepts(@NonNull String url);
}
