package com.renvozo.meipaimv.community.main.event;

/**
 * What the badge on the main screen's user-centre avatar shows: a new version, a count or a dot.
 */
public class UserCenterTipEvent {

    public final boolean hasNewVersion;
    public final int badgeCount;
    public final boolean showDot;

    public UserCenterTipEvent(boolean hasNewVersion, int badgeCount, boolean showDot) {
        this.hasNewVersion = hasNewVersion;
        this.badgeCount = badgeCount;
        this.showDot = showDot;
    }
}
