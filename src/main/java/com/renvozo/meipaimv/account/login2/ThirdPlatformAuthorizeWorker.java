/*
 * Runs third-party authorization for the WECHAT, QQ and SINA platforms and hands the result to the
 * account SDK. authorize picks a start method; each one passes canAuthorize, then on the main
 * thread doAuthorize gets the platform, attaches a PlatformActionListener and starts login. The
 * listener routes result code 0 to onAuthorized and -1002 to a fresh authorization; the remaining
 * codes are ignored or sent to handleAuthError, depending on the platform. onAuthorized builds a
 * PlatformToken from the platform caches and either runs login JS in the SDK web view or logs in
 * directly. Activity, web view and presenter are held weakly, while the progress dialog is held
 * strongly until dismissProgressDialog.
 */
package com.renvozo.meipaimv.account.login2;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.SinaWeibo.store.SinaWeiboStore;
import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.libmtsns.Tencent.cache.TencentCache;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.Weixin.storage.WeixinCache;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.i.PlatformBase;
import com.renvozo.libmtsns.framwork.i.ResultCallback;
import com.renvozo.libmtsns.framwork.result.ResultMsg;
import com.renvozo.libmtsns.framwork.util.SnsUtils;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.presenter.LoginPresenter;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.dialog.ProgressDialogFragment;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.webview.core.CommonWebView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.lang.ref.WeakReference;

public class ThirdPlatformAuthorizeWorker {

    /**
     * Shared by all workers to move platform calls and toasts onto the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * getActivity treats a collected or finishing activity as absent, so every step checks for
     * null.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<CommonWebView> webViewRef;
    /**
     * getPresenter returns null while this field is null or cleared, and the presenter callbacks
     * are then skipped.
     */
    private WeakReference<LoginPresenter> presenterRef;
    /**
     * True only for createForWebView. It selects executeLoginJs over loginWithToken and, together
     * with action 4, makes a cancel finish the activity.
     */
    private boolean fromAccountSdk;
    /**
     * Value passed on by the SDK page, and 0 for create. Only 4 changes behaviour here: success
     * shows a dialog and cancel finishes the activity.
     */
    private int action;

    /**
     * Created once per worker. showProgressDialog does nothing while this is non-null.
     */
    private ProgressDialogFragment progressDialog;

    private ThirdPlatformAuthorizeWorker(Activity activity,
                                         CommonWebView webView,
                                         int action,
                                         boolean fromAccountSdk) {
        this.activityRef = new WeakReference<>(activity);
        this.webViewRef = new WeakReference<>(webView);
        this.action = action;
        this.fromAccountSdk = fromAccountSdk;
    }

    public static ThirdPlatformAuthorizeWorker create(Activity activity) {
        return new ThirdPlatformAuthorizeWorker(activity, null, 0, false);
    }

    public static ThirdPlatformAuthorizeWorker createForWebView(Activity activity, CommonWebView webView, int action) {
        return new ThirdPlatformAuthorizeWorker(activity, webView, action, true);
    }

