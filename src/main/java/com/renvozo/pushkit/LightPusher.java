/*
 * Keeps a short queue of light pushes, each a PushInfo paired with its PushChannel, and while the
 * app is in the background delivers each one by starting a resolved activity in the target
 * package. It also turns a received light push payload into a notification whose tap is broadcast
 * to InnerReceiver. The request methods post Handler messages (codes 11, 12, 16) instead of acting
 * directly. The queue lives in lightPushCache, is mirrored into PushConfigStore when it cannot be
 * sent, and is reloaded by restoreLightPushCache. Foreground state is shared through
 * PushManager.initialized, which onForegroundChanged writes and sendCachedLightPush reads.
 */
package com.renvozo.pushkit;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

import java.util.LinkedList;
import java.util.List;

public class LightPusher {
    private Handler handler;
    private ResultCallback callback;
    /**
     * Used both as the notification channel id and in the log when that channel is created; the
     * channel's visible name is "Other".
     */
    public static String channelId = "LightPusher";
    /**
     * Ordered oldest first and capped at five entries by addToCache; restoreLightPushCache may
     * replace the whole list with the persisted one.
     */
    private List<Pair<PushInfo, PushChannel>> lightPushCache = new LinkedList<>();

    public LightPusher(Handler handler, ResultCallback callback) {
        this.handler = handler;
        this.callback = callback;
    }

