/*
 * Carries only the screen the user left verification from, fixed at construction.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * The user left the safety verification.
 */
public class SafetyVerifyIgnoredEvent {
    public final Activity activity;

    public SafetyVerifyIgnoredEvent(Activity activity) {
        this.activity = activity;
    }
}