    private void showToast(@StringRes final int stringRes) {
        // canAuthorize can run from platform callbacks on other threads, so off the main thread
        // the toast is posted to mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtils.showTextRes(stringRes);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showTextRes(stringRes);
                }
            });
        }
    }

    /**
     * Attaches a new listener so this worker gets the results. When forceLogout is set, an
     * existing session is ended first so login starts over. A non-null request runs instead of
     * plain login: WECHAT passes a LoginRequest, QQ and SINA pass null.
     */
    private void doAuthorize(Activity activity, Class<?> platformClass, PlatformBase.Request request, boolean forceLogout) {
        Debug.d("ThirdPlatformAuthorizeWorker", "doAuthorize platform=" + platformClass);
        PlatformBase platform = PlatformManager.getPlatform(activity, platformClass);
        platform.setResultCallback(new PlatformActionListener());
        if (forceLogout && platform.isLoggedIn()) {
            platform.logout();
        }

        if (request != null) {
            platform.doAction(request);
        } else {
            platform.login();
        }
    }

    private final class PlatformActionListener extends ResultCallback {

        @Override
        public void onCancel(PlatformBase platform, int action) {
            // Only the SDK web flow with action 4 reacts to a cancel, by finishing the activity.
            finishOnFailedOrCancel();
        }

        @Override
        public void onActionResult(PlatformBase platform, int action, ResultMsg errorMsg, Object... args) {
            // Without a platform or message the result cannot be routed, so it is only logged.
            if (platform == null || errorMsg == null) {

                Debug.e("ThirdPlatformAuthorizeWorker", "error in platformActionListener!platform is null or resultMsg is null!");
                return;
            }
            Debug.d("ThirdPlatformAuthorizeWorker",
                    "platform=" + platform.getClass().toString() +
                            ", action=" + action + ", code:" + errorMsg.getCode() + ", string:" +
                            errorMsg.getMessage());
            // Compares exact classes, so a subclass of a platform class would match no branch and
            // its result would be dropped.
            if (platform.getClass().equals(PlatformSinaWeibo.class)) {
                switch (action) {
                    // Only this action is handled for SINA, and other actions fall through
                    // silently.
                    case 65537:
                        switch (errorMsg.getCode()) {
                            case -1002:
                                // 重新授权
                                startSinaAuthorize();
                                break;
                            case 0:
                                onAuthorized(AccountSdkPlatform.SINA);
                                break;
                            // These two codes end SINA handling with no toast or presenter call.
                            case -1008:
                            case -1001:
                                break;
                            default:
                                handleAuthError(AccountSdkPlatform.SINA, errorMsg);
                                break;
                        }
                        break;
                    default:
                        break;
                }
            } else if (platform.getClass().equals(PlatformWeixin.class)) {
                switch (action) {
                    // WECHAT has no ignored codes, so everything except 0 and -1002 goes to
                    // handleAuthError.
                    case 3008:
                        switch (errorMsg.getCode()) {
                            case 0:
                                onAuthorized(AccountSdkPlatform.WECHAT);
                                break;
                            case -1002:
                                startWeChatAuthorize();
                                break;
                            default:
                                handleAuthError(AccountSdkPlatform.WECHAT, errorMsg);
                                break;
                        }
                        break;
                    default:
                        break;
                }
            } else if (platform.getClass().equals(PlatformTencent.class)) {
                switch (action) {
                    case 65537:
                        switch (errorMsg.getCode()) {
                            case -1002:
                                startQQAuthorize();
                                break;
                            case 0:
                                onAuthorized(AccountSdkPlatform.QQ);
                                break;
                            // Same silent codes as SINA. Any other code goes to handleAuthError.
                            case -1008:
                            case -1001:
                                break;
                            default:
                                handleAuthError(AccountSdkPlatform.QQ, errorMsg);
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reports failure to the presenter if one exists, logs the code and message, and shows the
     * message only when it is not empty. The activity stays open.
     */
    private void handleAuthError(AccountSdkPlatform platform, ResultMsg error) {
        LoginPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.onAuthorizeFailed(platform);
        }
        Debug.w("ThirdPlatformAuthorizeWorker", platform + " login failed:" + error.getCode() + "(" + error.getMessage() + ")");
        if (!TextUtils.isEmpty(error.getMessage())) {
            ToastUtils.showToast(error.getMessage());
        }
    }

    /**
     * Reads credentials the platform SDKs cached after login. SINA gives access token, refresh
     * token and expiry; WECHAT gives only the auth code as access token; QQ gives access token and
     * expires-in. Any other platform gets an empty token.
     */
    public static MTAccount.PlatformToken buildPlatformToken(AccountSdkPlatform platform) {
        Application application = BaseApplication.getApplication();
        MTAccount.PlatformToken platformToken = new MTAccount.PlatformToken();
        if (AccountSdkPlatform.SINA.equals(platform)) {
            Oauth2AccessToken token = SinaWeiboStore.readAccessToken(application);
            platformToken.setAccessToken(SinaWeiboStore.getAccessToken(application));
            platformToken.setRefreshToken(SinaWeiboStore.getRefreshToken(application));
            // The expiry comes from the stored Oauth2AccessToken object and is sent as its decimal
            // string.
            platformToken.setExpiresIn(String.valueOf(token.getExpiresTime()));
        } else if (AccountSdkPlatform.WECHAT.equals(platform)) {
            platformToken.setAccessToken(WeixinCache.getAuthCode(application));
        } else if (AccountSdkPlatform.QQ.equals(platform)) {
            platformToken.setAccessToken(TencentCache.getAccessToken(application));
            platformToken.setExpiresIn(TencentCache.getExpiresIn(application));
        }
        return platformToken;
    }

    @Nullable
    private Activity getActivity() {
        Activity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
            if (activity != null) {
                activity = activity.isFinishing() ? null : activity;
            }
        }
        return activity;
    }

    private void onAuthorized(AccountSdkPlatform platform) {
        // The presenter is told first. The SDK only gets the token when a usable activity remains.
        LoginPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.onAuthorized(platform);
        }
        Activity activity = getActivity();
        if (activity != null) {
            if (fromAccountSdk) {
                // The web view may have been collected, in which case null is passed.
                MTAccount.executeLoginJs(activity, webViewRef != null ? webViewRef.get() : null, buildPlatformToken(platform), platform, action);
            } else {
                MTAccount.loginWithToken(activity, buildPlatformToken(platform), platform);
            }
            // The native flow always shows a dialog; the web flow shows one only when action is 4.
            if (action == 4 || !fromAccountSdk) {
                showProgressDialog();
            }
        }
    }

    @Nullable
    private LoginPresenter getPresenter() {
        return presenterRef == null ? null : presenterRef.get();
    }

    private void startWeChatAuthorize() {
        // Checks run before posting. The activity is checked again inside the runnable because it
        // may finish in between.
        if (canAuthorize()) {
            Debug.d("ThirdPlatformAuthorizeWorker", "startWeChatAuthorize");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        PlatformWeixin.LoginRequest request = new PlatformWeixin.LoginRequest();
                        request.errorMessage = activity.getString(R.string.share_noinstallweichat);
                        doAuthorize(activity, PlatformWeixin.class, request, false);
                    }
                }
            });

        }
    }

    private void startQQAuthorize() {
        if (canAuthorize()) {
            Activity activity = getActivity();
            if (activity != null) {
                Debug.d("ThirdPlatformAuthorizeWorker", "startQQAuthorize");
                // Only a return of 1 counts as installed. Otherwise a toast is shown and no
                // authorization starts.
                boolean qzoneInstal = (SnsUtils.isPackageInstalled(activity, "com.tencent.mobileqq") == 1);
                if (!qzoneInstal) {
                    showToast(R.string.share_uninstalled_qq);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = getActivity();
                            if (activity != null) {
                                // QQ forces a logout of any existing session so that login always
                                // starts over.
                                doAuthorize(activity, PlatformTencent.class, null, true);
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * Also called by the listener when SINA reports -1002.
     */
    public void startSinaAuthorize() {
        if (canAuthorize()) {
            Debug.d("ThirdPlatformAuthorizeWorker", "startSinaAuthorize");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        doAuthorize(activity, PlatformSinaWeibo.class, null, false);
                    }
                }
            });
        }
    }

    private boolean checkActivityReady() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        // Only a FragmentActivity is put through AppUtils.checkSecurity. On failure the download
        // dialog is shown and authorization stops.
        if (activity instanceof FragmentActivity && !AppUtils.checkSecurity(activity)) {
            AppUtils.showDownloadDialog((FragmentActivity) activity);
            return false;
        }
        return true;
    }

    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            showToast(R.string.error_network);
            return false;
        }
        return true;
    }

    private boolean canAuthorize() {
        // The activity is checked before the network, so the network toast appears only when an
        // activity is usable. The last getActivity check repeats the first.
        return checkActivityReady() && checkNetwork() && getActivity() != null;
    }

    private void finishOnFailedOrCancel() {
        Debug.d("ThirdPlatformAuthorizeWorker", "finishOnFailedOrCancel fromAccountSdk = " + fromAccountSdk + ", mAction = " + action);
        // The native flow and the other web actions leave the activity open on cancel.
        if (fromAccountSdk && action == 4) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private void showProgressDialog() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof FragmentActivity) {
            // Repeated successes show one dialog until dismissProgressDialog clears the field.
            if (progressDialog == null) {
                progressDialog = ProgressDialogFragment.newInstance(activity.getString(R.string.progressing), true);
                progressDialog.setDimEnabled(false);
                progressDialog.setCanceledOnTouchOutside(false);
                FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                progressDialog.show(manager, "CommonProgressDialogFragment");
            }
        }
    }

    public void authorize(AccountSdkPlatform platform) {
        // Null or any platform other than WECHAT, QQ and SINA does nothing.
        if (platform != null) {
            if (platform.equals(AccountSdkPlatform.WECHAT)) {
                startWeChatAuthorize();
            } else if (platform.equals(AccountSdkPlatform.QQ)) {
                startQQAuthorize();
            } else if (platform.equals(AccountSdkPlatform.SINA)) {
                startSinaAuthorize();
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so the next showProgressDialog creates a new dialog.
            progressDialog = null;
        }
    }
}
