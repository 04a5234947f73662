/*
 * Carries the screen and the name of the platform that was unbound, both fixed at construction.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * An account page unbound a third-party platform.
 */
public class ThirdPlatformUnbindEvent {
    public final Activity activity;
    public final String platform;

    public ThirdPlatformUnbindEvent(Activity activity, String platform) {
        this.activity = activity;
        this.platform = platform;
    }
}
