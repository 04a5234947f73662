package com.crashlytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (Fabric's crash reporting service, not served by any registry): keeps the
 * user identifier and the log lines it is given in memory; nothing is sent.
 */
public class Crashlytics extends Kit {

    private static final List<String> LOG = new ArrayList<>();
    private static String userIdentifier;
    private static boolean started;

    @Override
    protected void onStart(Context context) {
        started = true;
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static synchronized void log(String message) {
        LOG.add(message);
    }
}
