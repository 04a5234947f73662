/*
 * One Tencent SDK object, created on first use from the configured app key, serves sign-in and
 * both share kinds. Each SDK call gets a listener from answerTo, which turns the SDK's completion,
 * error or cancel into this platform's result under the same action code and drops all three once
 * the platform is no longer available. Sign-in stores the token, expiry and openid in
 * TencentCache; isLoggedIn reads only that cache and logout clears it.
 */
package com.renvozo.libmtsns.Tencent;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.libmtsns.Tencent.cache.TencentCache;
import com.renvozo.libmtsns.framwork.i.PlatformBase;
import com.renvozo.libmtsns.framwork.result.ResultMsg;
import com.renvozo.libmtsns.framwork.util.SnsUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;

/** QQ: sign-in (action 65537), share to a QQ chat (1009) and to Qzone (1008), through the QQ SDK. */
public class PlatformTencent extends PlatformBase {
    private Tencent tencent;

    public PlatformTencent(Activity activity) {
        super(activity);
    }

    private Tencent tencent() {
        // Built on first use, so the app key is read then rather than in the constructor.
        if (tencent == null) {
            tencent = Tencent.createInstance(getConfig().getAppKey(), getActivity().getApplicationContext());
        }
        return tencent;
    }

    public static class ShareToQQParams extends Request {
        public String targetUrl;
        public String summary;
        public String imageUrl;
        public boolean isHideLoading;
        public boolean isWebShare;

        @Override
        protected int getRequestCode() {
            return 1009;
        }
    }

    public static class ShareToQzoneParams extends Request {
        public String targetUrl;
        public String summary;
        public ArrayList<String> imagePaths;
        public boolean isImageShare;
        public boolean isHideLoading;

        @Override
        protected int getRequestCode() {
            return 1008;
        }
    }

    /** Reports the SDK's answer under action; a sign-in's answer is the token, kept in TencentCache. */
    private IUiListener answerTo(final int action, final Request request) {
        return new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (!isAvailable()) {
                    return;
                }
                // Only sign-in passes a null request, so request.listener below is read only for
                // shares, where request is set.
                if (action == 65537) {
                    // The sign-in answer is cast to JSONObject; a missing expires_in is saved as
                    // "0", which isLoggedIn then treats as signed out.
                    JSONObject json = (JSONObject) response;
                    TencentCache.save(getActivity(), json.optString("access_token"), json.optString("expires_in", "0"),
                            json.optString("openid"));
                    notifyResult(action, new ResultMsg(0, SnsUtils.getStringByName(getActivity(), "login_success")));
                } else {
                    notifyResult(action, ResultMsg.obtain(getActivity(), 0), request.listener);
                }
            }

            @Override
            public void onError(UiError error) {
                if (isAvailable()) {
                    // Errors are reported as -1006 with the SDK's message; the null check covers
                    // sign-in, which has no request.
                    notifyResult(action, new ResultMsg(-1006, error.errorMessage), request == null ? null : request.listener);
                }
            }

            @Override
            public void onCancel() {
                if (isAvailable()) {
                    // Cancel goes to the platform's onCancel with the action only, no listener.
                    PlatformTencent.this.onCancel(action);
                }
            }
        };
    }

    @Override
    public void login() {
        if (isAvailable()) {
            tencent().login(getActivity(), "all", answerTo(65537, null));
        }
    }

    @Override
    public void logout() {
        // The SDK sign-out runs first, then the cached token is cleared, so isLoggedIn is false
        // afterwards.
        tencent().logout(getActivity());
        TencentCache.clear(getActivity());
    }

    @Override
    public boolean isLoggedIn() {
        // Signed in means a non-empty cached token whose expires_in is not exactly "0", e.g.
        // "7776000" passes and "0" fails.
        return !TextUtils.isEmpty(TencentCache.getAccessToken(getActivity())) && !"0".equals(TencentCache.getExpiresIn(getActivity()));
    }

    @Override
    protected void handleRequest(@NonNull Request request) {
        Bundle params = new Bundle();
        // Every request gets a title, but only the two share types below are sent; any other type
        // is dropped without a result.
        params.putString("title", request.title);
        if (request instanceof ShareToQQParams) {
            ShareToQQParams qq = (ShareToQQParams) request;
            params.putString("targetUrl", qq.targetUrl);
            params.putString("summary", qq.summary);
            params.putString("imageUrl", qq.imageUrl);
            tencent().shareToQQ(getActivity(), params, answerTo(qq.getRequestCode(), qq));
        } else if (request instanceof ShareToQzoneParams) {
            ShareToQzoneParams qzone = (ShareToQzoneParams) request;
            params.putString("targetUrl", qzone.targetUrl);
            params.putString("summary", qzone.summary);
            // For Qzone the imageUrl key carries the whole list of image paths, not one url.
            params.putStringArrayList("imageUrl", qzone.imagePaths);
            tencent().shareToQzone(getActivity(), params, answerTo(qzone.getRequestCode(), qzone));
        }
    }

    @Override
    protected ResultMsg getErrorInfo(int code) {
        return ResultMsg.obtain(getActivity(), code);
    }
}
