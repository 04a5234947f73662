/*
 * Builds the common request parameter map and signs account requests. Each signing method takes
 * the values of a parameter map, briefly adds the refresh token to it, and derives a path from the
 * request url. It passes both to SigEntity.generatorSig. The result goes into the url
 * (addSignToUrl), into the map (addSignToParams, buildSigMessage) or onto an HttpRequest
 * (applyParams). The signing methods change the caller's map in place, so signing the same map
 * again includes the earlier sig, sigVersion and sigTime values among the signed values.
 */
package com.renvozo.library.account.util;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.http.HttpRequest;
import com.renvozo.library.account.webauth.AccountSdkSigMessage;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.secret.SigEntity;

import java.util.HashMap;

/**
 * 请求工具
 */
public class AccountRequestUtils {

    /**
     * Public mutable host strings, one per environment, that other code can read or reassign; a
     * port such as ":4321" does not end up in the signed path, because both path derivations start
     * after the host part.
     */
    public static String preApiHost = "http://preapi.account.example";
    public static String betaApiHost = "https://betaapi.account.example";
    public static String apiHost = "https://api.account.example";

    public static String gPreApiHost = "http://gpreapi.account.example:4321";
    public static String gBetaApiHost = "https://gbetaapi.account.example";
    public static String gApiHost = "https://gapi.account.example";

    public static String refreshTokenPath = "/oauth/refresh_token.json";
    public static String grantByClientPath = "/oauth/grant_by_client.json";
    public static String authListPath = "/api/web_view_auth/auth_list.json";
    public static String apiAccessTokenPath = "/api/oauth/access_token.json";
    public static String confirmAgeInfoPath = "/users/get_confirm_age_info.json";
    public static String loginVerifyCodePath = "/common/login_verify_code.json";
    public static String oauthAccessTokenPath = "/oauth/access_token.json";

    /**
     * Returns oldUrl with sig, sigVersion and sigTime joined on with "&", or oldUrl unchanged when
     * it is empty or params is null or empty. A given token is put under Access-Token only while
     * signing, so it is signed but absent from params on return.
     */
    public static String addSignToUrl(String oldUrl, String refreshToken, HashMap<String, String> params) {
        String resultUrl = oldUrl;

        if (!TextUtils.isEmpty(oldUrl) && params != null && !params.isEmpty()) {
            boolean addToken = false;

            if (!TextUtils.isEmpty(refreshToken)) {
                addToken = true;
                params.put("Access-Token", refreshToken);
            }

            // Only the values are signed, not the keys, taken in the map's iteration order.
            String[] paramsValues = params.values().toArray(new String[0]);
            String urlPath = oldUrl;
            Uri uri = Uri.parse(oldUrl);
            String gatewayPath = uri.getPath();
            if (!TextUtils.isEmpty(gatewayPath)) {
                urlPath = gatewayPath.substring(1);
            }


            AccountSdkLog.debug("addParamsSign2GetUrlSuffix url = " + oldUrl + " urlPath = " + urlPath);

            SigEntity sigEntity;
            // isCustomFlag selects the generatorSig overload that also receives the application
            // context; both calls pass the same app id.
            if (AccountSdk.isCustomFlag()) {
                sigEntity = SigEntity.generatorSig(urlPath, paramsValues, "YOUR_SIG_APP_ID", BaseApplication.getApplication());
            } else {
                sigEntity = SigEntity.generatorSig(urlPath, paramsValues, "YOUR_SIG_APP_ID");
            }
            resultUrl = resultUrl + "&sig=" + sigEntity.sig + "&sigVersion=" + sigEntity.sigVersion + "&sigTime=" + sigEntity.sigTime;

            // If params already held Access-Token, that earlier value was overwritten above and is
            // now removed along with the token.
            if (addToken) {
                params.remove("Access-Token");
            }
        }

        return resultUrl;
    }

