/*
 * Login screen with SINA, WECHAT, QQ and mobile options plus an agreement line holding two
 * tappable links. Platform buttons go through loginWith, which checks the activity and
 * AppUtils.checkSecurity before handing LoginParams to MTAccountWorker. The mobile option also
 * needs write-storage permission. If it is missing, MTPermission requests it with code 1, and the
 * annotated handlers either open the login page or show a lost-permission dialog. When the params
 * are in window mode, opening the mobile login page notifies the LoginCallback so the hosting
 * dialog closes.
 */
package com.renvozo.meipaimv.account.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.utils.LoginParamsExtras;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.account.login2.MTAccountWorker;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.PermissionLostDialogs;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Implemented by LoginDialogFragment; invoked only through notifyCallback.
     */
    interface LoginCallback {
        void onLoginSuccess();
    }

    public static LoginFragment newInstance(LoginParams loginParams) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        LoginParamsExtras.putIntoBundle(args, loginParams);
        fragment.setArguments(args);
        return fragment;
    }

    private LoginParams loginParams;
    private LoginCallback callback;

    /**
     * Passed to the storage-permission dialog helper in both denial handlers.
     */
    private Handler handler = new Handler();
    private String accountName;
    private String accountToken;

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    private void bindViews(View root) {
        root.findViewById(R.id.btn_login_by_sina_weibo).setOnClickListener(this);
        root.findViewById(R.id.btn_login_by_weixin).setOnClickListener(this);
        root.findViewById(R.id.btn_login_by_mobile).setOnClickListener(this);
        root.findViewById(R.id.btn_login_by_qq).setOnClickListener(this);

        // The agreement line is built as one string with two ClickableSpan ranges, so the offsets
        // below must match how the pieces are joined.
        TextView span = root.findViewById(R.id.span);

        String privacyProtocolText = getString(R.string.account_login_privacy_protocol_text);
        String userAgreement = getString(R.string.setting_agreement_service);
        String connectText = getString(R.string.account_login_and);
        String ruleLink = getString(R.string.account_login_rule_link);

        // The four pieces are joined with single spaces, so every offset below counts those spaces
        // explicitly.
        String spanText = String.format("%s %s %s %s", privacyProtocolText, userAgreement, connectText, ruleLink);

        SpannableString spannable = new SpannableString(spanText);

        // Worked example: with piece lengths 10, 4, 1 and 6, the text is 10+1+4+1+1+1+6 = 24
        // chars, and this first link covers [11, 15).
        int startPos = privacyProtocolText.length() + 1;
        int endPos = startPos + userAgreement.length();
        spannable.setSpan(new LinkSpan() {
            @Override
            public void onClick(View widget) {
                WebLauncher.launch(widget.getContext(), new LaunchWebParams.Builder("https://www.app-agreement.example/service", "").build());

            }
        }, startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // +2 skips the spaces on each side of the connector: with the same numbers, startPos2 = 15
        // + 1 + 2 = 18 and endPos2 = 24, the end of the text.
        int startPos2 = endPos + connectText.length() + 2;
        int endPos2 = startPos2 + ruleLink.length();
        spannable.setSpan(new LinkSpan() {
            @Override
            public void onClick(View widget) {
                WebLauncher.launch(widget.getContext(), new LaunchWebParams.Builder(MTAccountWorker.getAgreementUrl(), "").build());
            }
        }, startPos2, endPos2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the spans receive taps; highlight color 0 makes the press
        // highlight transparent.
        span.setMovementMethod(LinkMovementMethod.getInstance());
        span.setHighlightColor(0);
        span.setText(spannable);
    }

    /**
     * Returns silently if the activity is gone. A failed security check shows the download dialog
     * instead of logging in. Unlike the mobile path, this never calls notifyCallback.
     */
    private void loginWith(final AccountSdkPlatform accountSdkPlatform) {
        FragmentActivity activity = getActivity();
        if (ActivityUtils.isActivityAlive(activity)) {

            if (!AppUtils.checkSecurity(activity)) {
                AppUtils.showDownloadDialog(activity);
                return;
            }

            MTAccountWorker.loginWithPlatform(getActivity(), loginParams, accountSdkPlatform);

        }
    }

    /**
     * Fires only in window mode and only when a callback was set, so a LoginFragment hosted
     * outside the dialog notifies no one.
     */
    private void notifyCallback() {
        if (LoginParamsExtras.hasWindowMode(loginParams)) {
            if (callback != null) {
                callback.onLoginSuccess();
            }
        }
    }

    /**
     * Request code 1 links this request to the handlers annotated with (1) below.
     */
    public void requestWriteStorage(@Nullable String accountName, @Nullable String accountToken) {
        this.accountName = accountName;
        this.accountToken = accountToken;
        MTPermission.bind(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).requestCode(1).request(MeiPaiApplication.getInstance());
    }

    /**
     * Returns true when the permission is already held. Otherwise it starts the request and
     * returns false, leaving the continuation to readWriteGranded.
     */
    public boolean ensureWriteStorage() {
        boolean result = true;
        if (!MTPermission.hasPermission(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            requestWriteStorage(null, null);
            result = false;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same forwarding as LoginActivity, for results that are delivered to this fragment.
        PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Returns before any button is handled whenever isProcessing(1000) reports true.
        if (isProcessing(1000)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_login_by_sina_weibo:
                loginWith(AccountSdkPlatform.SINA);
                break;
            // Same alive and security checks as loginWith, then the storage check. If the
            // permission has to be requested, the page opens later from readWriteGranded instead
            // of here.
            case R.id.btn_login_by_mobile:
                FragmentActivity activity = getActivity();
                if (ActivityUtils.isActivityAlive(activity)) {
                    if (!AppUtils.checkSecurity(activity)) {
                        AppUtils.showDownloadDialog(activity);
                        return;
                    }
                    if (ensureWriteStorage()) {
                        MTAccountWorker.startLoginPage(getActivity(), loginParams);
                        notifyCallback();
                    }
                }
                break;
            case R.id.btn_login_by_weixin:
                loginWith(AccountSdkPlatform.WECHAT);
                break;
            case R.id.btn_login_by_qq:
                loginWith(AccountSdkPlatform.QQ);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginParams = LoginParamsExtras.fromBundle(getArguments());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_fragment, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        // Releases platforms when this fragment is destroyed, just as LoginActivity does in its
        // own onDestroy.
        PlatformManager.releasePlatforms(true, true);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the result to the annotated methods of the objects in the array, here only this
        // fragment.
        MTPermission.onRequestPermissionsResult(this,
                                                requestCode,
                                                permissions,
                                                grantResults, null, new Object[]{this}
        );
    }

    /**
     * Both denial handlers show the same dialog; nothing is started and the callback is not
     * notified.
     */
    @PermissionDined(1)
    public void readWriteDined(String[] permissions) {
        PermissionLostDialogs.showExternalStorageLostDialog(
                handler, getActivity(), getFragmentManager());
    }

    @PermissionNoShowRationable(1)
    public void readWriteNoShowRationable(String[] permissions) {
        PermissionLostDialogs.showExternalStorageLostDialog(
                handler, getActivity(), getFragmentManager());
    }

    /**
     * Repeats the mobile branch of onClick once the permission is granted, including the
     * window-mode callback.
     */
    @PermissionGranded(1)
    public void readWriteGranded() {
        MTAccountWorker.startLoginPage(getActivity(), loginParams);
        notifyCallback();
    }
}
