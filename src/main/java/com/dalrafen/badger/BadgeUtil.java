/*
 * Sets the launcher icon's badge count through ShortcutBadger in one of two ways, chosen by
 * whether the caller passes a notification: either the count is attached to that notification
 * before it is posted, or it is applied straight to the launcher.
 */
package com.dalrafen.badger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.Nullable;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Puts the unread count on the launcher icon through ShortcutBadger, which knows each launcher's
 * way of taking it.
 */
public class BadgeUtil {

    /**
     * With a notification the count rides on it (launchers that read badges from notifications)
     * and it is posted under {@code notificationId}; without one the count goes to the launcher
     * directly. {@code type} tells the callers' kinds of update apart (1: counts taken from the
     * reminds, 0: the timed or cleared badge); the launcher takes both alike.
     */
    public static void setBadgeCount(Context context, @Nullable Notification notification, int notificationId, int type, int count) {
        if (notification != null) {
            // The count must be applied before notify, because the notification is posted as it
            // stands at that call. Posting again under the same id replaces the earlier badge
            // notification.
            ShortcutBadger.applyNotification(context, notification, count);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationId, notification);
        } else {
            ShortcutBadger.applyCount(context, count);
        }
    }
}
