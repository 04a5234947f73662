/*
 * Finishes an app-side login using the authorization token that the account SDK hands over.
 * startLogin shows a progress dialog and sends the token, together with the SDK session data, for
 * verification. AutoLoginCallback then either saves the returned user and posts login events, or,
 * when the server asks for registration, passes control to autoRegister, which creates the account
 * with the same token. Each failure goes to onRequestError, which logs out and finishes the host
 * activity, and reopens the login page when no token was given. The activity is held weakly and is
 * used only while it is not finishing.
 */
package com.renvozo.meipaimv.account.login2;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.OauthApi;
import com.renvozo.meipaimv.api.UserRequest;
import com.renvozo.meipaimv.api.error.ErrorHandlerManager;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.dialog.ProgressDialogFragment;
import com.renvozo.meipaimv.event.AccountChangedEvent;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.meipaimv.util.AppUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：负责对账号登录SDK返回的授权码进行二次登录
 *
 * @see MTAccountWorker
 */

public class AccountLoginWorker {

    /**
     * Token from the account SDK; when it is empty, onRequestError sends the user back to the
     * login page.
     */
    private String authToken;
    /**
     * Held weakly so that a pending request does not keep a closed activity in memory.
     */
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Created lazily by showProgress and set back to null once dismissed, so a later showProgress
     * call can create a new one.
     */
    private ProgressDialogFragment progressDialog;
    @Nullable
    private LoginParams loginParams;

    AccountLoginWorker(FragmentActivity activity, String authToken, @Nullable LoginParams loginParams) {
        this.activityRef = new WeakReference<>(activity);
        this.authToken = authToken;
        this.loginParams = loginParams;
    }

    private void autoRegister(OauthBean oauthBean) {
        Debug.log("AccountLoginWorker", "onAutoRegister");
        String sessionData = AccessTokenKeeper.getSdkSessionData();
        // The registration request is built from the bean returned by verification.
        UserRequest request = new UserRequest(oauthBean);
        request.createAccount(sessionData, authToken, new ApiRequest<OauthBean>() {
            @Override
            public void onError(APIException exception) {
                onRequestError(exception.getErrorType(), true);
            }

            @Override
            public void onServerError(ErrorBean errorBean) {
                boolean showErrorTip = !ErrorHandlerManager.getInstance().isHandledError(errorBean);
                onRequestError(errorBean.getError(), showErrorTip);
            }

            @Override
            public void onDataParsed(int statusCode, OauthBean bean) {
                // The user id and record are saved here; onSuccess below only dismisses the
                // dialog, posts the events and shows the toast, so it does not save again.
                if (bean != null && bean.getUser() != null) {
                    saveUser(bean.getUser());
                }
            }

            @Override
            public void onSuccess(int statusCode, OauthBean bean) {
                if (bean != null && bean.getUser() != null) {
                    dismissProgress();
                    UserBean user = bean.getUser();
                    if (user != null) {
                        postLoginEvent(user, loginParams);
                        ToastUtils.showTextRes(R.string.mp_login_success);
                    } else {
                        ToastUtils.showTextRes(R.string.error_get_authtoken);
                    }
                }
                // Runs even when the response has no user, so in that case the activity closes
                // without a success message.
                finishActivity();
            }
        });
    }

    private void saveUser(UserBean user) {
        AccessTokenKeeper.setLoginUserId(user.getId());
        LocalDataManager.getInstance().saveUser(user);
    }

