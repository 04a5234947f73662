/*
 * Wraps one PayloadBean in a final public field, which the constructor expects to be non-null.
 */
package com.renvozo.meipaimv.event;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.bean.PayloadBean;

public class PayloadHolder {

    public final PayloadBean payload;

    public PayloadHolder(@NonNull PayloadBean payload) {
        this.payload = payload;
    }
}
