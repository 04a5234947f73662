/*
 * Carries only the screen that logged out, fixed at construction.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * An account page logged the user out.
 */
public class SdkLogoutEvent {
    public final Activity activity;

    public SdkLogoutEvent(Activity activity) {
        this.activity = activity;
    }
}
