/*
 * Adds the shared device and app parameters to API requests and signs them, using one lazily
 * created instance that holds a CommonParams cache. appendSignedParams runs appendCommonParams
 * first and appendSignature second, so the common values are already in params when the signature
 * reads them. buildCommonParams returns only the common values as JSON, without signing. The
 * static getters forward to the cached values and use the application context where one is needed.
 */
package com.renvozo.meipaimv.api.params;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.config.LocationConfig;
import com.renvozo.meipaimv.util.location.LocationHelper;
import com.renvozo.secret.SigEntity;

import java.util.ArrayList;

public class CommonParamsManager {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile CommonParamsManager instance;
    private final CommonParams commonParams;

    private CommonParamsManager() {
        commonParams = new CommonParams();
    }

    public static CommonParamsManager getInstance() {
        if (instance == null) {
            synchronized (CommonParamsManager.class) {
                if (instance == null) {
                    instance = new CommonParamsManager();
                }
            }
        }
        return instance;
    }

    public static SigEntity generateSig(@NonNull String url, String[] params, Context context) {
        // Delegates to SigEntity with the fixed key string; the result carries sig, sigVersion and
        // sigTime.
        return SigEntity.generatorSig(url, params, "SIG_KEY_PLACEHOLDER", context);
    }

    /**
     * 向请求参数中追加一些必要的参数信息.
     *
     * @param context 请求对应的Context
     */
    private void appendCommonParams(@NonNull Context context, @NonNull CommonParams commonParams, @NonNull RequestParams params) {
        // All values are read before any put, and most getters cache what they load, so later
        // requests reuse them.
        int versionCode = commonParams.getVersionCode();
        String channel = commonParams.getChannel();
        String model = commonParams.getModel();
        String os = commonParams.getOs();
        int locale = commonParams.getLocale();
        String originChannel = commonParams.getOriginChannel();

        String deviceId = commonParams.getDeviceId();
        String iccid = commonParams.getIccid(context);
        String imei = commonParams.getImei();
        String androidId = commonParams.getAndroidId(context);
        String mac = commonParams.getMac();
        String statGid = commonParams.getStatGid();
        String clientId = commonParams.getClientId();
        // Strings are put only when non-null and non-empty, and version only when it is above 0;
        // locale is always put.
        if (!TextUtils.isEmpty(clientId)) {
            params.put("client_id", clientId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }
        if (versionCode > 0) {
            params.put("version", versionCode);
        }
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel);
        }
        if (!TextUtils.isEmpty(model)) {
            params.put("model", model);
        }
        if (!TextUtils.isEmpty(os)) {
            params.put("os", os);
        }
        if (!TextUtils.isEmpty(originChannel)) {
            params.put("origin_channel", originChannel);
        }
        params.put("locale", locale);
        if (!TextUtils.isEmpty(iccid)) {
            params.put("iccid", iccid);
        }
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei", imei);
        }
        if (!TextUtils.isEmpty(mac)) {
            params.put("mac", mac);
        }
        if (!TextUtils.isEmpty(statGid)) {
            params.put("stat_gid", statGid);
        }
        if (!TextUtils.isEmpty(androidId)) {
            params.put("android_id", androidId);
        }
        double[] baiduLocation = LocationConfig.getBaiduLocation(context);
        // Coordinates are sent only as a pair of exactly two values that LocationHelper accepts; a
        // null, short or invalid reading adds neither lat nor lon.
        if (baiduLocation != null && baiduLocation.length == 2 && LocationHelper.isValidLocation(baiduLocation[0], baiduLocation[1])) {
            params.put("lat", baiduLocation[0]);
            params.put("lon", baiduLocation[1]);
        }
        String strNetwork = NetworkUtils.getNetworkType(context);
        if (!TextUtils.isEmpty(strNetwork)) {
            params.put("network", strNetwork);
        }
    }

    public static String getLanguage() {
        return getInstance().commonParams.getLanguage();
    }

    /**
     * 向请求参数中追加安全加密信息
     *
     * @param url
     * @param params
     * @param accessToken
     * @param context
     */
    private void appendSignature(@NonNull Context context, String url,
                                 @NonNull RequestParams params,
                                 @Nullable String accessToken) {
        final ArrayList<String> values = params.getValues();
        // With an empty url or no values, no signature fields are added at all.
        if (!TextUtils.isEmpty(url) && (values != null && !values.isEmpty())) {
            boolean isUseAccessToken = false;
            // The access token is put only for api-host urls with a non-empty token, and it is
            // removed again after the sig fields are added.
            if (SystemInfo.isApiHostUrl(url) && !TextUtils.isEmpty(accessToken)) {
                isUseAccessToken = true;
                params.put("access_token", accessToken);
            }
            String[] params1 = values.toArray(new String[values.size()]);
            final Uri urlUri = Uri.parse(url);
            String host = urlUri.getHost();
            if (!TextUtils.isEmpty(host)) {
                // Cuts the url down to the path after the host before signing. Example: a url
                // whose host h is followed by /a/b.json is signed as a/b.json. If no slash follows
                // the host, indexOf gives -1 and substring(0) keeps the whole url.
                int hostStartIndex = url.indexOf(host);
                int hostEndIndex = url.indexOf("/", hostStartIndex + host.length());
                if (hostEndIndex + 1 <= url.length()) {
                    url = url.substring(hostEndIndex + 1);
                }
            }
            SigEntity sig = generateSig(url, params1, context);
            params.put("sig", sig.sig);
            params.put("sigVersion", sig.sigVersion);
            params.put("sigTime", sig.sigTime);

            if (isUseAccessToken) {
                params.remove("access_token");
            }
        }
    }

    public static String getDeviceId() {
        return getInstance().commonParams.getDeviceId();
    }

    public static String getImei() {
        return getInstance().commonParams.getImei();
    }

    public static String getAndroidId() {
        // Uses the application context because these static getters take no Context.
        return getInstance().commonParams.getAndroidId(BaseApplication.getApplication());
    }

    public static String getMac() {
        return getInstance().commonParams.getMac();
    }

    public static String getIccid() {
        return getInstance().commonParams.getIccid(BaseApplication.getApplication());
    }

    public String buildCommonParams(@NonNull Context context) {
        // A fresh RequestParams gets only the common values, which are serialized to JSON with no
        // signature.
        RequestParams params = new RequestParams();
        appendCommonParams(context, commonParams, params);
        return params.toJson();
    }

    public void appendSignedParams(@NonNull Context context, @NonNull String url, @NonNull RequestParams params, @Nullable String accessToken) {
        appendCommonParams(context, commonParams, params);
        appendSignature(context, url, params, accessToken);
    }

    public void initCommonParams(@NonNull Context context) {
        // Refreshes deviceId, imei and iccid in the shared cache, overwriting earlier values.
        commonParams.initDeviceInfo(context);
    }
}
