/*
 * Keeps the push connection alive. Each start re-arms a two-minute wakeup alarm aimed at
 * WakeupReceiver, which starts the service again. When the screen is interactive, the service also
 * asks PushRegistrar to connect. With push off, it stops itself and returns START_NOT_STICKY.
 */
package com.renvozo.pushkit.mtpush;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;

public class WakeupService extends Service {

    /**
     * Created once per process and reused for every scheduling call.
     */
    private static PendingIntent wakeupIntent = null;

    public static void start(Context context) {
        Intent i = new Intent(context, WakeupService.class);
        try {
            // startService can throw, for example under background start limits. The error is
            // logged and ignored.
            context.startService(i);
        }catch (Throwable t) {
            PushHelper.getLogger().info("start WakeupService crash.", t);
        }
    }


    public static void scheduleWakeup(Context context, long delayMillis) {
        if (wakeupIntent == null) {
            // The explicit class name and package mean only this app's WakeupReceiver gets the
            // broadcast.
            Intent intent = new Intent(context.getPackageName() + ".mkeepalive.action.WAKE_UP");
            intent.setClassName(context, WakeupReceiver.class.getName());
            intent.setPackage(context.getPackageName());
            wakeupIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        PushHelper.scheduleAlarm(context, wakeupIntent, delayMillis);
    }

    /**
     *  @return null for no binding
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MTPushManager.getInstance().initContext(getApplicationContext());
        PushHelper.applyShowLogSwitch(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        PushHelper.getLogger().info("onDestroy");
        super.onDestroy();
    }

    /**
     * @return START_STICKY 服务因内存消耗，而被系统杀死,系统重启服务，但不传入intent
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isPushOn = PushHelper.isTurnOn(this, 5);
        boolean result = isPushOn;
        PushHelper.getLogger().info("mtpush.service startId=" + startId + " isTurnOn=" + isPushOn);
        if (isPushOn) {
            // 2 * 60 * 1000 = 120000 ms, and the alarm is re-armed on every start.
            scheduleWakeup(getApplicationContext(), 2 * 60 * 1000);

            PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
            // API 20 and later use isInteractive, and older versions use isScreenOn. While the
            // screen is off, it only re-arms the alarm.
            boolean isInteractive = Build.VERSION.SDK_INT >= 20 ? powerMgr.isInteractive() : powerMgr.isScreenOn();
            if (isInteractive) {
                PushRegistrar.connect(getApplicationContext());
            } else {
                PushHelper.getLogger().warn("powerMgr.isInteractive=false, stop try connect");
            }
        } else {
            stopSelf();
        }

        // Sticky only while push is on, so the system restarts the service after killing it only
        // in that case.
        return result ? START_STICKY : START_NOT_STICKY;
    }
}
