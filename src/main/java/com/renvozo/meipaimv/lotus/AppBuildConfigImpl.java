/*
 * Lotus implementation interface keyed "BuildConfig", mirrored by AppBuildConfigProxy with the
 * same method names.
 */
package com.renvozo.meipaimv.lotus;

import android.support.annotation.Keep;

import com.renvozo.library.lotus.base.LotusImpl;

/**
 * BuildConfig的动态代理
 */
@Keep
@LotusImpl("BuildConfig")
public interface AppBuildConfigImpl {

    boolean isDebug();

    String ApplicationId();
}
