/*
 * Shows a dialog asking the user to turn on notifications, at most once per calendar day, and only
 * when the app push switch is off or the system blocks the app's notifications. Every entry point
 * first calls isNewDay, which also sets lastNotificationTime to now. When a dialog is shown,
 * saveLastNotificationTime stores that time, so later checks that day fail. showTipsDialog builds
 * the dialog and sends the confirm button to system app settings or to the in-app settings screen.
 * Some entry points add their own gates: a once-only flag per message kind, a daily follow
 * counter, or a play count across two videos.
 */
package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;

import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.settings.SettingActivity;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.push.PushHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

public class NotificationTipsUtil {

    /**
     * Holds the last shown time and the daily follow counters; saveLastNotificationTime clears
     * this whole table, counters included.
     */
    private static final String CONFIG_TABLE_NAME = "NOTIFICATION_TABLE_CONFIG";
    /**
     * Holds the once-only flags named by tipsCountKeys; nothing here clears this table, so a flag
     * stays set once written.
     */
    private static final String MESSAGE_CONFIG_TABLE_NAME = "NOTIFICATION_TABLE_MESSAGE_CONFIG";
    private static final String LAST_NOTIFICATION_TIME = "PREFERENCES_LAST_NOTIFICATION_TIME";
    /**
     * tipsIndex indexes this array and notificationTipsMessages in parallel, so both must keep the
     * same order and length.
     */
    private static final String[] tipsCountKeys = new String[]{
            "like_notification_opened_tips_count",
            "comment_notification_opened_tips_count",
            "at_notification_opened_tips_count",
            "message_notification_opened_tips_count"
    };
    private static final String Follow_Tips_Count_Key = "follow_notification_opened_tips_count";
    private static final int[] notificationTipsMessages = new int[]{
            R.string.notification_enabled_tips_dialog_msg_like,
            R.string.notification_enabled_tips_dialog_msg_comment,
            R.string.notification_enabled_tips_dialog_msg_at,
            R.string.notification_enabled_tips_dialog_msg_message
    };
    /**
     * Set to now by every isNewDay call and stored by saveLastNotificationTime; 0 means it was not
     * set yet in this process.
     */
    private static long lastNotificationTime = 0;
    private static final String NOTIFICATION_TIPS_DIALOG_TAG = "notification_enabled_tips_dialog";
    /**
     * 是否需要在视频详情页弹出提示
     */
    private static int mediaTipsCount = 0;
    /**
     * Static for the whole process: once true, the media dialog is not shown again until restart.
     */
    private static boolean mediaTipsShown = false;
    /**
     * Ids of the two videos that counted toward the media tip, filled at index mediaTipsCount.
     */
    private static long[] mediaPlayIds = new long[2];

    /**
     * This path has no once-only flag, so this tip can appear once a day for as long as
     * notifications stay off.
     */
    public static void showLikedTips(Activity activity, FragmentManager fragmentManager) {
        tryShowTips(activity, fragmentManager, R.string.notification_enabled_tips_dialog_msg_liked, null);
    }

    public static void showNotificationTips(Activity activity, FragmentManager fragmentManager, int tipsIndex) {
        if (activity == null || activity.isFinishing() || fragmentManager == null) {
            return;
        }
        if (!isNewDay()) {
            return;
        }
        // tipsIndex must be 0 to 3; the flag is set right before the first dialog of that kind, so
        // each kind is shown at most once.
        boolean showTips = !SharedPrefsUtils.readBoolean(MESSAGE_CONFIG_TABLE_NAME, tipsCountKeys[tipsIndex], false);
        if (!showTips) {
            return;
        }
        boolean canPush = SettingConfig.isCanPush(activity);
        boolean notificationsEnabled = areNotificationsEnabled(activity);
        if (canPush && notificationsEnabled) {
            return;
        }
        // Saving the time before showing makes isNewDay false for the rest of the day, so any
        // other tip waits until the next day.
        saveLastNotificationTime();
        SharedPrefsUtils.putBoolean(MESSAGE_CONFIG_TABLE_NAME, tipsCountKeys[tipsIndex], true);
        showTipsDialog(activity, fragmentManager, activity.getResources().getString(notificationTipsMessages[tipsIndex]), notificationsEnabled, canPush, null);
    }

