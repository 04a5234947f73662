/*
 * A started, unbound service that does the same wake handling as the activity's non-light-push
 * branch. It checks smallIcon and makes sure PushManager has a context, then reads the waking
 * package from source or from and hands it to the notify handler. onCreate applies the log switch
 * before any start request is handled. Each start request stops the service and returns
 * START_NOT_STICKY, so it neither lingers nor is recreated after being killed.
 */
package com.renvozo.pushkit.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.PushManager;

import java.util.LinkedList;
import java.util.List;

public class WakeDogService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushHelper.applyShowLogSwitch(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Same guard as the activity; stopping here keeps an unconfigured setup out of the wake
        // path.
        if (MeituPush.smallIcon == 0) {
            PushHelper.getLogger().error("WakeDogService return, smallIcon=0");
            stopSelf();
            return START_NOT_STICKY;
        }

        if (PushManager.getContext() == null) {
            PushManager.init(getApplicationContext());
        }

        if (PushManager.getContext() == null) {
            PushHelper.getLogger().error("WakeDogService return, initContext failed.");
            stopSelf();
            return START_NOT_STICKY;
        }

        // The intent may be null; then nothing is reported, but the service still stops.
        if (intent != null) {
            String src = intent.getStringExtra("source");
            if (TextUtils.isEmpty(src)) {
                src = intent.getStringExtra("from");
            }
            if (!TextUtils.isEmpty(src)) {
                List<String> monitorPkgs = new LinkedList<>();
                monitorPkgs.add(src);
                PushManager.getInstance().getNotifyHandler().handleWakeSources(monitorPkgs);
            }
            PushHelper.getLogger().info("WakeDogService onStartCommand then stop. " +
                    "startId=" + startId + " src=" + src);
        }

        // The no-argument stopSelf stops the service whatever the startId, so each start is
        // handled entirely within this synchronous call.
        stopSelf();
        return START_NOT_STICKY;
    }
}
