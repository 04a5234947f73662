/*
 * Two constants naming external share platforms, with no fields or behavior.
 */
package com.renvozo.meipaimv.community.share.type;

public enum ExternalShareType {
    /**
     * 新浪微博
     */
    SINA_WEIBO,

    /**
     * Facebook
     */
    FACEBOOK
}
