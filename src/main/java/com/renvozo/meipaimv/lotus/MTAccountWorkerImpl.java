/*
 * Lotus interface keyed "MTAccountWorkerImpl" for account setup and account pages: init and
 * initConfigs prepare the account SDK, and the other methods open account pages for an activity or
 * start binding with a third-party platform.
 */
package com.renvozo.meipaimv.lotus;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.lotus.base.LotusImpl;

/**
 * Account动态接口
 */
@Keep
@LotusImpl("MTAccountWorkerImpl")
public interface MTAccountWorkerImpl {

    /**
     * Holds the same string as the annotation key.
     */
    String TAG="MTAccountWorkerImpl";

    void init(Context context);

    void initConfigs();

    void startAccountPage(Activity activity);

    void startBindPhonePage(Activity activity);

    void startDispatchSafetyVerifyPage(Activity activity);

    void startModifyPasswordPage(Activity activity);

    void startSetPasswordPage(Activity activity, String loginSession,
            String token);

    void startDispatchSafetyRealNamePage(FragmentActivity activity);

    void startThirdPlatformBind(FragmentActivity context, AccountSdkPlatform platform);
}
