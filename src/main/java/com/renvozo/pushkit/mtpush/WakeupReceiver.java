/*
 * Reacts to broadcasts, both connectivity changes and the scheduled wakeup alarm, by starting
 * WakeupService when the channel switch is on and the network is up. lastNetworkState is static,
 * so the previous reading carries over to later receiver instances in the same process. A
 * connectivity broadcast while already connected is ignored. A change from disconnected to
 * connected may also register a token.
 */
package com.renvozo.pushkit.mtpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;

public class WakeupReceiver extends BroadcastReceiver {

    /**
     * Null until the first broadcast, which is then treated as no change.
     */
    private static Boolean lastNetworkState = null;

    private void handleWakeup(Context context, Intent intent) {
        boolean isPushOn = PushConfig.getInstance().isChannelOn(context);
        if (!isPushOn) {
            PushHelper.getLogger().warn("return, isPushOn=" + isPushOn);
            return;
        }

        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }

        boolean currNetworkState = PushHelper.isNetworkConnected(context);
        if (lastNetworkState == null) {
            lastNetworkState = currNetworkState;
        }

        boolean isLastConnected = lastNetworkState;
        lastNetworkState = currNetworkState;

        if (currNetworkState) {
            // Other actions, such as the wakeup alarm, always start the service when online.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (isLastConnected) {
                    return;
                }
                // 网络从断开变为连接时，如需要则注册 token
                if (IpConnector.getInstance().needsToken(context)) {
                    PushRegistrar.registerToken(context);
                }
            }

            String msg = context.getPackageName() + " wakeUp action " + action + " " + Long.toHexString(this.hashCode());
            PushHelper.getLogger().info(msg);
            WakeupService.start(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Throwable is caught so that a failure here cannot crash the receiver.
        Context appContext = context.getApplicationContext();

        try {
            MTPushManager.getInstance().initContext(appContext);
            handleWakeup(appContext, intent);
        } catch (Throwable e) {
            PushHelper.getLogger().info("wakeupReceiver errors", e);
        }
    }
}
