/*
 * All values live in one private preferences file. The remind is kept as a single JSON string:
 * saveRemindBean writes a whole RemindBean through Gson, and each field setter reads that string,
 * sets one numeric property and writes it back, so getRemindBean sees the latest field writes.
 * Badge counts, the unread feed user, the permission and the last ring time are plain keys beside
 * it. Every write uses apply, so it shows in memory at once and reaches disk later.
 */
package com.renvozo.meipaimv.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.util.GsonUtil;

/**
 * Preferences store of the pushed reminds (the latest {@link RemindBean} and its unread counts),
 * the launcher badge counts and the saved notification permission.
 */
public class PushInfoStore {

    private static final String TABLE = "push_info";
    /**
     * Holds the remind as JSON; the property names the setters use, such as "at" and "friendfeed",
     * must match the names Gson uses for RemindBean's fields for getRemindBean to see them.
     */
    private static final String KEY_REMIND = "remind_bean";
    private static final String KEY_FEED_USER_TYPE = "unread_feed_user_type";
    private static final String KEY_FEED_USER_ID = "unread_feed_user_id";
    private static final String KEY_FRIENDS_BADGE = "friends_badge";
    private static final String KEY_USER_CENTER_BADGE = "user_center_badge";
    private static final String KEY_EXCEPT_SCHEME_BADGE = "except_scheme_badge";
    private static final String KEY_TIMELINE_ADD_BADGE = "timeline_add_badge";
    private static final String KEY_NOTIFICATION_PERMISSION = "push_notification_permission";
    /**
     * Wall-clock milliseconds of the last push allowed to ring, written only by
     * shouldNotifyRingtone.
     */
    private static final String KEY_LAST_RINGTONE_TIME = "last_ringtone_time";

