/*
 * Asks the package manager whether any broadcast receiver matches the given intent, so callers can
 * check before sending it.
 */
package com.dalrafen.badger.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class BroadcastUtils {


    public static boolean hasBroadcastReceiver(Context context, Intent intent) {
        List<ResolveInfo> receivers =
                context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // A null or empty result list both count as no receiver.
        return receivers != null && receivers.size() > 0;
    }
}
