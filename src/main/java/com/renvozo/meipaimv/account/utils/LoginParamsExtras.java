/*
 * Moves LoginParams in and out of Intents and Bundles under the shared key "EXTRA_LOGIN_PARAMS",
 * so writer and reader must use the same key. The readers never return null: missing input, a
 * missing extra or a value of another type all yield a new default LoginParams. The writers skip
 * silently when either argument is null.
 */
package com.renvozo.meipaimv.account.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.account.login.LoginParams;

import java.io.Serializable;

public final class LoginParamsExtras {

    /**
     * Falls back to defaults (center gravity, no codes, not full screen, not window mode) rather
     * than null, so callers can use the result directly.
     */
    @NonNull
    public static LoginParams fromIntent(Intent intent) {
        LoginParams loginParams = null;
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra("EXTRA_LOGIN_PARAMS");
            if (serializable instanceof LoginParams) {
                loginParams = (LoginParams) serializable;
            }
        }
        if (loginParams == null) {
            loginParams = new LoginParams();
        }
        return loginParams;
    }

    @NonNull
    public static LoginParams fromBundle(Bundle bundle) {
        LoginParams loginParams = null;
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("EXTRA_LOGIN_PARAMS");
            if (serializable instanceof LoginParams) {
                loginParams = (LoginParams) serializable;
            }
        }
        if (loginParams == null) {
            loginParams = new LoginParams();
        }
        return loginParams;
    }

    public static void putIntoIntent(Intent intent, @Nullable LoginParams loginParams) {
        if (intent != null && loginParams != null) {
            intent.putExtra("EXTRA_LOGIN_PARAMS", loginParams);
        }
    }

    public static void putIntoBundle(Bundle args, @Nullable LoginParams loginParams) {
        if (args != null && loginParams != null) {
            args.putSerializable("EXTRA_LOGIN_PARAMS", loginParams);
        }
    }

    /**
     * Null-tolerant check; LoginFragment uses it to decide whether to notify its callback.
     */
    public static boolean hasWindowMode(LoginParams loginParams) {
        return loginParams != null && loginParams.isWindowMode();
    }
}
