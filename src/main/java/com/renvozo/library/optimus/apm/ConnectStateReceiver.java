/*
 * Keeps one process-wide receiver for connectivity broadcasts and refreshes UploadManager's
 * network state when it registers and on every broadcast.
 */
package com.renvozo.library.optimus.apm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Follows connectivity changes for the uploads that wait on the network (UploadManager).
 */
public class ConnectStateReceiver extends BroadcastReceiver {

    private static ConnectStateReceiver receiver;

    public static synchronized void register(final Context context) {
        // The synchronized null check registers the receiver only once, however many callers or
        // threads call register.
        if (receiver == null) {
            receiver = new ConnectStateReceiver();
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // Reading the state right away means it is known before the first broadcast arrives.
            UploadManager.updateNetworkState(context);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        UploadManager.updateNetworkState(context);
    }
}
