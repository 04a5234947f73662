/*
 * Proxy under the "BuildConfig" key whose methods return fixed values: debug off and a constant
 * application id.
 */
package com.renvozo.meipaimv.lotus;

import android.support.annotation.Keep;

import com.renvozo.library.lotus.base.LotusProxy;

@Keep
@LotusProxy("BuildConfig")
public class AppBuildConfigProxy {

    public boolean isDebug() {
        return false;
    }

    public String ApplicationId() {
        return "com.example.app";
    }
}
