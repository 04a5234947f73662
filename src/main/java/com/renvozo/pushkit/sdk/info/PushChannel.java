/*
 * Enumerates push delivery channels, each with a fixed integer id that travels in intents and
 * token records. Lookup and the helper predicates compare ids rather than enum identity, and
 * unknown ids fall back to NONE.
 */
package com.renvozo.pushkit.sdk.info;

/**
 * 消息渠道.
 */
public enum PushChannel {
    NONE(0),
    GE_TUI(1),
    XIAO_MI(2),
    APNS(3),
    FCM(4),
    MT_PUSH(5),
    HUA_WEI(6),
    MEI_ZU(7),
    OPPO(8),
    VIVO(9),
    PUSH_10(10),
    ;

    /**
     * Set from the constructor argument; ids are unique across constants, so getPushChannel finds
     * at most one match.
     */
    int channelId = 0;

    PushChannel(int channelId) {
        this.channelId = channelId;
    }

    public int getPushChannelId() {
        return channelId;
    }

    /**
     * Linear scan over values(); an unknown id such as 42 yields NONE rather than null, so callers
     * need no null check.
     */
    public static PushChannel getPushChannel(int channelId) {
        for (PushChannel p : PushChannel.values()) {
            if (p.channelId == channelId) {
                return p;
            }
        }
        return NONE;
    }

    /**
     * True only for ids 2, 6, 7, 8 and 9; null, NONE and every other channel give false.
     */
    public static boolean isManufactor(PushChannel pushChannel) {
        if (pushChannel != null) {
            int pushChannelId = pushChannel.getPushChannelId();
            return pushChannelId == XIAO_MI.getPushChannelId()
                    || pushChannelId == HUA_WEI.getPushChannelId()
                    || pushChannelId == MEI_ZU.getPushChannelId()
                    || pushChannelId == OPPO.getPushChannelId()
                    || pushChannelId == VIVO.getPushChannelId();
        }
        return false;
    }

    public static boolean isManufactor(TokenInfo tokenInfo) {
        if (tokenInfo != null && tokenInfo.pushChannel != null) {
            return isManufactor(tokenInfo.pushChannel);
        }
        return false;
    }

    /**
     * True only when the token's channel id equals MT_PUSH's 5; a null token or channel gives
     * false.
     */
    public static boolean isMeitu(TokenInfo tokenInfo) {
        if (tokenInfo != null && tokenInfo.pushChannel != null) {
            return tokenInfo.pushChannel.getPushChannelId() == MT_PUSH.getPushChannelId();
        }
        return false;
    }

    /**
     * Accepts ids 1 through 9 except 3, so NONE (0), APNS (3) and PUSH_10 (10) are invalid;
     * isValid(4) is true, isValid(10) false.
     */
    public static boolean isValid(int channelId) {
        return channelId > NONE.getPushChannelId()
                && channelId <= VIVO.getPushChannelId()
                && channelId != APNS.getPushChannelId();
    }
}
