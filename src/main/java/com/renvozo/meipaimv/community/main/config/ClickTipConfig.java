package com.renvozo.meipaimv.community.main.config;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Whether the main screen's one-time click tip has been shown.
 */
public class ClickTipConfig {

    private static final String PREFS = "MainClickTipConfig";
    private static final String KEY_SHOWN = "key_click_tip_shown";

    public static boolean isShown(@NonNull Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_SHOWN, false);
    }

    public static void markShown(@NonNull Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOWN, true).apply();
    }
}