    /**
     * Same map as buildCommonParams, using the client id held by AccountSdk.
     */
    public static HashMap<String, String> getDefaultParams() {
        String clientId = AccountSdk.getClientId();
        return buildCommonParams(clientId);
    }

    /**
     * Returns a new map on each call. version and sdk_version are always put, even when empty, and
     * os_type is fixed to "android". Every other device field is added only when its value is
     * non-empty. The AppInstallUtils getters return their preset or cached static values before
     * any live lookup.
     */
    public static HashMap<String, String> buildCommonParams(String clientId) {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(clientId)) {
            params.put("client_id", clientId);
        }

        params.put("version", AppInstallUtils.getVersionName());
        params.put("sdk_version", AccountSdk.loadAccountVersion());
        // An empty default means no iccid entry when the permission is missing or the lookup
        // fails.
        String simno = AppInstallUtils.getSimSerialNumber(BaseApplication.getApplication(), "");
        if (!TextUtils.isEmpty(simno)) {
            params.put("iccid", simno);
        }
        String imei = AppInstallUtils.getDeviceId(BaseApplication.getApplication(), "");
        if (!TextUtils.isEmpty(imei)) {
            params.put("imei", imei);
        }
        String deviceGid = AppInstallUtils.getGid();
        if (!TextUtils.isEmpty(deviceGid)) {
            params.put("gid", deviceGid);
        }
        String androidId = AppInstallUtils.getAndroidId(BaseApplication.getApplication());
        if (!TextUtils.isEmpty(androidId)) {
            params.put("android_id", androidId);
        }
        String model = AppInstallUtils.getModel();
        if (!TextUtils.isEmpty(model)) {
            params.put("client_model", model);
        }
        String osv = AppInstallUtils.getOsVersion();
        if (!TextUtils.isEmpty(osv)) {
            params.put("client_os", osv);
        }
        String network = AppInstallUtils.getNetworkType(BaseApplication.getApplication());
        if (!TextUtils.isEmpty(network)) {
            params.put("client_network", network);
        }
        String operator = AppInstallUtils.getOperatorName(BaseApplication.getApplication());
        if (!TextUtils.isEmpty(operator)) {
            params.put("client_operator", operator);
        }
        String lang = AccountLanauageUtil.getLanguageCode();
        if (!TextUtils.isEmpty(lang)) {
            params.put("client_language", lang);
        }
        String channelId = AccountSdk.getChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            params.put("client_channel_id", channelId);
        }
        String macAddress = AppInstallUtils.getMacAddress(BaseApplication.getApplication());
        if (!TextUtils.isEmpty(macAddress)) {
            params.put("mac", macAddress);
        }
        params.put("os_type", "android");
        return params;
    }

    /**
     * Signs params in place first, so sig, sigVersion and sigTime are copied onto the request with
     * the other entries. Access-Token has already been removed by then, so the token is signed but
     * not sent. needQuery sends every entry either as a query parameter or as a form field.
     */
    public static void applyParams(HttpRequest request, boolean needQuery, String refreshToken, HashMap<String, String> params) {
        addSignToParams(request.getUrl(), refreshToken, params);
        for (String key : params.keySet()) {
            if (needQuery) {
                request.addQuery(key, params.get(key));
            } else {
                request.addFormParam(key, params.get(key));
            }
        }
    }

    /**
     * Overwrites any existing client_id, including one set by buildCommonParams.
     */
    public static void putClientId(HashMap<String, String> params, String clientId) {
        params.put("client_id", clientId);
    }


    /**
     * 添加 签名参数 默认请求参数
     */
    public static void addSignToParams(String oldUrl, String refreshToken, HashMap<String, String> params) {
        // An empty url or a null or empty params leaves params untouched, with no signature added.
        if (!TextUtils.isEmpty(oldUrl) && params != null && !params.isEmpty()) {
            boolean addToken = false;

            if (!TextUtils.isEmpty(refreshToken)) {
                addToken = true;
                params.put("Access-Token", refreshToken);
            }

            String[] paramsValues = params.values().toArray(new String[0]);

            String urlPath = oldUrl;
            Uri uri = Uri.parse(oldUrl);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                int startPos = oldUrl.indexOf(host); //从host开始截断
                int hostEnd = startPos + host.length();
                int pathPos = oldUrl.indexOf("/", hostEnd);
                int gatewayIndex = pathPos + 1;
                if (gatewayIndex <= oldUrl.length()) {
                    urlPath = oldUrl.substring(gatewayIndex);
                }
            }
            AccountSdkLog.debug("addParamsSignHashMap url = " + oldUrl + " urlPath = " + urlPath);
            SigEntity sigEntity;
            if (AccountSdk.isCustomFlag()) {
                sigEntity = SigEntity.generatorSig(urlPath, paramsValues, "YOUR_SIG_APP_ID", BaseApplication.getApplication());
            } else {
                sigEntity = SigEntity.generatorSig(urlPath, paramsValues, "YOUR_SIG_APP_ID");
            }
            // The signature fields are put after the values were collected, so they are not part
            // of what they sign.
            params.put("sig", sigEntity.sig);
            params.put("sigVersion", sigEntity.sigVersion);
            params.put("sigTime", sigEntity.sigTime);

            if (addToken) {
                params.remove("Access-Token");
            }
        }
    }

    /**
     * 添加 签名参数 默认请求参数
     */
    public static AccountSdkSigMessage buildSigMessage(String oldUrl, String refreshToken, HashMap<String, String> params) {
        // Signs the same way as addSignToParams and also returns the signed path, the values and
        // the signature in an AccountSdkSigMessage. Returns null when the url is empty or params
        // is null or empty.
        AccountSdkSigMessage data = null;
        if (!TextUtils.isEmpty(oldUrl) && params != null && !params.isEmpty()) {
            data = new AccountSdkSigMessage();
            boolean addToken = false;

            if (!TextUtils.isEmpty(refreshToken)) {
                addToken = true;
                params.put("Access-Token", refreshToken);
            }

            String[] paramsValues = params.values().toArray(new String[0]);

            String urlPath = oldUrl;
            Uri uri = Uri.parse(oldUrl);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                int startPos = oldUrl.indexOf(host); //从host开始截断
                int hostEnd = startPos + host.length();
                int pathPos = oldUrl.indexOf("/", hostEnd);
                int gatewayIndex = pathPos + 1;
                if (gatewayIndex <= oldUrl.length()) {
                    urlPath = oldUrl.substring(gatewayIndex);
                }
            }
            AccountSdkLog.debug("addParamsSignHashMap url = " + oldUrl + " urlPath = " + urlPath);
            data.setPath(urlPath);
            if (paramsValues != null) {
                // Each value is followed by a comma, so values "a" and "b" give "a,b,", including
                // the token when one was added.
                StringBuilder params_sb = new StringBuilder();
                for (String s : paramsValues) {
                    params_sb.append(s).append(",");
                }
                data.setParam_str(params_sb.toString());
            }
            SigEntity sigEntity;
            if (AccountSdk.isCustomFlag()) {
                sigEntity = SigEntity.generatorSig(urlPath, paramsValues, "YOUR_SIG_APP_ID", BaseApplication.getApplication());
            } else {
                sigEntity = SigEntity.generatorSig(urlPath, paramsValues, "YOUR_SIG_APP_ID");
            }
            params.put("sig", sigEntity.sig);
            params.put("sigVersion", sigEntity.sigVersion);
            params.put("sigTime", sigEntity.sigTime);

            // sigVersion goes only into params, not into the message.
            data.setSig(sigEntity.sig);
            data.setSigTime(sigEntity.sigTime);
            if (addToken) {
                params.remove("Access-Token");
            }
        }
        return data;
    }

}
