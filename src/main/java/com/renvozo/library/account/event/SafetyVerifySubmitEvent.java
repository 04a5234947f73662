/*
 * Carries the submitting screen and the verification type, both fixed at construction.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * The safety verification was submitted.
 */
public class SafetyVerifySubmitEvent {
    public final Activity activity;
    public final String type;

    public SafetyVerifySubmitEvent(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
    }
}
