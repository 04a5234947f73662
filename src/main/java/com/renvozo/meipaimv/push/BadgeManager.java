/*
 * Keeps the launcher icon badge in step with per-source unread counts stored in PushInfoStore.
 * Every update writes one or more counts, then sums the friends, user-center, except-scheme and
 * timeline-add counts and passes the total to BadgeUtil.setBadgeCount. resetBadges clears the
 * timeline-add and except-scheme counts, reconciles the saved notification permission and arms
 * timingScheduled. A later startBadgeTiming then sets a one-day alarm whose BadgeReceiver
 * broadcast calls setMessageBadge.
 */
package com.renvozo.meipaimv.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.dalrafen.badger.BadgeUtil;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.SettingConfig;

/**
 * 角标管理器
 */
public class BadgeManager {
    /**
     * Request code shared through getPendingIntent, so the PendingIntent set in startBadgeTiming
     * matches the one cancelled in cancelBadgeTiming.
     */
    private static final int PENDING_CODE_BADGE_RESET = 2042;
    private static boolean enabled = false;
    /**
     * True between resetBadges and the next startBadgeTiming; while it is true, no alarm has been
     * set since the last cancel.
     */
    private static boolean timingScheduled = false;

    public static void setUserCenterBadge(Context context, int unread) {
        if (null == context || !isNotificationEnabled(context)) {
            return;
        }
        Debug.info("MTBadge", "setUserCenterTabBadgeCount:" + unread);
        int userCenterBadge = PushInfoStore.getUserCenterBadgeCount(context);
        // Compared before clamping: with a stored 0 and unread -3 the values differ, so 0 is
        // written again and the badge is redrawn.
        if (userCenterBadge == unread) {
            return;
        }

        int nonNegativeUnread = unread >= 0 ? unread : 0;
        final Context appContext = context.getApplicationContext();
        PushInfoStore.setUserCenterBadgeCount(appContext, nonNegativeUnread);
        int friendsBadge = PushInfoStore.getFriendsBadgeCount(appContext);
        int exceptSchemeBadge = PushInfoStore.getExceptSchemeBadgeCount(appContext);
        int timelineAddBadge = PushInfoStore.getTimelineAddBadgeCount(appContext);
        // Example: except-scheme 1, friends 2, unread 3 and timeline-add 0 give a badge of 6.
        int totalCount = exceptSchemeBadge + friendsBadge + nonNegativeUnread + timelineAddBadge;
        BadgeUtil.setBadgeCount(appContext, null, 0, 1, totalCount);

    }

    /**
     * Unlike the other setters, this one does not check isNotificationEnabled. resetBadges calls
     * it after permission is lost, when that check would fail.
     */
    public static void setBadgeCounts(Context context, int friendsBadge, int userCenterBadge, boolean increaseExcept) {
        if (null == context) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        int validFriendsBadge = friendsBadge >= 0 ? friendsBadge : 0;
        int validUserCenterBadge = userCenterBadge >= 0 ? userCenterBadge : 0;
        PushInfoStore.setFriendsBadgeCount(appContext, validFriendsBadge);
        PushInfoStore.setUserCenterBadgeCount(appContext, validUserCenterBadge);
        int exceptSchemeBadge = PushInfoStore.getExceptSchemeBadgeCount(appContext);
        int timelineAddBadge = PushInfoStore.getTimelineAddBadgeCount(appContext);

        // The total is summed before the increment below, so the extra 1 stands for the new
        // except-scheme item. For example, except-scheme 2, friends 1, user-center 0 and
        // timeline-add 0 give 3, then 4.
        int totalCount = exceptSchemeBadge + validFriendsBadge + validUserCenterBadge + timelineAddBadge;
        if (increaseExcept) {
            PushInfoStore.incrementExceptSchemeBadgeCountValue(appContext);
            totalCount += 1;
        }
        BadgeUtil.setBadgeCount(appContext, null, 0, 1, totalCount);

    }


    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Both the app's own push setting and the system notification switch must be on.
     */
    public static boolean isNotificationEnabled(Context application) {
        return SettingConfig.isCanPush(application) &&
                NotificationManagerCompat.from(application).areNotificationsEnabled();
    }

