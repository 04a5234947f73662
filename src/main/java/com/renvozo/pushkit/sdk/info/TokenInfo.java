/*
 * An immutable pairing of a push channel with the device token it issued. isDiff decides whether a
 * newly obtained token should replace a stored one. equals and hashCode compare both channel and
 * token, so instances work as map keys or set members.
 */
package com.renvozo.pushkit.sdk.info;

import android.text.TextUtils;

public class TokenInfo {
    public final PushChannel pushChannel;
    public final String deviceToken;

    public TokenInfo(PushChannel pushChannel, String deviceToken) {
        this.pushChannel = pushChannel;
        this.deviceToken = deviceToken;
    }

    /**
     * False whenever the new info is unusable: null, no channel, an invalid channel id or an empty
     * token. Otherwise it is true when there is no old info or the token strings differ. Only the
     * token is compared, so the same token under a new channel counts as no change.
     */
    public static boolean isDiff(TokenInfo oldInfo, TokenInfo newInfo) {
        boolean newValidate = newInfo != null
                && newInfo.pushChannel != null
                && PushChannel.isValid(newInfo.pushChannel.getPushChannelId())
                && !TextUtils.isEmpty(newInfo.deviceToken);
        if (newValidate) {
            return oldInfo == null || (newInfo.deviceToken != null && !newInfo.deviceToken.equals(oldInfo.deviceToken));
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        TokenInfo tokenInfo = (TokenInfo) obj;

        // Enum constants are singletons, so a reference comparison is enough for the channel.
        if (pushChannel != tokenInfo.pushChannel) return false;
        return deviceToken != null ? deviceToken.equals(tokenInfo.deviceToken) : tokenInfo.deviceToken == null;

    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, consistent with equals treating two null tokens or channels as
        // equal.
        int result = pushChannel != null ? pushChannel.hashCode() : 0;
        result = 31 * result + (deviceToken != null ? deviceToken.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TokenInfo{" +
                "pushChannel=" + pushChannel +
                ", deviceToken='" + deviceToken + '\'' +
                '}';
    }
}
