/*
 * Connects the app to the account SDK. setupAccountSdk sets the SDK mode, logging, title bar and
 * callbacks, then registers one static MTAccountEventListener. The start* methods open SDK pages,
 * and each one first stores or clears the static loginParams; the login-success and
 * register-success handlers later pass that value to AccountLoginWorker. Static weak references
 * track this class's progress dialog and the last worker from loginWithPlatform, so
 * dismissAllDialogs can close both dialogs when SDK events arrive. accountCallback forwards
 * activity results to the platform manager, resets platforms when an SDK page starts, and starts
 * web-view authorization when a page asks for a platform login.
 */
package com.renvozo.meipaimv.account.login2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.i.PlatformBase;
import com.renvozo.library.account.event.SdkActivityFinishEvent;
import com.renvozo.library.account.event.LoginSuccessEvent;
import com.renvozo.library.account.event.SdkLogoutEvent;
import com.renvozo.library.account.event.NoticeEvent;
import com.renvozo.library.account.event.RefreshTokenSuccessEvent;
import com.renvozo.library.account.event.RegisterSuccessEvent;
import com.renvozo.library.account.event.ReLoginEvent;
import com.renvozo.library.account.event.ShowWebViewEvent;
import com.renvozo.library.account.event.ThirdAuthFailedEvent;
import com.renvozo.library.account.event.ThirdPlatformUnbindEvent;
import com.renvozo.library.account.event.CallbackEvent;
import com.renvozo.library.account.event.SafetyVerifiedEvent;
import com.renvozo.library.account.event.SafetyVerifyIgnoredEvent;
import com.renvozo.library.account.event.SafetyVerifySubmitEvent;
import com.renvozo.library.account.event.WebViewStartEvent;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.account.notice.AccountNoticeHandler;
import com.renvozo.meipaimv.account.utils.PlatformResolver;
import com.renvozo.meipaimv.account.view.LoginTitleBars;
import com.renvozo.meipaimv.api.params.CommonParamsManager;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.settings.SettingsFragment;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.dialog.ProgressDialogFragment;
import com.renvozo.meipaimv.event.IndexedText;
import com.renvozo.meipaimv.event.NameHolder;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.webview.core.CommonWebView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 接入新账号系统登录相关功能.
 */
public class MTAccountWorker {
    /**
     * The only listener instance. It is created and registered on the first setupAccountSdk call
     * and reused after that.
     */
    private static MTAccountEventListener eventListener;
    /**
     * Options of the login flow now in progress. The login entry points set it and the other page
     * launchers set it to null, so options from an earlier flow never reach a later success event.
     * Null means the flow started without options.
     */
    @Nullable
    private static LoginParams loginParams;
    /**
     * Weak, so dismissAllDialogs can reach the worker's dialog without keeping the worker or its
     * activity alive.
     */
    private static WeakReference<ThirdPlatformAuthorizeWorker> workerRef;
    /**
     * Set by showProgressDialog and cleared when the dialog is dismissed, so it only refers to a
     * dialog that may still be showing.
     */
    private static WeakReference<ProgressDialogFragment> progressDialogRef;

    /**
     * Passed to MTAccount.requestUserInfo in setupAccountSdk, and receives page-level hooks from
     * the SDK.
     */
    private static MTAccount.ActivityCallback accountCallback = new MTAccount.ActivityCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Forwards every result so that the platform which launched an authorization activity
            // gets its answer.
            PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onPageStart(Activity activity) {
            // 注销已存在的微信平台，并释放所有平台实例
            PlatformBase existingPlatform = PlatformManager.getExistingPlatform(PlatformWeixin.class);
            // Logout only runs when a WECHAT platform instance already exists; otherwise only the
            // release below runs.
            if (existingPlatform != null) {
                existingPlatform.logout();
            }
            PlatformManager.releasePlatforms(true, true);
        }