    public static void refreshBadge(Context context) {
        if (null == context || !isNotificationEnabled(context)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // The except-scheme term is whatever incrementExceptSchemeBadgeCountValue returns, so
        // every refresh also makes that call.
        BadgeUtil.setBadgeCount(appContext, null, 0, 1, PushInfoStore.getFriendsBadgeCount(appContext) + PushInfoStore.getUserCenterBadgeCount(appContext)
                + PushInfoStore.incrementExceptSchemeBadgeCountValue(appContext) + PushInfoStore.getTimelineAddBadgeCount(appContext));
    }

    public static void setMessageBadge(Context context) {
        if (null == context || !isNotificationEnabled(context)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // The timeline-add count is forced to 6, and the total adds that same 6 rather than
        // reading it back.
        PushInfoStore.setTimelineAddBadgeCount(appContext, 6);
        int exceptSchemeBadge = PushInfoStore.getExceptSchemeBadgeCount(appContext);
        int friendsBadge = PushInfoStore.getFriendsBadgeCount(appContext);
        int userCenterBadge = PushInfoStore.getUserCenterBadgeCount(appContext);
        BadgeUtil.setBadgeCount(appContext, null, 0, 0, exceptSchemeBadge + friendsBadge + userCenterBadge + 6);
    }

    public synchronized static void startBadgeTiming(Context context) {
        // Does its work once per resetBadges: timingScheduled must be true, and it is cleared
        // below.
        if (null == context || !timingScheduled || !isNotificationEnabled(context)) {
            return;
        }
        Debug.info("MTBadge", "startBadgeTiming");
        Context appContext = context;
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(appContext);
        long endTime = System.currentTimeMillis();
        // One day in milliseconds, 86400000, after the current wall-clock time.
        endTime += 24L * 60 * 60 * 1000; //如果超过了一天就执行
        alarmManager.set(AlarmManager.RTC_WAKEUP, endTime, pendingIntent);
        timingScheduled = false;
    }

    public static void resetBadges(Context context) {
        if (null == context) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        Debug.info("MTBadge", "isNotificationPermissionOn(context):" + NotificationManagerCompat.from(appContext).areNotificationsEnabled());
        boolean isPushPermissionSaved = PushInfoStore.getPushNotificationPermission(appContext);
        boolean isCanPush = isNotificationEnabled(appContext);
        // Nothing to do when push was neither saved as allowed nor is allowed now.
        if (!isPushPermissionSaved && !isCanPush) {
            return;
        }

        Debug.info("MTBadge", "resetTimingAndContentTypeBadge");
        // Must run before timingScheduled is set to true, because cancelBadgeTiming returns early
        // while that flag is set.
        cancelBadgeTiming(appContext);
        clearOtherBadge(appContext);
        clearLikeBadge(appContext);
        timingScheduled = true;

        // When permission has just been lost, the friends and user-center counts are zeroed and
        // false is recorded. When it has just been gained, true is only recorded. Unchanged states
        // skip both branches.
        if (isPushPermissionSaved && !isCanPush) {
            setBadgeCounts(appContext, 0, 0, false);
            PushInfoStore.setPushNotificationPermission(appContext, false);
        } else if (!isPushPermissionSaved && isCanPush) {
            PushInfoStore.setPushNotificationPermission(appContext, true);
        }
    }

    private static PendingIntent getPendingIntent(Context appContext) {
        Intent intent = new Intent(appContext, BadgeReceiver.class);
        // With flags 0, asking again with the same code and intent returns the matching
        // PendingIntent, which AlarmManager.cancel needs.
        return PendingIntent.getBroadcast(appContext, PENDING_CODE_BADGE_RESET, intent, 0);
    }

    /**
     * Zeroes the except-scheme count; the badge is redrawn from the other three counts only when
     * that count was nonzero.
     */
    private static void clearLikeBadge(Context context) {
        if (null == context) {
            return;
        }
        int exceptSchemeBadge = PushInfoStore.getExceptSchemeBadgeCount(context);
        if (exceptSchemeBadge != 0) {
            final Context appContext = context.getApplicationContext();
            PushInfoStore.clearExceptSchemeBadgeCount(appContext);
            int friendsBadge = PushInfoStore.getFriendsBadgeCount(appContext);
            int userCenterBadge = PushInfoStore.getUserCenterBadgeCount(appContext);
            int timelineAddBadge = PushInfoStore.getTimelineAddBadgeCount(appContext);
            BadgeUtil.setBadgeCount(appContext, null, 0, 0, friendsBadge + userCenterBadge + timelineAddBadge);
        }
    }


    /**
     * Zeroes the timeline-add count when it is nonzero and redraws the badge from friends and
     * user-center only, leaving the except-scheme count out of this total.
     */
    private static void clearOtherBadge(Context context) {
        if (null == context) {
            return;
        }
        int timelineAddBadge = PushInfoStore.getTimelineAddBadgeCount(context);
        if (timelineAddBadge != 0) {
            final Context appContext = context.getApplicationContext();
            PushInfoStore.setTimelineAddBadgeCount(appContext, 0);
            int friendsBadge = PushInfoStore.getFriendsBadgeCount(appContext);
            int userCenterBadge = PushInfoStore.getUserCenterBadgeCount(appContext);
            BadgeUtil.setBadgeCount(appContext, null, 0, 0, friendsBadge + userCenterBadge);
        }
    }

    private static void cancelBadgeTiming(Context context) {
        // Skipped while timingScheduled is true, since then no alarm has been set since the last
        // cancel.
        if (null == context || timingScheduled) {
            return;
        }
        Debug.info("MTBadge", "cancelBadgeTiming");
        PendingIntent alarmIntent = getPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
    }
}
