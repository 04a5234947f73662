package com.renvozo.mtpermission.impl;

import android.content.Context;

import com.renvozo.mtpermission.listener.PreRequesListener;

/**
 * A permission request bound to one Activity or Fragment, built step by step and then sent.
 */
public interface Permission {

    Permission permissions(String... permissions);

    Permission preRequest(PreRequesListener listener);

    Permission requestCode(int requestCode);

    void request(Context context);

    void request(Context context, boolean forceAppOps);
}
