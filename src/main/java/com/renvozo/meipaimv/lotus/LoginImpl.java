/*
 * Lotus interface keyed "LoginImpl" listing the ways to open login: as a new screen from an
 * activity, context or fragment, or as a dialog in the current window, each with optional
 * LoginParams. LoginProxy supplies methods with the same signatures.
 */
package com.renvozo.meipaimv.lotus;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.renvozo.library.lotus.base.LotusImpl;
import com.renvozo.meipaimv.account.login.LoginParams;

/**
 * 登录页面的动态代理接口
 */
@LotusImpl("LoginImpl")
@Keep
public interface LoginImpl {

    /**
     * Holds the same string as the annotation key.
     */
    String TAG="LoginImpl";

    void login(Activity activity, @NonNull final LoginParams loginDefaultParams);

    void login(Context context);

    void login(Context context, @NonNull final LoginParams loginDefaultParams);

    void login(final Fragment fragment);

    void login(final Fragment fragment, @NonNull final LoginParams loginDefaultParams);

    void loginOnCurrentWindow(final FragmentManager fragmentManager);

    void loginOnCurrentWindow(FragmentManager fragmentManager,
            @NonNull final LoginParams loginDefaultParams);
}
