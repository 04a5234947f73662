/*
 * Carries one source-page code, and is Serializable so it can travel as an Intent or Bundle extra.
 * The constants are spaced by 16 and are plain values rather than separate bits, since 48 equals
 * 16|32.
 */
package com.renvozo.meipaimv.scheme;

import java.io.Serializable;

public class SchemeParams implements Serializable {
    /** 来源页的标志位：私信 */
    public static final int FROM_PAGE_PRIVATE_CHAT = 16;
    /** 来源页的标志位：推送 */
    public static final int FROM_PAGE_PUSH = 32;
    /** 来源页的标志位：首页直播频道 */
    public static final int FROM_PAGE_HOME_LIVE_CHANNEL = 48;
    /** 来源页的标志位：礼物横幅 */
    public static final int FROM_PAGE_WORLD_GIFT_BANNER = 64;


    /** 页面来源类型 */
    public final int fromType;

    /**
     * Any int is accepted; it is not checked against the constants.
     */
    public SchemeParams(int fromType) {
        this.fromType = fromType;
    }
}