    /**
     * Pushes arriving within this time of the last one that rang stay silent.
     */
    private static final long RINGTONE_INTERVAL = 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app; every method fetches it again, and Android
        // returns the same instance for the same name.
        return context.getSharedPreferences(TABLE, Context.MODE_PRIVATE);
    }

    private static JsonObject readRemind(Context context) {
        String json = prefs(context).getString(KEY_REMIND, null);
        // A missing or empty string gives an empty object, so reads default to 0 and field writes
        // start from nothing.
        return TextUtils.isEmpty(json) ? new JsonObject() : new JsonParser().parse(json).getAsJsonObject();
    }

    private static void setRemindField(Context context, String field, long value) {
        JsonObject remind = readRemind(context);
        // addProperty replaces any existing value of that name and keeps every other property.
        remind.addProperty(field, value);
        prefs(context).edit().putString(KEY_REMIND, remind.toString()).apply();
    }

    private static long getRemindField(Context context, String field) {
        JsonObject remind = readRemind(context);
        // A missing property reads as 0: after setUnreadAtCount(context, 3), "at" reads 3, while a
        // never-set "like" reads 0.
        return remind.has(field) ? remind.get(field).getAsLong() : 0;
    }

    public static void saveRemindBean(Context context, RemindBean remind) {
        // Replaces the whole remind, so any property written by a setter that the bean does not
        // carry is lost.
        prefs(context).edit().putString(KEY_REMIND, GsonUtil.getGson().toJson(remind)).apply();
    }

    /**
     * Never null: with nothing stored every count is 0.
     */
    public static RemindBean getRemindBean(Context context) {
        return GsonUtil.getGson().fromJson(readRemind(context), RemindBean.class);
    }

    public static long getUnreadTimestamp(Context context) {
        // No setter here writes "time", so its value comes from a saved RemindBean.
        return getRemindField(context, "time");
    }

    public static void setUnreadAtCount(Context context, int count) {
        setRemindField(context, "at", count);
    }

    public static void setUnreadCommentCount(Context context, int count) {
        setRemindField(context, "comment", count);
    }

    public static void setUnreadLikeCount(Context context, int count) {
        setRemindField(context, "like", count);
    }

    public static void setUnreadFollowCount(Context context, int count) {
        setRemindField(context, "follow", count);
    }

    public static int getUnreadFriendFeedCount(Context context) {
        // Narrowed from long, so a stored count beyond int range would wrap.
        return (int) getRemindField(context, "friendfeed");
    }

    public static void setUnreadFriendFeedCount(Context context, int count) {
        setRemindField(context, "friendfeed", count);
    }

    public static void clearAtCount(Context context) {
        // Clearing writes 0 rather than removing the property; the getters cannot tell the two
        // apart.
        setUnreadAtCount(context, 0);
    }

    public static void clearCommentCount(Context context) {
        setUnreadCommentCount(context, 0);
    }

    public static void clearLikeCount(Context context) {
        setUnreadLikeCount(context, 0);
    }

    public static void clearFollowCount(Context context) {
        setUnreadFollowCount(context, 0);
    }

    public static void setUnreadFeedUserType(Context context, int type) {
        // Stored beside the remind, not inside it, so saveRemindBean leaves it untouched.
        prefs(context).edit().putInt(KEY_FEED_USER_TYPE, type).apply();
    }

    public static void setUnreadFeedUserId(Context context, long uid) {
        prefs(context).edit().putLong(KEY_FEED_USER_ID, uid).apply();
    }

    public static int getFriendsBadgeCount(Context context) {
        // 0 when never set or after clearAll.
        return prefs(context).getInt(KEY_FRIENDS_BADGE, 0);
    }

    public static void setFriendsBadgeCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_FRIENDS_BADGE, count).apply();
    }

    public static int getUserCenterBadgeCount(Context context) {
        return prefs(context).getInt(KEY_USER_CENTER_BADGE, 0);
    }

    public static void setUserCenterBadgeCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_USER_CENTER_BADGE, count).apply();
    }

    public static int getExceptSchemeBadgeCount(Context context) {
        return prefs(context).getInt(KEY_EXCEPT_SCHEME_BADGE, 0);
    }

    /**
     * Returns the count after the increment.
     */
    public static int incrementExceptSchemeBadgeCountValue(Context context) {
        // Read, add one, write: a stored 2 becomes 3 and 3 is returned; with nothing stored, the
        // first call returns 1.
        int count = getExceptSchemeBadgeCount(context) + 1;
        prefs(context).edit().putInt(KEY_EXCEPT_SCHEME_BADGE, count).apply();
        return count;
    }

    public static void clearExceptSchemeBadgeCount(Context context) {
        // Writes 0 rather than removing the key.
        prefs(context).edit().putInt(KEY_EXCEPT_SCHEME_BADGE, 0).apply();
    }

    public static int getTimelineAddBadgeCount(Context context) {
        return prefs(context).getInt(KEY_TIMELINE_ADD_BADGE, 0);
    }

    public static void setTimelineAddBadgeCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_TIMELINE_ADD_BADGE, count).apply();
    }

    public static boolean getPushNotificationPermission(Context context) {
        // false until setPushNotificationPermission stores a value; clearAll leaves it in place.
        return prefs(context).getBoolean(KEY_NOTIFICATION_PERMISSION, false);
    }

    public static void setPushNotificationPermission(Context context, boolean granted) {
        prefs(context).edit().putBoolean(KEY_NOTIFICATION_PERMISSION, granted).apply();
    }

    /**
     * True when no push rang within {@link #RINGTONE_INTERVAL}; a true answer counts as a ring.
     */
    public static boolean shouldNotifyRingtone(Context context) {
        long now = System.currentTimeMillis();
        // With a ring stored at 100000, a call at 130000 sees 30000 < 60000 and stays silent
        // without updating, while one at 170000 sees 70000, stores 170000 and rings. With nothing
        // stored, the difference from 0 is large, so the first call rings; a stored time later
        // than now gives a negative difference and stays silent.
        if (now - prefs(context).getLong(KEY_LAST_RINGTONE_TIME, 0) < RINGTONE_INTERVAL) {
            return false;
        }
        // Only ringing calls move the time forward, so pushes arriving 30 seconds apart ring every
        // other one.
        prefs(context).edit().putLong(KEY_LAST_RINGTONE_TIME, now).apply();
        return true;
    }

    /**
     * Drops the reminds and the badge counts; the saved notification permission stays.
     */
    public static void clearAll(Context context) {
        // The last ring time is not removed either, so the quiet window survives a clear.
        prefs(context).edit()
                .remove(KEY_REMIND)
                .remove(KEY_FEED_USER_TYPE)
                .remove(KEY_FEED_USER_ID)
                .remove(KEY_FRIENDS_BADGE)
                .remove(KEY_USER_CENTER_BADGE)
                .remove(KEY_EXCEPT_SCHEME_BADGE)
                .remove(KEY_TIMELINE_ADD_BADGE)
                .apply();
    }
}
