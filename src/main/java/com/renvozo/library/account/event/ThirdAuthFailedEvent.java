/*
 * Carries a failed sign-in to listeners: the screen, the platform, the failure code and its
 * message, all fixed at construction.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * A third-party sign-in of an account page failed.
 */
public class ThirdAuthFailedEvent {
    public final Activity activity;
    public final String platform;
    public final int code;
    public final String message;

    public ThirdAuthFailedEvent(Activity activity, String platform, int code, String message) {
        this.activity = activity;
        this.platform = platform;
        this.code = code;
        this.message = message;
    }
}
