/*
 * Turns an incoming push payload into app actions. These include saving unread reminders, posting
 * PayloadHolder events on EventBus, updating the icon badge, showing a notification or launching a
 * screen directly. notifyPayload is the entry point: scheme payloads go to showSchemeNotification,
 * and reminder payloads are stored unless stale. The rest becomes an intent from buildIntent,
 * which is either started at once for a clicked push or wrapped in a notification. All work uses
 * the application context and one NotificationManager captured by the singleton constructor, and
 * both builders post to the default_channel channel.
 */
package com.renvozo.meipaimv.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.MeipaiSchemeActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.bean.PayloadBean;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.community.main.section.unread.RemindHelper;
import com.renvozo.meipaimv.community.messages.MessageCategory;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.event.PayloadHolder;
import com.renvozo.meipaimv.scheme.MTSchemeActivity;
import com.renvozo.meipaimv.scheme.MTSchemeBean;
import com.renvozo.meipaimv.scheme.SchemeHelper;
import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.meipaimv.scheme.SchemeParams;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.StoragePathUtil;
import com.renvozo.meipaimv.util.UrlUtils;
import com.renvozo.scheme.SchemeHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.Random;

public class PushNotifier {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile PushNotifier instance;
    private Context context;
    private NotificationManager notificationManager;

