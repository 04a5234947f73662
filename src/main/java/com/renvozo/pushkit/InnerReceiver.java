/*
 * Dispatches the SDK's broadcasts by action. If PushManager has no context yet, it is first
 * initialised from the application context, so the singleton is ready even when this broadcast is
 * the first thing the process handles. Each branch then hands its work to a PushManager component
 * or to the click report.
 */
package com.renvozo.pushkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

/**
 * The SDK's own receiver: network back (retry what waits for the server), a watched package
 * removed (uninstall stats), the combine-token timeout alarm, and a click on a light push.
 */
public class InnerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a missing action is ignored.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        if (PushManager.getContext() == null) {
            PushManager.init(context.getApplicationContext());
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Connectivity broadcasts also arrive on disconnect, so start-up work is retried only
            // once the network is up.
            if (PushHelper.isNetworkConnected(context)) {
                PushManager.getInstance().onAppStart();
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // For package broadcasts the data URI has the form package:<name>, so the
            // scheme-specific part is the removed package name.
            Uri data = intent.getData();
            if (data != null) {
                PushManager.getInstance().getPackageStore().onPackageRemoved(context, data.getSchemeSpecificPart());
            }
        } else if (action.startsWith("action.token.timeout.")) {
            PushManager.getInstance().checkTokenTimeout();
        } else if ("action.receive.light.push".equals(action)) {
            Intent open = new Intent(Intent.ACTION_VIEW, intent.getData());
            // The target package and activity come from extras of the click intent; the data URI
            // passes through as the view data.
            open.setClassName(intent.getStringExtra("pkg"), intent.getStringExtra("activity"));
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A failed launch is only logged, so the click is still reported below.
            try {
                context.startActivity(open);
            } catch (Exception e) {
                PushHelper.getLogger().warn("open light push failed " + e.getMessage());
            }
            PushInfo pushInfo = (PushInfo) intent.getSerializableExtra("pushInfo");
            // A missing channel id falls back to NONE's id.
            int channelId = intent.getIntExtra("channelId", PushChannel.NONE.getPushChannelId());
            MeituPush.requestMsgClick(pushInfo, PushChannel.getPushChannel(channelId));
        }
    }
}