    private static void showTipsDialog(final Activity activity,
                                       FragmentManager fragmentManager,
                                       String message,
                                       final boolean notificationsEnabled, final boolean canPush,
                                       AlertDialogFragment.ItemClickListener cancel) {
        if (activity == null || activity.isFinishing() || fragmentManager == null) {
            return;
        }
        // A tip dialog still showing under the same tag is dismissed, so only one is visible at a
        // time.
        AlertDialogFragment tipDialog = (AlertDialogFragment) fragmentManager.findFragmentByTag(NOTIFICATION_TIPS_DIALOG_TAG);
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }

        new AlertDialogFragment.Builder(MeiPaiApplication.getInstance())
                .setMessage(message)
                .setPositiveButton(R.string.button_sure, new AlertDialogFragment.ItemClickListener() {
                    @Override
                    public void onItemSelected(int which) {
                        if (!activity.isFinishing()) {
                            // If the system blocks notifications, the app switch is also turned on
                            // when it is off, and then the system page for this package opens;
                            // otherwise only the app switch can be off, so the in-app settings
                            // open.
                            if (!notificationsEnabled) {
                                if (!canPush) {
                                    SettingConfig.setCanPush(activity, true);
                                    PushHelper.setNewMessageSwitch(true);
                                }
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.parse("package:" + MeiPaiApplication.getInstance().getPackageName()));
                                activity.startActivity(intent);
                            } else {
                                activity.startActivity(new Intent(activity, SettingActivity.class));
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, new AlertDialogFragment.ItemClickListener() {
                    @Override
                    public void onItemSelected(int which) {
                        // The cancel callback is forwarded only when one was supplied.
                        if (cancel != null) {
                            cancel.onItemSelected(which);
                        }
                    }
                })
                .create()
                .show(fragmentManager, NOTIFICATION_TIPS_DIALOG_TAG
                );
    }

    private static boolean isNewDay() {
        // Setting the time before the comparison means the time saved later is the time of this
        // check.
        lastNotificationTime = System.currentTimeMillis();
        // A missing value reads as 0, the epoch, whose date differs from today, so the first check
        // ever counts as a new day.
        long lastOpenTime = SharedPrefsUtils.getLong(CONFIG_TABLE_NAME, LAST_NOTIFICATION_TIME, 0L);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(lastNotificationTime);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        Calendar lastTipsTime = Calendar.getInstance();
        lastTipsTime.setTimeInMillis(lastOpenTime);
        int lastTipsYear = lastTipsTime.get(Calendar.YEAR);
        int lastTipsMonth = lastTipsTime.get(Calendar.MONTH);
        int lastTipsDay = lastTipsTime.get(Calendar.DAY_OF_MONTH);
        // Compares year, month and day in the default time zone; any difference, even one going
        // backwards after a clock change, counts as a new day.
        return (year - lastTipsYear != 0) || (month - lastTipsMonth != 0) || (day - lastTipsDay != 0);
    }

    private static boolean tryShowTips(Activity activity, FragmentManager fragmentManager, int msgRes, AlertDialogFragment.ItemClickListener cancel) {
        if (activity == null || activity.isFinishing() || fragmentManager == null || !isNewDay()) {
            return false;
        }
        boolean canPush = SettingConfig.isCanPush(activity);
        boolean notificationsEnabled = areNotificationsEnabled(activity);
        if (canPush && notificationsEnabled) {
            return false;
        }
        saveLastNotificationTime();
        showTipsDialog(activity, fragmentManager, activity.getResources().getString(msgRes), notificationsEnabled, canPush, cancel);
        return true;
    }

    public static boolean tryShowMediaPlayTips(Activity activity, FragmentManager fragmentManager,
                                               MediaBean mediaBean, int playedTime, boolean isPageEnd) {
        if (activity == null || activity.isFinishing() || fragmentManager == null || !isNewDay()
                || mediaTipsShown || mediaBean == null || mediaBean.getId() == null) {
            return false;
        }
        long mediaId = mediaBean.getId();
        int mediaVideoDuration = mediaBean.getTime() == null ? 0 : (mediaBean.getTime() * 1000);
        // Three quarters of the duration, capped at 45 s: a 30 s video needs 22500 ms, a 120 s
        // video needs 45000 ms, and a missing duration needs 0.
        int requireTime = Math.min((int) (mediaVideoDuration * 0.75f), 45 * 1000);
        // A video that was already counted can neither count again nor trigger the dialog.
        for (long id : mediaPlayIds) {
            if (id == mediaId) {
                return false;
            }
        }
        // Until two videos are counted, a long enough play or reaching the page end records the id
        // and returns false; the < 2 check keeps the index inside mediaPlayIds.
        if (mediaTipsCount < 2) {
            if (playedTime < requireTime && !isPageEnd) {
                return false;
            }
            mediaPlayIds[mediaTipsCount] = mediaId;
            mediaTipsCount++;
            return false;
        }
        // Only reaching the page end on a third, different video shows the dialog; mediaTipsCount
        // is always at least 2 here.
        if (isPageEnd && mediaTipsCount >= 2) {
            boolean canPush = SettingConfig.isCanPush(activity);
            boolean notificationsEnabled = areNotificationsEnabled(activity);
            if (canPush && notificationsEnabled) {
                return false;
            }
            mediaTipsShown = true;
            saveLastNotificationTime();
            showTipsDialog(activity, fragmentManager, activity.getString(R.string.notification_enabled_tips_dialog_msg_media_play), notificationsEnabled, canPush, null);
            return true;
        }
        return false;
    }

    public static boolean areNotificationsEnabled(Context context) {
        // Below KITKAT, and whenever reflection fails, this reports notifications as enabled, so
        // callers then only look at the app push switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // OP_POST_NOTIFICATION is static, so the argument to get is ignored; only a mode
                // of MODE_ALLOWED counts as enabled.
                int value = (int) opPostNotificationValue.get(Integer.class);
                return (int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private static void saveLastNotificationTime() {
        // Clearing the table first also drops every daily follow counter, so counting starts over
        // after any dialog.
        SharedPrefsUtils.clearTable(CONFIG_TABLE_NAME);
        // Falls back to now when no isNewDay call has set the time in this process.
        if (lastNotificationTime <= 0) {
            lastNotificationTime = System.currentTimeMillis();
        }
        SharedPrefsUtils.putLong(CONFIG_TABLE_NAME, LAST_NOTIFICATION_TIME, lastNotificationTime);
    }

    public static void showFollowTips(Activity activity, FragmentManager fragmentManager) {
        if (activity == null || activity.isFinishing() || fragmentManager == null) {
            return;
        }
        if (!isNewDay()) {
            return;
        }
        boolean canPush = SettingConfig.isCanPush(activity);
        boolean notificationsEnabled = areNotificationsEnabled(activity);
        if (canPush && notificationsEnabled) {
            return;
        }
        Calendar c = Calendar.getInstance();
        // The counter key uses the date of the time isNewDay just set, with MONTH plus 1 because
        // Calendar months start at 0.
        long tips_time = lastNotificationTime;
        if (tips_time <= 0) {
            tips_time = System.currentTimeMillis();
        }
        c.setTimeInMillis(tips_time);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String followTipsCountKey = String.format(Locale.getDefault(), "%s_%d_%d_%d", Follow_Tips_Count_Key, year, month, day);
        int count = SharedPrefsUtils.getInt(CONFIG_TABLE_NAME, followTipsCountKey, 0);
        // The first two qualifying calls of a day only raise the counter, from 0 to 1 and then 1
        // to 2; the third call sees 2 and shows the dialog.
        if (count < 2) {
            SharedPrefsUtils.putInt(CONFIG_TABLE_NAME, followTipsCountKey, ++count);
            return;
        }
        saveLastNotificationTime();
        showTipsDialog(activity, fragmentManager, activity.getResources().getString(R.string.notification_enabled_tips_dialog_msg_follow), notificationsEnabled, canPush, null);
    }

}
