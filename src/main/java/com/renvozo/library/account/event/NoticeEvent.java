/*
 * Immutable carrier pairing an Activity with a code string and a data string; each reference is
 * fixed at construction and read through public fields.
 */
package com.renvozo.library.account.event;

import android.app.Activity;

/**
 * A notice from an account page (codes 5000/5001/5003/2000/2001).
 */
public class NoticeEvent {
    public final Activity activity;
    public final String code;
    public final String data;

    public NoticeEvent(Activity activity, String code, String data) {
        this.activity = activity;
        this.code = code;
        this.data = data;
    }
}
