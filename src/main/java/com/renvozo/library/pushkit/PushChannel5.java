/*
 * Turning the channel on or off first stores its switch with PushHelper and then starts or stops
 * MTPushManager, while init only configures the manager.
 */
package com.renvozo.library.pushkit;

import android.content.Context;
import android.os.Bundle;

import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.mtpush.sdk.MTPushConstants;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;
import com.renvozo.pushkit.sdk.MeituPush;

/**
 * The own MQTT channel (MT_PUSH, id 5) as PushChannelProxy loads it by name
 * ("com.renvozo.library.pushkit.PushChannel" + id): init, turn on and off go to MTPushManager.
 */
public class PushChannel5 {

    public static void init(Bundle extras) {
        // The context comes from the push SDK's static getContext, not from a parameter; extras
        // must not be null, and a missing debug flag reads as false.
        MTPushManager.getInstance().init(MeituPush.getContext(), extras.getBoolean("debug"));
    }

    public static void turnOnPush(Context context) {
        PushHelper.setTurnSwitch(context, MTPushConstants.CHANNEL_ID, true);
        MTPushManager.getInstance().startPush(context);
    }

    public static void turnOffPush(Context context) {
        PushHelper.setTurnSwitch(context, MTPushConstants.CHANNEL_ID, false);
        MTPushManager.getInstance().stopPush(context);
    }
}
