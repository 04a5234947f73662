/*
 * Sends counting requests for shares, push callbacks and video plays to a statistics host chosen
 * by build configuration, each with no ApiRequest. Every send adds the user's uid when one is
 * known.
 */
package com.renvozo.meipaimv.api;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.config.ApplicationConfigure;

/**
 * 数据统计相关接口请求
 *
 */
public final class StatisticsRequest extends BaseApiClient {

    /**
     * Stays 0 without an oauth bean, in which case send adds no uid.
     */
    private long uid = 0L;

    public StatisticsRequest(OauthBean oauth) {
        super(oauth);
        if (oauth != null) {
            this.uid = oauth.getUid();
        }
    }

    private String getBaseUrl() {
        String url;
        // The pre host is checked before beta, so pre wins if both flags are set; otherwise the
        // HTTPS production host is used.
        if (ApplicationConfigure.isPreHost()) {
            url = "http://prestatistics.app.example";
        } else if (ApplicationConfigure.isBetaHost()) {
            url = "http://betastatistics.app.example";
        } else {
            url = "https://statistics.app.example";
        }
        return url;
    }

    @Override
    protected String send(String apiPath, RequestParams params, String method, ApiRequest apiRequest) {
        // put keeps an existing key, so a uid already in the caller's params is not replaced; the
        // caller's own params object gets the uid added.
        if (uid > 0) {
            params.put("uid", uid);
        }
        return super.send(apiPath, params, method, apiRequest);
    }

    /**
     * 统计当前视频的分享
     */
    public void shareVideo(@NonNull RequestParams params) {
        String url = getBaseUrl().concat("/share/video.json");
        send(url, params, "POST", null);
    }

    /**
     * 推送回调计数
     */
    public void pushCallback(String type, String activity) {
        String url = getBaseUrl().concat("/push/callback.json");
        RequestParams params = new RequestParams();
        // put(String, String) skips null values, so a null type or activity is simply left out.
        params.put("type", type);
        params.put("scheme", activity);
        send(url, params, "POST", null);
    }

    /**
     * 统计第三方的调起和分享
     */
    public void shareExternal(@NonNull RequestParams params) {
        String url = getBaseUrl().concat("/share/external.json");
        send(url, params, "POST", null);
    }

    /**
     * 用户的视频播放数据
     */
    public void playVideo(@NonNull RequestParams params) {
        String url = getBaseUrl().concat("/video/play.json");
        send(url, params, "POST", null);
    }

}