    private void onRequestError(String error, boolean showError) {
        dismissProgress();
        // showError is false for errors the global error handler already deals with, so no second
        // toast appears; an empty message is never shown.
        if (showError) {
            if (!TextUtils.isEmpty(error)) {
                ToastUtils.showToast(error);
            }
        }
        boolean noAuthToken = !hasAuthToken();
        if (noAuthToken) {
            // 跳转登录页被后置，在方法最后调用
            String loginDetail = MTAccount.getUserInfoJson();
            Debug.log("AccountLoginWorker", "register user message = " + loginDetail);
            try {
                JSONObject jsonObject = new JSONObject(loginDetail);
                jsonObject.getString("phone");
                jsonObject.getString("phone_cc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Debug.log("AccountLoginWorker", "AccessTokenKeeper.logout() on AccountLoginWorker onRequestError");
        // Runs on every error, clearing both the stored user id and the SDK login, even if earlier
        // steps had saved a user.
        AccessTokenKeeper.logout();
        Activity activity = getActivity();
        if (activity != null) {
            if (noAuthToken) {
                // The login page is reopened only when there was no token; with a token the
                // activity just closes.
                MTAccountWorker.startLoginPage(activity, loginParams);
            }
            activity.finish();
        }
    }

    private static void postLoginEvent(UserBean userBean, @Nullable LoginParams loginParams) {
        // The action to run after login comes from loginParams when it is present and is null
        // otherwise.
        UserState loginEvent = new UserState(userBean,
                loginParams == null ? null : loginParams.getActionOnEventLogin());
        // Two events are posted in order: the user state carrying that action, then a general
        // account-changed notice.
        EventBus.getDefault().post(loginEvent);
        EventBus.getDefault().post(new AccountChangedEvent());
    }

    private boolean hasAuthToken() {
        return !TextUtils.isEmpty(authToken);
    }

    private void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Nullable
    private FragmentActivity getActivity() {
        FragmentActivity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        // Returns null both when the activity has been garbage-collected and when it is already
        // finishing, so callers never act on a closing screen.
        return activity != null && !activity.isFinishing() ? activity : null;
    }

    private void dismissProgress() {
        // Only a dialog that is actually showing is dismissed and cleared; otherwise the field is
        // left as it is.
        if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgress() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The null check keeps repeated calls from stacking a second dialog.
            if (progressDialog == null) {
                progressDialog = ProgressDialogFragment.newInstance(activity.getString(R.string.logining), true);
                progressDialog.setDimEnabled(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show(activity.getSupportFragmentManager(),
                        "CommonProgressDialogFragment");
                // Any dismissal of the dialog, whether by the user or by dismissProgress, finishes
                // the activity if it is still active.
                progressDialog.setDismissListener(new ProgressDialogFragment.DismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    public void startLogin() {
        showProgress();
        String sessionData = AccessTokenKeeper.getSdkSessionData();
        // The result arrives in AutoLoginCallback; the API object is built with null because no
        // user is known yet.
        new OauthApi(null).verifyCredentials(sessionData, authToken, new AutoLoginCallback());
    }

    /**
     * Handles the verify response: errors go to onRequestError, and a success either continues to
     * registration or completes the login.
     */
    private class AutoLoginCallback extends ApiRequest<OauthBean> {

        @Override
        public void onError(APIException exception) {
            onRequestError(exception.getErrorType(), true);
        }

        @Override
        public void onServerError(ErrorBean errorBean) {
            boolean showError = !ErrorHandlerManager.getInstance().isHandledError(errorBean);
            onRequestError(errorBean.getError(), showError);
        }

        @Override
        public void onSuccess(int statusCode, OauthBean bean) {
            if (bean != null) {
                boolean needRegister = bean.isNeedRegister();
                if (needRegister) {
                    // The progress dialog stays up here; the callbacks in autoRegister dismiss it.
                    autoRegister(bean);
                } else {
                    dismissProgress();
                    UserBean user = bean.getUser();
                    if (user != null) {
                        ToastUtils.showTextRes(R.string.mp_login_success);
                        // Unlike the registration path, the user is saved in onSuccess, just
                        // before the login event, so listeners can read the new id.
                        saveUser(user);
                        postLoginEvent(user, loginParams);
                    }
                    // Sent whether or not a user was returned.
                    AppUtils.sendErrorMessage(bean.getCheck_auth_detail());
                    finishActivity();
                }
            }
        }
    }
}
