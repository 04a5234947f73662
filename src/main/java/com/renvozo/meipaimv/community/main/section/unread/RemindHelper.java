package com.renvozo.meipaimv.community.main.section.unread;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.renvozo.library.util.app.MediaUtils;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.community.main.event.UserCenterTipEvent;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.push.BadgeManager;
import com.renvozo.meipaimv.push.PushInfoStore;

import org.greenrobot.eventbus.EventBus;

/**
 * The unread counts of the stored remind: the friends' trends count, the user centre's total, and
 * the refresh of the app badge and of the main screen's avatar tip from them.
 */
public final class RemindHelper {

    private RemindHelper() {
    }

    /**
     * New videos of the people the user follows (the friends' trends badge).
     */
    public static int friendfeedCount(@NonNull RemindBean remind) {
        return remind.getFriendfeed();
    }

    /**
     * The user centre's unread total: mentions, comments, likes and new fans.
     */
    public static int totalUnread(@NonNull RemindBean remind) {
        return remind.getAt() + remind.getComment() + remind.getLike() + remind.getFollow();
    }

    /**
     * Puts the stored remind's total on the app badge and posts the user centre tip (a newer
     * version known from the last check, and the unread count) for the main screen's avatar.
     */
    public static void refreshUnread(@NonNull Activity activity) {
        int unread = totalUnread(PushInfoStore.getRemindBean(activity));
        BadgeManager.setUserCenterBadge(activity, unread);
        boolean hasNewVersion = !ApplicationConfigure.isUpdateClose()
                && MediaUtils.getAppVersionCode() < SettingConfig.getAppVersion();
        EventBus.getDefault().post(new UserCenterTipEvent(hasNewVersion, unread, false));
    }
}
