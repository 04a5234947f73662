/*
 * Implements the "MTAccountWorkerImpl" key by passing each call straight to one MTAccountWorker
 * method. The first seven methods are static and the last two are instance methods.
 */
package com.renvozo.meipaimv.lotus;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.lotus.base.LotusProxy;
import com.renvozo.meipaimv.account.login2.MTAccountWorker;

@Keep
@LotusProxy("MTAccountWorkerImpl")
public class MTAccountWorkerProxy {

    public static void init(Context context) {
        MTAccountWorker.initAccountSdk(context);
    }

    public static void initConfigs() {
        MTAccountWorker.setupAccountSdk();
    }

    public static void startAccountPage(Activity activity) {
        MTAccountWorker.startAccountPage(activity);
    }

    public static void startBindPhonePage(Activity activity) {
        MTAccountWorker.startSwitchAccount(activity);
    }

    public static void startDispatchSafetyVerifyPage(Activity activity) {
        MTAccountWorker.startSafetyVerify(activity);
    }

    public static void startModifyPasswordPage(Activity activity) {
        MTAccountWorker.startAccountManage(activity);
    }

    /**
     * loginSession and token are passed on unchanged and in the same order.
     */
    public static void startSetPasswordPage(Activity activity, String loginSession,
            String token) {
        MTAccountWorker.startPhoneLogin(activity, loginSession, token);
    }

    public void startDispatchSafetyRealNamePage(FragmentActivity activity){
        MTAccountWorker.startRealNameAuth(activity);
    }

    public void startThirdPlatformBind(FragmentActivity context, AccountSdkPlatform platform){
        MTAccountWorker.startPlatformLogin(context,platform);
    }
}