    @TargetApi(26)
    private void ensureNotificationChannel(NotificationManager nm, Notification.Builder builder) {
        // On API 26+ the channel is created only if it does not exist yet, and the builder is
        // always bound to it; below 26 the builder is left unchanged.
        if (Build.VERSION.SDK_INT >= 26) {
            android.app.NotificationChannel channel = nm.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, "Other", NotificationManager.IMPORTANCE_DEFAULT);
                nm.createNotificationChannel(channel);
                PushHelper.getLogger().info("createNotificationChannel:" + channelId);
            }
            builder.setChannelId(channelId);
        }
    }

    private void addToCache(Pair<PushInfo, PushChannel> lightPush) {
        if (lightPush != null) {
            // Evicts the oldest entry when exactly five are held, so adding a sixth push drops the
            // first and keeps the newest five.
            if (lightPushCache.size() == 5) {
                lightPushCache.remove(0);
            }
            lightPushCache.add(lightPush);
        }
    }

    public void addLightPush(Pair<PushInfo, PushChannel> lightPush) {
        // The push is queued first and then a send is tried at once, so it is delivered
        // immediately when the app is in the background.
        addToCache(lightPush);
        boolean success = sendCachedLightPush();
        // 保存 lightPush 缓存
        if (!success) {
            // A false result means the app was in the foreground or the cache was empty, so the
            // queue is persisted to be sent later.
            PushConfigStore.getInstance().saveLightPush(lightPushCache);
        }
    }

    public void requestSendLightPush(PushInfo pushInfo, PushChannel pushChannel) {
        // When the store reports no-wake for this check the push is dropped, not queued.
        if (PushConfigStore.getInstance().isNoWake(2)) {
            PushHelper.getLogger().warn("notifySendLightPush return, forbid wake app");
            return;
        }
        // Without token info the push is discarded with only a warning.
        if (MeituPush.getTokenInfo() != null) {
            Pair<PushInfo, PushChannel> lightPush = new Pair<>(pushInfo, pushChannel);
            Message msg = Message.obtain();
            msg.what = 11;
            msg.obj = lightPush;
            handler.sendMessage(msg);
        } else {
            PushHelper.getLogger().warn("notifySendLightPush return, deviceToken is null");
        }
    }

    public void showLightPush(String payload, int channelId) {
        // An invalid channel id or an empty payload ends here before any parsing.
        if (!PushChannel.isValid(channelId) || TextUtils.isEmpty(payload)) {
            PushHelper.getLogger().warn("showLightPush return. channelId=" + channelId + " payload=" + payload);
            return;
        }

        PushInfo pushInfo = PushApi.parsePushInfo(payload);
        if (pushInfo == null){
            PushHelper.getLogger().warn("showLightPush return. channelId=" + channelId + " payload=" + payload);
            return;
        }

        //检查待推送消息是否重复
        if (!PushManager.getInstance().isValidKey(pushInfo.id)) {
            PushHelper.getLogger().info("showLightPush return. duplicate:" + pushInfo.id);
            return;
        }

        // The scheme must resolve to an activity inside pushInfo.pkg; otherwise no notification is
        // shown.
        Uri uri = Uri.parse(pushInfo.scheme);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setPackage(pushInfo.pkg);
        viewIntent.setData(uri);
        Pair<String, String> comp = SystemPushUtils.resolveActivityComponent(MeituPush.getContext(), viewIntent);
        if (comp == null) {
            PushHelper.getLogger().warn("ligth push return. can't find " + pushInfo.scheme + " from " + pushInfo.pkg);
            return;
        }

        NotificationManager nm = (NotificationManager) MeituPush.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap bitmap = SystemPushUtils.getAppIconBitmap(MeituPush.getContext(), MeituPush.getContext().getPackageName());

        // The tap target is an explicit broadcast to this app's InnerReceiver carrying the
        // resolved package and activity plus the channel id, parsed info and raw payload.
        Intent intent = new Intent(MeituPush.getContext(), InnerReceiver.class);
        intent.setPackage(MeituPush.getContext().getPackageName());
        intent.setAction("action.receive.light.push");
        intent.setData(uri);
        intent.putExtra("pkg", comp.first);
        intent.putExtra("activity", comp.second);
        intent.putExtra("channelId", channelId);
        intent.putExtra("pushInfo", pushInfo);
        intent.putExtra("payload", payload);
        // A time-based request code gives each light push notification its own PendingIntent
        // identity, so these new extras are delivered instead of an existing one's.
        int piFlags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MeituPush.getContext(), (int) System.currentTimeMillis(), intent, piFlags);
        Notification.Builder b = new Notification.Builder(MeituPush.getContext())
                .setLargeIcon(bitmap)
                .setContentTitle(pushInfo.title)
                .setContentText(pushInfo.desc)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        ensureNotificationChannel(nm, b);

        // The small icon is looked up once by resource name and stored in MeituPush.smallIcon, so
        // later notifications reuse it.
        if (MeituPush.smallIcon == 0) {
            MeituPush.smallIcon = SystemPushUtils.getResourceId(MeituPush.getContext(), "stat_sys_third_app_notify", "drawable");
        }

        if (MeituPush.smallIcon != 0) {
            b.setSmallIcon(MeituPush.smallIcon);
        } else {
            // A notification without a small icon is not posted; a warning is logged instead.
            PushHelper.getLogger().warn("smallIcon=0, show notification failed.");
            return;
        }

        Notification notification = null;
        // build() needs API 16; older releases fall back to getNotification().
        if (Build.VERSION.SDK_INT >= 16) {
            notification = b.build();
        } else {
            notification = b.getNotification();
        }

        if (SystemPushUtils.isFlyme()) {
            SystemPushUtils.setFlymeNotificationIcon(notification, null);
        }
        // The notification id is also the current time cut to an int, so pushes shown in different
        // milliseconds do not replace each other.
        nm.notify((int) System.currentTimeMillis(), notification);

        PushHelper.getLogger().info("showLightPush.notify=" + pushInfo.id);
    }

    public void onForegroundChanged(boolean isForeground) {
        // Only a real change of state updates PushManager.initialized and posts message 16 with
        // the new boolean.
        if (PushManager.initialized != isForeground) {
            Message lightMessage = Message.obtain();
            lightMessage.what = 16;
            PushManager.initialized = isForeground;
            lightMessage.obj = isForeground;
            PushHelper.getLogger().info("notify app is foreground=" + PushManager.initialized);
            handler.sendMessage(lightMessage);
        }
    }

    public boolean sendCachedLightPush() {
        boolean success = false;
        // In the foreground nothing is sent and false is returned, leaving the cache as it is.
        if (PushManager.initialized) {
            PushHelper.getLogger().warn("sendLightPush return. isAppForeground=true");
        } else if (lightPushCache.size() != 0) {
            // Iterates over a copy so the cache can be cleared afterwards without affecting the
            // loop.
            List<Pair<PushInfo,PushChannel>> listCopy = new LinkedList<>(lightPushCache);
            for (Pair<PushInfo, PushChannel> lightPush : listCopy) {
                PushInfo pushInfo = lightPush.first;
                PushChannel channel = lightPush.second;

                // Both a light push activity and a handler for the scheme must be found in the
                // package; if either is missing the entry is skipped, yet it is still cleared
                // below.
                Pair<String, String> comp = SystemPushUtils.resolveLightPushComponent(MeituPush.getContext(), pushInfo.pkg);
                if (comp == null) {
                    PushHelper.getLogger().info("can't find light push activity for " + pushInfo.pkg);
                    continue;
                }

                Pair<String, String> viewComp = SystemPushUtils.resolveViewComponent(MeituPush.getContext(), pushInfo.pkg, pushInfo.scheme);
                if (viewComp == null) {
                    PushHelper.getLogger().info("can't find scheme[" + pushInfo.scheme + "] for " + pushInfo.pkg);
                    continue;
                }

                // The activity is addressed explicitly by the resolved component and receives the
                // channel id and raw payload; NEW_TASK is set because the start uses a
                // non-activity context.
                Intent intent = new Intent("action.send.light.push");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage(pushInfo.pkg);
                intent.setClassName(comp.first, comp.second);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("channelId", channel.getPushChannelId());
                intent.putExtra("payload", pushInfo.payload);
                try {
                    MeituPush.getContext().startActivity(intent);
                    PushHelper.getLogger().info("sendLightPush=" + pushInfo.id);
                } catch (Throwable e) {
                    PushHelper.getLogger().info("sendLightPush exception, break all lightPush task", e);
                    callback.onResult(2);
                    break;
                }
            }
            PushHelper.getLogger().info("clear light push size=" + listCopy.size());
            // Both the persisted copy and the in-memory queue are emptied, so every cached entry
            // is dropped after one pass.
            PushConfigStore.getInstance().clearLightPush();
            lightPushCache.clear();
            // the cache has been handled, whether or not any activity could be started
            success = true;
        } else {
            PushHelper.getLogger().warn("sendLightPush return. cache is empty");
        }
        return success;
    }

    public void clearLightPush() {
        // Clears memory first, then the persisted copy, so both end up empty.
        if(lightPushCache != null) {
            lightPushCache.clear();
        }
        PushConfigStore.getInstance().clearLightPush();
        PushHelper.getLogger().info("lightPusher clear all.");
    }

    public void requestShowLightPush(String payload, int channelId) {
        // The payload travels in msg.obj and the channel id in arg1; nothing is posted without
        // token info.
        if (MeituPush.getTokenInfo() != null) {
            Message m = Message.obtain();
            m.what = 12;
            m.obj = payload;
            m.arg1 = channelId;
            handler.sendMessage(m);
        } else {
            PushHelper.getLogger().warn("notifyShowLightPush deviceToken is null");
        }
    }

    public void handleBringBack(boolean isForce) {
        // A forced call cancels a pending message 17 and clears only the persisted queue when that
        // message was pending; the in-memory cache is not touched. Otherwise a normal send is
        // tried.
        if (isForce) {
            boolean hasMsg = handler.hasMessages(17);
            if (hasMsg){
                handler.removeMessages(17);
                PushConfigStore.getInstance().clearLightPush();
                PushHelper.getLogger().info("remove MSG_BRING_BACK_2_LIFE and clearLightPush...");
            }
        } else {
            sendCachedLightPush();
        }
    }

    public void restoreLightPushCache() {
        // A null persisted list keeps the current cache; a non-null one replaces it, and a send is
        // then tried, which does nothing if the app is in the foreground.
        List<Pair<PushInfo, PushChannel>> cacheList = PushConfigStore.getInstance().getLightPushList();
        if (cacheList != null) {
            lightPushCache = cacheList;
        }
        PushHelper.getLogger().info("MSG_BRING_BACK_2_LIFE getLightPushCacheList.size=" + lightPushCache.size());
        sendCachedLightPush();
    }
}
