/*
 * Carries a finished login to listeners: the screen it happened on, the platform used and the
 * answer text, all fixed at construction.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * A login finished in an account page or the login sheet; {@code data} is the login answer (JSON).
 */
public class LoginSuccessEvent {
    public final Activity activity;
    public final String platform;
    public final String data;

    public LoginSuccessEvent(Activity activity, String platform, String data) {
        this.activity = activity;
        this.platform = platform;
        this.data = data;
    }
}