        @Override
        public void onWebLoaded(Activity activity, CommonWebView webView, AccountSdkPlatform platform, int action) {
            Debug.d("MTAccountWorker", "onPlatformLogin:" + platform);
            // Closes the dialog opened by startPlatformLogin before authorization begins. On
            // success the new worker may show its own dialog when action is 4.
            dismissProgressDialog();
            // The worker is created with fromAccountSdk true, so on success it returns the token
            // to this web view through executeLoginJs. It is not stored in workerRef.
            ThirdPlatformAuthorizeWorker
                    .createForWebView((FragmentActivity) activity, webView, action)
                    .authorize(platform);
        }
    };

    public static void setupAccountSdk() {
        // Host checks pick the mode: the pre host gives 1, the beta host gives 2, and any other
        // gives 0. The pre check runs first, so it wins if both checks report true.
        final int MODE;
        if (ApplicationConfigure.isPreHost()) {
            MODE = 1;
        } else if (ApplicationConfigure.isBetaHost()) {
            MODE = 2;
        } else {
            MODE = 0;
        }

        MTAccount.setMode(MODE);

        // SDK logging is turned on only in internal builds.
        MTAccount.setLogEnabled(ApplicationConfigure.isInternalBuild());
        MTAccount.setSdkListener(LoginTitleBars.createTitleBar());

        boolean serverDebug = true;
        MTAccount.setDebugEnabled(serverDebug);
        MTAccount.setCallback(new MTAccount.AccountCallback() {

        });

        // The null check keeps repeated setupAccountSdk calls from registering a second
        // subscriber, which the default EventBus would reject for the same object anyway.
        if ( eventListener == null ) {
            eventListener = new MTAccountEventListener();
            eventListener.register();
        }

        MTAccount.requestUserInfo(accountCallback);
    }

    /**
     * 没有还登录的情况下，启动登录界面
     */
    public static void startLoginPage(Activity activity, @Nullable LoginParams loginParams) {
        // When no token is held, AccessTokenKeeper.logout still clears any leftover login state
        // before the SDK page opens. A logged-in state is left as it is.
        if (!AccessTokenKeeper.isLoggedIn()) {
            if (ApplicationConfigure.isInternalBuild()) {
                Debug.d("MTAccountWorker", "AccessTokenKeeper.logout() on MTAccountWorker startLoginPage");
            }
            AccessTokenKeeper.logout();
        }
        // Stored before the page opens, so the success event that follows finds these options.
        MTAccountWorker.loginParams = loginParams;
        MTAccount.startSmsLogin(activity);
    }

    /**
     * 没有还登录的情况下，启动登录界面，有手机号时带上手机号
     */
    public static void startPhoneLoginPage(Activity activity, String phone, String phoneCC, @Nullable LoginParams loginParams) {
        // Same state clearing as startLoginPage, done before choosing which page to open.
        if (!AccessTokenKeeper.isLoggedIn()) {
            if (ApplicationConfigure.isInternalBuild()) {
                Debug.d("MTAccountWorker", "AccessTokenKeeper.logout() on MTAccountWorker startLoginPage");
            }
            AccessTokenKeeper.logout();
        }
        MTAccountWorker.loginParams = loginParams;
        // An empty or null phone opens the plain login page. Otherwise the phone and country code
        // are appended unencoded: phone "5550100" with code "86" gives
        // "&phone=5550100&phone_cc=86".
        if (TextUtils.isEmpty(phone)) {
            MTAccount.startLoginPage(activity);
        } else {
            MTAccount.startClientLogin(activity, getClientId(), String.format("&phone=%s&phone_cc=%s", phone, phoneCC));
        }
    }

    /**
     * 初始化账号SDK
     */
    public static void initAccountSdk(Context context) {
        Debug.d("MTAccountWorker", "MTAccountWorker init");
        // Device identifiers from CommonParamsManager are sent with the channel id to
        // loginWithHistory, and the third argument is null.
        MTAccount.DeviceMessage deviceMessage = new MTAccount.DeviceMessage();
        deviceMessage.setDeviceId(CommonParamsManager.getImei());
        deviceMessage.setAndroidId(CommonParamsManager.getAndroidId());
        deviceMessage.setMac(CommonParamsManager.getMac());
        deviceMessage.setSimId(CommonParamsManager.getIccid());
        MTAccount.loginWithHistory(context, ApplicationConfigure.getChannelId(), null, deviceMessage);
        // Internal builds log the token cached by the SDK next to the one in AccessTokenKeeper,
        // plus the user id, so the two stores can be compared.
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "init# [read oauth bean from account sdk]=" + AccountTokenStore.getCachedAccessToken(AccountSdk.loadClientId()).toString());
            Debug.d("MTAccountWorker", "init# [read oauth bean from AccessTokenKeeper]=" + AccessTokenKeeper.getOauthBean().toString());
            Debug.d("MTAccountWorker", "init# [read uid]="+ AccessTokenKeeper.getLoginUserId());
        }
    }

    private static void showProgressDialog(FragmentActivity activity) {
        // Any tracked dialog is dismissed first, so this class refers to at most one dialog. A
        // null activity leaves nothing shown.
        if (progressDialogRef != null) {
            dismissProgressDialog();
        }
        if (activity != null) {
            ProgressDialogFragment progressDialog
                    = ProgressDialogFragment.newInstance(activity.getString(R.string.progressing), true);
            // The reference is stored before show, so dismissProgressDialog can reach the dialog
            // right away.
            progressDialogRef = new WeakReference<>(progressDialog);
            progressDialog.setDimEnabled(false);
            progressDialog.setCanceledOnTouchOutside(false);
            FragmentManager manager = activity.getSupportFragmentManager();
            progressDialog.show(manager, "CommonProgressDialogFragment");
            // Clears the reference when the dialog closes by any path, so a later
            // dismissProgressDialog does not act on a closed dialog.
            progressDialog.setDismissListener(new ProgressDialogFragment.DismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    progressDialogRef = null;
                }
            });
        }
    }

    public static void startAccountPage(Activity activity) {
        // The account center is not a login entry point, so earlier options are dropped.
        loginParams = null;
        MTAccount.startAccountCenter(activity);
    }

    /**
     * 快速登录页
     *
     * @param platform 第三方平台
     */
    public static void startPlatformLogin(FragmentActivity activity, AccountSdkPlatform platform) {
        loginParams = null;
        // The dialog stays up until onWebLoaded or an SDK event calls dismissProgressDialog.
        showProgressDialog(activity);
        MTAccount.startPlatformBind(activity, platform);
    }

    public static void loginWithPlatform(FragmentActivity activity, @Nullable LoginParams loginParams, AccountSdkPlatform platform) {
        // Native authorization path. create sets fromAccountSdk false, so success logs in with
        // loginWithToken, and the success event then reads these options.
        MTAccountWorker.loginParams = loginParams;
        ThirdPlatformAuthorizeWorker worker = ThirdPlatformAuthorizeWorker.create(activity);
        worker.authorize(platform);
        // Stored weakly, so dismissAllDialogs can close this worker's dialog while it is still
        // alive.
        workerRef = new WeakReference<>(worker);
    }

    public static void dismissProgressDialog() {
        // The reference is cleared only when the dialog is still alive. A collected reference
        // stays until showProgressDialog replaces it.
        if (progressDialogRef != null) {
            ProgressDialogFragment progressDialog = progressDialogRef.get();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialogRef = null;
            }
        }
    }

    /**
     * 绑定其他手机号，不允许切换账号
     */
    public static void startSwitchAccount(Activity activity) {
        loginParams = null;
        // The extra query parameter "&allow_switch=0" goes to the bind-phone page as it stands.
        MTAccount.startBindPhone(activity, "&allow_switch=0");
    }

    public static void startPhoneLogin(Activity activity, String phone, String phoneCc) {
        loginParams = null;
        // The phone and country code go to the set-password page in the same unencoded query
        // format as startPhoneLoginPage.
        MTAccount.startSetPassword(activity, String.format("&phone=%s&phone_cc=%s", phone, phoneCc));
    }

    /**
     * 获取服务协议地址
     */
    public static String getAgreementUrl() {
        // Built from the current language and the SDK client id.
        return String.format("https://account.example/agreement?language=%s&client_id=%s",
                CommonParamsManager.getLanguage(),
                getClientId());
    }

    public static void startAccountManage(Activity activity) {
        loginParams = null;
        MTAccount.startModifyPasswordDefault(activity);
    }

    private static String getClientId() {
        // Read from the account SDK on each call. Both client login and the agreement address use
        // it.
        return AccountSdk.loadClientId();
    }

    private static void dismissAllDialogs() {
        // Closes the dialog of the last native worker, if it has not been collected, and then this
        // class's own dialog.
        if (workerRef != null) {
            ThirdPlatformAuthorizeWorker worker = workerRef.get();
            if (worker != null) {
                worker.dismissProgressDialog();
            }
        }

        dismissProgressDialog();
    }

    /**
     * 开始安全认证流程
     */
    public static void startSafetyVerify(Activity activity) {
        loginParams = null;
        MTAccount.startSafetyVerify(activity, MTAccount.SafetyAction.VERIFY, false, 99, null);
    }

    /**
     * 开始实名认证流程
     */
    public static void startRealNameAuth(Activity activity) {
        loginParams = null;
        // Same call as startSafetyVerify except for the action, with the same false, 99 and null
        // arguments passed as they stand.
        MTAccount.startSafetyVerify(activity, MTAccount.SafetyAction.REAL_NAME_AUTH, false, 99, null);
    }



 /**
  * Subscriber on the default EventBus for account SDK events. MAIN handlers run on the main
  * thread, POSTING handlers on the thread that posted, and the unbind handler on a background
  * thread. Several POSTING handlers only log, and only in internal builds.
  */
 public static class MTAccountEventListener {

    public void register() {
        // Called once, from setupAccountSdk.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountSdkActivityFinish(SdkActivityFinishEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventAccountSdkActivityFinish");
        }
        // A closing SDK page ends the flow, so every progress dialog is closed.
        dismissAllDialogs();
    }

    /**
     * 第三方平台解绑
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAccountSdkThirdPlatformUnbind(ThirdPlatformUnbindEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventAccountSdkThirdPlatformUnbind");
        }
        // This handler runs off the main thread, so the local database update does not block the
        // UI. With no current user there is nothing to update.
        UserBean userBean = AccessTokenKeeper.getCurrentUser();
        if (userBean != null) {
            // The SDK reports the platform as a value that PlatformResolver maps to
            // AccountSdkPlatform.
            AccountSdkPlatform platform = PlatformResolver.fromValue(event.platform);
            LocalDataManager.getInstance().unbindPlatformAccount(userBean, platform);
        }
    }

    /**
     * 用 Web 页面进行第三方平台登录时，回调发通知给应用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountSdkWebOpenLoginEvent(CallbackEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventAccountSdkWebOpenLoginEvent mWebOpenLoginJSCallBack=" + event.getCallback());
        }
        // Wraps the web page's callback name in a NameHolder and reposts it on the same bus for
        // the app to handle.
        NameHolder mNameHolder = new NameHolder(event.getCallback());
        EventBus.getDefault().post(mNameHolder);
    }

    /**
     * 登录成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginSuccess(LoginSuccessEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventLoginSuccess platform="+ (TextUtils.isEmpty(event.platform)?"phone":event.platform));
        }
        dismissAllDialogs();
        // Without an activity the app login is not started; only a warning is logged, and the
        // dialogs are already closed.
        if(event.activity == null){
            Debug.w("MTAccountWorker","AccountSdkLoginSuccessEvent.activity = null");
        }else {
            // Posts IndexedText with index 1 and the event data before the app login starts.
            // Registration posts index 2 in the same way.
            EventBus
                    .getDefault()
                    .post(new IndexedText(1, event.data));
            // Uses the loginParams of whichever entry point started the flow, and null if a later
            // page launch cleared them.
            new AccountLoginWorker((FragmentActivity) event.activity, event.platform, loginParams).startLogin();
        }

    }

    /**
     * 注销成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogout(SdkLogoutEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventLogout");
        }
        dismissAllDialogs();
        // Dialogs are closed first, then the app-side logout runs.
        SettingsFragment.logout();
    }

    /**
     * 账号SDK通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotice(NoticeEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventNotice code=" + event.code+", data="+event.data);
        }
        // The code and data are passed on to AccountNoticeHandler without changes.
        AccountNoticeHandler.handle(event);
    }

    /**
     * 需要重新登录时
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventReLogin(ReLoginEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventReLogin");
        }
        // Runs on the posting thread and logs out without closing dialogs, unlike onEventLogout.
        SettingsFragment.logout();
    }

    /**
     * token刷新成功
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventRefreshTokenSuccess(RefreshTokenSuccessEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventRefreshTokenSuccess");
        }
    }

    /**
     * 注册成功
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventRegisterSuccess(RegisterSuccessEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventRegisterSuccess platform="+ (TextUtils.isEmpty(event.platform)?"phone":event.platform));
        }

        // Same steps as onEventLoginSuccess but with IndexedText index 2. There is no activity
        // null check here.
        dismissAllDialogs();
        EventBus
                .getDefault()
                .post(new IndexedText(2, event.data));
        new AccountLoginWorker((FragmentActivity) event.activity,event.platform, loginParams).startLogin();
    }

    /**
     * 安全认证完成
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventSafetyVerified(SafetyVerifiedEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventSafetyVerified type=" + event.type);
        }
    }

    /**
     * 取消安全验证
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventSafetyVerifyIgnored(SafetyVerifyIgnoredEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventSafetyVerifyIgnored");
        }
    }

    /**
     * 完成安全验证流程
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventSafetyVerifySubmit(SafetyVerifySubmitEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventSafetyVerifySubmit type=" + event.type);
        }
    }

    /**
     * 显示WebView
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventShowWebView(ShowWebViewEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventShowWebView");
        }
    }

    /**
     * 第三方授权失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventThirdAuthFailed(ThirdAuthFailedEvent event) {

        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventThirdAuthFailed platform=" + event.platform + ", code=" + event.code + ", message=" + event.message);
        }
        // Closes the dialogs, shows the SDK message if it is not empty, then finishes the
        // reporting activity unless it is already finishing.
        dismissAllDialogs();
        if (!TextUtils.isEmpty(event.message)) {
            ToastUtils.showToast(event.message);
        }

        if (event.activity != null) {
            if (!event.activity.isFinishing()) {
                event.activity.finish();
            }
        }
    }

    /**
     * 显示网页的Activity
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventWebViewStart(WebViewStartEvent event) {
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.d("MTAccountWorker", "onEventWebViewStart");
        }
    }

 }


}