    private PushNotifier() {
        context = MeiPaiApplication.getApplication().getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and this id must match the default_channel passed to
        // each NotificationCompat.Builder. Creating an existing channel again does not replace
        // settings the user has changed.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("default_channel", BaseApplication.getApplication().getString(R.string.meipai_app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static PushNotifier getInstance() {
        if (instance == null) {
            synchronized (PushNotifier.class) {
                if (instance == null) {
                    instance = new PushNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * 显示角标
     */
    private void notifyReminder(Intent intent, RemindBean remind) {
        if (!BadgeManager.isNotificationEnabled(context)) {
            return;
        }

        // With no reminder, the badge is refreshed only when the intent is one
        // MeipaiSchemeActivity handles.
        if (remind == null) {
            if (MeipaiSchemeActivity.shouldHandleIntent(intent)) {
                BadgeManager.refreshBadge(context);
            }
            return;
        }

        // The friends count and total unread replace the stored counts; the except-scheme count
        // grows by one only for an intent MeipaiSchemeActivity handles.
        BadgeManager.setBadgeCounts(context, RemindHelper.friendfeedCount(remind), RemindHelper.totalUnread(remind), MeipaiSchemeActivity.shouldHandleIntent(intent));
    }


    private void showNotification(PayloadBean payloadBean, @Nullable Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel");
        String description = payloadBean.getDesc();
        String caption = payloadBean.getCaption();
        // An empty caption falls back to the app name.
        String title = TextUtils.isEmpty(caption) ? MeiPaiApplication.getApplication().getString(R.string.meipai_app_name) : caption;
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        boolean shouldNotifyRingtone = PushInfoStore.shouldNotifyRingtone(MeiPaiApplication.getApplication());
        // Vibration and the custom sound apply only when the ringtone setting allows. The sound is
        // a resource URI built from the package name and a fixed numeric id.
        if (shouldNotifyRingtone) {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                    + "://" + AppUtils.getPackageName()
                    + "/2131558401");
            builder.setSound(uri);
        }

        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setSmallIcon(R.drawable.ic_notification_md);
        builder.setColor(context.getResources().getColor(R.color.color26c5ff));

        builder.setContentText(description);

        if (intent != null) {
            // Every notification uses the app name string id as its request code; with
            // FLAG_UPDATE_CURRENT, an existing PendingIntent that matches this intent gets the new
            // extras instead of a second one being made.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            context, R.string.meipai_app_name
                            , intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }

        Notification notification = builder.build();
        notification.tickerText = description;
        // Random id from 50 to 10049, so notifications usually stack; an equal id replaces the
        // earlier notification.
        int notifyId = (new Random()).nextInt(10000) + 50;
        notificationManager.notify(notifyId, notification);
    }

    private void handleClickedPush(PayloadBean payloadBean, boolean clickedPush) {
        // Acts only for payloads from a clicked push, so arrived pushes do nothing here. Passing
        // clickedPush false would open the app's default screen instead of the payload's target.
        if (payloadBean.isFromClickedPush()) {
            PayloadBean payloadBeanToSend = null;
            if (clickedPush) {
                payloadBeanToSend = payloadBean;
            }
            startApp(payloadBeanToSend);
        }
    }

    private void showSchemeNotification(MTSchemeBean schemeBean, boolean fromPush) {
        SchemeHandler schemeHandler = SchemeHelper.openBean(context, schemeBean);
        // For a clicked push the scheme runs right away; otherwise its parsed title, text and link
        // become a notification.
        if (fromPush) {
            schemeHandler.execute();
        } else {
            SchemeHandler.ParseResult result = schemeHandler.parse();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel");
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setContentTitle(result.getTitle());
            builder.setAutoCancel(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

            builder.setContentText(result.getText());
            builder.setColor(context.getResources().getColor(R.color.color26c5ff));
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setSmallIcon(R.drawable.ic_notification_md);

            Intent intent = MTSchemeActivity.createIntent(context, result.getLink());
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(
                            context, R.string.meipai_app_name
                            , intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            notification.tickerText = result.getText();
            // Fixed id outside the random 50 to 10049 range, so each scheme notification replaces
            // the previous scheme one but never a regular push.
            int notifyId = 20000;
            notificationManager.notify(notifyId, notification);
        }

    }

    private Intent buildIntent(PayloadBean payload) {
        String uri = payload.getUrl();
        // Web URLs are first converted with buildWebViewScheme, and the result then goes through
        // the scheme check below.
        if (URLUtil.isNetworkUrl(uri)) {
            uri = StoragePathUtil.buildWebViewScheme(uri);
        }

        Intent intent;
        // A recognised scheme gets localfrom=Push appended and a SchemeParams extra; any other URI
        // opens the app's launch scheme instead.
        if (SchemeIntents.isMtyyScheme(uri)) {
            uri = UrlUtils.appendQueryParam(uri, "localfrom", "Push");

            if (ApplicationConfigure.isInternalBuild()) {
                Debug.info("Push", "Push: notify uri = " + uri);
            }
            intent = SchemeIntents.createViewIntent(uri);
            SchemeParams params = new SchemeParams(32);
            intent.putExtra("params", params);
        } else {
            intent = SchemeIntents.createViewIntent(
                    "mtyy://openapp?packagename=" + AppUtils.getPackageName());
        }
        return intent;
    }

    private void postEvent(PayloadBean payloadBean) {
        EventBus.getDefault().post(new PayloadHolder(payloadBean));
    }

    public void startApp(@Nullable PayloadBean payload) {
        Intent intent;
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.info("Push", "from Click PUSH ! startApp");
        }
        if (payload == null) {
            intent = SchemeIntents.createViewIntent(
                    "mtyy://openapp?packagename=" + AppUtils.getPackageName());
        } else {
            intent = buildIntent(payload);
        }
        // context is the application context, and starting an activity from a non-activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Zeroes the unread value and stored counter for the given category, then posts the stored
     * RemindBean. Other categories only post.
     */
    public void handleCategory(MessageCategory category) {
        if (MessageCategory.AT.equals(category)) {
            PushInfoStore.setUnreadAtCount(context, 0);
            PushInfoStore.clearAtCount(context);
        } else if (MessageCategory.COMMENT.equals(category)) {
            PushInfoStore.setUnreadCommentCount(context, 0);
            PushInfoStore.clearCommentCount(context);
        } else if (MessageCategory.LIKE.equals(category)) {
            PushInfoStore.setUnreadLikeCount(context, 0);
            PushInfoStore.clearLikeCount(context);
        } else if (MessageCategory.FOLLOW.equals(category)) {
            PushInfoStore.setUnreadFollowCount(context, 0);
            PushInfoStore.clearFollowCount(context);
        }
        postEvent(new PayloadBean(PushInfoStore.getRemindBean(context)));
    }

    public void clearAll() {
        notificationManager.cancelAll();
        // Clears stored counts, then routes an empty RemindBean through notifyPayload so it takes
        // the reminder path there.
        PushInfoStore.clearAll(context);
        notifyPayload(new PayloadBean(new RemindBean()));
    }

    public void notifyPayload(PayloadBean payloadBean) {
        Debug.info("Push", "+++++ Notifier.notify +++++");
        if (payloadBean == null) {
            Debug.error("Push", "payloadBean == null!");
            return;
        }

        // Scheme payloads skip the reminder, badge and description handling below.
        if (payloadBean.getMtSchemeBean() != null) {
            showSchemeNotification(payloadBean.getMtSchemeBean(), payloadBean.isFromClickedPush());
            return;
        }

        RemindBean remind = payloadBean.getMessage();
        if (remind != null) {
            // A reminder no newer than the stored unread timestamp is stale: nothing is saved, and
            // only a clicked push still opens its target. For example, time 100 against a stored
            // 120 stops here, while 130 goes on.
            if (remind.getTime() <= PushInfoStore.getUnreadTimestamp(context)) {
                handleClickedPush(payloadBean, true);
                return;
            }
            // A newer reminder is stored and posted, then falls through to the description checks.
            PushInfoStore.saveRemindBean(context, remind);
            postEvent(payloadBean);
        }

        // With no text there is no notification, though a clicked push still opens its target.
        if (TextUtils.isEmpty(payloadBean.getDesc())) {
            handleClickedPush(payloadBean, true);
        } else if (SettingConfig.isCanPush(context)) {
            Intent intent = buildIntent(payloadBean);
            // A tapped push opens its target at once; an arrived one updates the badge and shows a
            // notification carrying that intent.
            if (payloadBean.isFromClickedPush()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                notifyReminder(intent, remind);
                showNotification(payloadBean, intent);
            }
        } else {
            // With push disabled in settings there is no notification, but a tapped push still
            // launches.
            handleClickedPush(payloadBean, true);
        }
    }
}
