/*
 * Sends the SDK's HTTP form requests to the push server and parses incoming push payloads. Each
 * request method gathers device, app and token data from PushConfigStore, PushHelper and MeituPush
 * into a string map. It then either signs the map with SigEntity or adds placeholder signature
 * fields, depending on isUseHttpSig, builds a form body and posts it asynchronously through the
 * shared OkHttp client. The callbacks read a JSON "code" from the reply and treat 1 as success;
 * they then update flags, caches and token records in PushConfigStore, notify PushManager, or send
 * result broadcasts. Most URLs are the configured host plus a path. requestStrategy uses the
 * strategy host instead and can replace the configured host for later calls.
 */
package com.renvozo.pushkit;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PopInfo;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.StrategyBean;
import com.renvozo.pushkit.sdk.info.TokenInfo;
import com.renvozo.pushkit.sdk.info.WakeBean;
import com.renvozo.secret.SigEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Api to request
 */

public class PushApi {

    /**
     * Static, so it is shared by every call and thread. Once a non-empty version has been found,
     * getVersion returns it for any app id it is given, until the process ends.
     */
    private static String cachedVersion = null;

    /**
     * 解析PushInfo
     *
     * @param message
     * @return PushInfo
     */
    public static PushInfo parsePushInfo(String message) {
        // The result is null in three cases: a sdk_uri whose scheme differs from the expected
        // literal, a dryrun of 1, or any exception caught below. Otherwise it is a PushInfo that
        // keeps the raw message in payload, plus the optional fields read from the JSON.
        PushInfo pushInfo = null;
        try {
            pushInfo = new PushInfo();
            JSONObject payloadObject = new JSONObject(message);
            // The raw JSON string is stored before any field is checked, so a non-null result
            // always carries the full payload as received.
            pushInfo.payload = message;
            // optString returns an empty string when sdk_uri is missing. Parsing that gives a Uri
            // with a null scheme, which fails the scheme check below and returns null.
            Uri uri = Uri.parse(payloadObject.optString("sdk_uri"));
            String scheme = uri.getScheme();
            if (!"mtpushsdk".equals(scheme)) {
                return null;
            }
            pushInfo.taskType = uri.getQueryParameter("task_type");
            // The task id is read from the JSON body, while task_type and dryrun come from query
            // parameters of the sdk_uri.
            pushInfo.id = payloadObject.optString("id");
            String dryrun = uri.getQueryParameter("dryrun");
            // A dryrun value of 1 marks a test message. PushManager is told that a message
            // arrived, with no PushInfo, and nothing is returned for display. A non-numeric dryrun
            // such as "yes" makes parseInt throw, and the catch below turns that into a null
            // result.
            if (!TextUtils.isEmpty(dryrun) && (1 == Integer.parseInt(dryrun))) {
                PushHelper.getLogger().debug("dryrun for testing msg arrival rate");
                PushManager.getInstance().notifyMsgReceived((PushInfo) null);
                pushInfo = null;
            } else {
                // Every field uses optString, so a missing key becomes an empty string rather than
                // null, and callers can test fields with isEmpty.
                pushInfo.sdk_uri = payloadObject.optString("sdk_uri");
                pushInfo.title = payloadObject.optString("title");
                pushInfo.desc = payloadObject.optString("desc");
                pushInfo.uri = payloadObject.optString("uri");
                pushInfo.url = payloadObject.optString("url");
                pushInfo.sound = payloadObject.optString("sound");
                pushInfo.attachment = payloadObject.optString("attachment");
                pushInfo.extra = payloadObject.optString("extra");
                pushInfo.pkg = payloadObject.optString("pkg");
                pushInfo.scheme = payloadObject.optString("scheme");

                // popInfo is attached only when the payload has a "pop" object. Without one, the
                // field keeps whatever default PushInfo gives it.
                PopInfo pop = new PopInfo();
                JSONObject popObject = payloadObject.optJSONObject("pop");
                if (null != popObject) {
                    pop.title = popObject.optString("title");
                    pop.desc = popObject.optString("desc");
                    JSONArray jbtns = popObject.optJSONArray("buttons");
                    if (null != jbtns) {
                        // The array is sized to the JSON array length. Each element is cast to
                        // String, so an entry that is not a string throws, and the outer catch
                        // then returns null for the whole message.
                        pop.buttons = new String[jbtns.length()];
                        for (int j = 0; j < jbtns.length(); j++) {
                            pop.buttons[j] = (String) jbtns.opt(j);
                        }
                    }
                    pushInfo.popInfo = pop;
                }
            }
        } catch (Exception e) {
            // Exceptions from JSON parsing, number parsing or the button cast all end here.
            // Callers therefore see either a fully built PushInfo or null, never a partly filled
            // one.
            PushHelper.getLogger().debug("parsePushInfo [" + message + "]", e);
            pushInfo = null;
        }
        return pushInfo;
    }

    /**
     * Returns the country stored in PushConfigStore when one is set. Otherwise it returns the
     * default locale's country, such as "US" for en_US, which can be empty when the default locale
     * has no country.
     */
    public static String getCountry(Context context) {      //提供一个业务自定义的国家取得方式
        String country = PushConfigStore.getInstance().getCountry();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    /**
     * Returns cachedVersion when it is set. Otherwise the special app id literal reads a system
     * property, and any other non-empty id reads the app's version name; both results are cached.
     * An empty app id returns "unknown" and caches nothing. Because the cache test uses isEmpty,
     * an empty property value is stored but looked up again on the next call.
     */
    public static String getVersion(Context mContext, String appId) {
        String version = null;
        if (!TextUtils.isEmpty(cachedVersion)) {
            version = cachedVersion;
        } else if ("MEIOS_APP_ID".equalsIgnoreCase(appId)) {
            version = SystemProperties.get("ro.build.version.meios", "");
            cachedVersion = version;
        } else if (!TextUtils.isEmpty(appId)) {
            version = PushHelper.getAppVersionName(mContext);
            cachedVersion = version;
        } else {
            version = "unknown";
        }
        return version;
    }

    /**
     * Entries whose key or value is null are skipped, so optional values that came back null are
     * simply absent from the form. FormBody URL-encodes the pairs in the map's iteration order,
     * which a HashMap does not fix.
     */
    public static RequestBody buildFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : (params.entrySet())) {
            if (null == entry) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (null == key || null == value) {
                continue;
            }
            builder.add(entry.getKey(), entry.getValue());
        }
        RequestBody formBody = builder.build();
        return formBody;
    }

    /**
     * 解绑 alias
     */
    public static void unbindAliases() {
        // The imei, gid and uid come from the store's Un getters rather than getImei, getGid and
        // getUidLong. The aliases removed here can therefore differ from the ones the bind and
        // upload calls send.
        final Context context = MeituPush.getContext();
        final String imei = PushConfigStore.getInstance().getImeiUn();
        final String gid = PushConfigStore.getInstance().getGidUn();
        final long mtUid = PushConfigStore.getInstance().getUidLongUn();
        final String aliasJson = PushHelper.buildAliasJson(mtUid, imei, gid);
        // The method stops early when the alias JSON is empty, when there is no token, or when the
        // app id is empty. None of these early exits sends a result broadcast.
        if (TextUtils.isEmpty(aliasJson)) {
            PushHelper.getLogger().warn("unbind aliases json is null, return.");
            return;
        }
        final TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (null == tokenInfo) {
            PushHelper.getLogger().warn("unbind aliases tokenInfo is null, return.");
            return;
        }
        final String appId = PushHelper.getPushKitAppId(context);
        if (TextUtils.isEmpty(appId)) {
            PushHelper.getLogger().warn("unbind aliases return. appId " + appId);
            return;
        }

        // Four fields are put before signing: app_id, aliases, channel and device_token. Only
        // their values, not the keys, go into the signature input.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("aliases", aliasJson);
        final String deviceToken = tokenInfo.deviceToken;
        final int channel = tokenInfo.pushChannel.getPushChannelId();
        String device_token = deviceToken;
        int ch = channel;
        params.put("channel", String.valueOf(ch));
        params.put("device_token", device_token);

        // Only the values are collected, in the HashMap's iteration order, as input to the
        // signature. This must run before putSigParams or putDefaultSig so that the three sig
        // fields are not part of what is signed. String.valueOf turns a null value into "null"
        // here, while buildFormBody later leaves that entry out of the form.
        Object[] objects = params.values().toArray();
        String value[] = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            value[i] = String.valueOf(objects[i]);
        }
        // With signing on, generatorSig receives the request path, the values, the app id and the
        // context, and its three results go into the form. With signing off, putDefaultSig adds
        // fixed placeholders under the same keys.
        if (PushConfigStore.getInstance().isUseHttpSig()) {
            SigEntity sig = SigEntity.generatorSig("alias/unbind.json", value, appId, context);
            putSigParams(params, sig);
        } else {
            putDefaultSig(params);
        }

        String host = PushConfigStore.getInstance().getHost();
        // The host is joined directly to the path, so a host ending in a slash gives host +
        // "alias/unbind.json".
        String url = host + "alias/unbind.json";

        // The log shows the whole map, including the signature fields, because they were added
        // just above.
        PushHelper.getLogger().debug("start to unbind aliases " + params.toString());

        RequestBody formBody = buildFormBody(params);

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // enqueue returns at once and the callbacks run later on an OkHttp worker thread. The
        // values they report are held in the final locals captured above, not read from the store
        // again.
        PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PushHelper.getLogger().debug("unbindAlias error. ", e);
                // A transport failure reports failure to listeners with the exception text as the
                // message, and leaves the unbind cache in place.
                PushHelper.sendUnaliasResultBroadcast(context, false, deviceToken, channel,
                        mtUid, imei, gid, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body that is not JSON leaves code at 0 and sets message to the exception text.
                // A JSON reply without "code" also gives 0, because optInt defaults to 0. Only
                // code 1 clears the unbind cache and counts as success.
                boolean success = false;
                int code = 0;
                String message = null;
                try {
                    String respBody = response.body().string();
                    JSONObject json = new JSONObject(respBody);
                    PushHelper.getLogger().debug("unbindAlias response = " + respBody);
                    code = json.optInt("code");
                } catch (Exception e) {
                    PushHelper.getLogger().debug("unbindAlias", e);
                    message = e.getMessage();
                }
                if (code == 1) {
                    PushConfigStore.getInstance().clearUnbindCache();
                    success = true;
                }
                PushHelper.sendUnaliasResultBroadcast(context, success, deviceToken, channel,
                        mtUid, imei, gid, message);
            }
        });
    }

    /**
     * Needs a non-empty appIds list and a connected network; otherwise it returns without sending
     * anything. appIds is sent as a JSON array, for example ["a","b"]. packages is used only in
     * the callback, where those entries are removed from the package store once the server answers
     * with code 1.
     */
    public static void reportUninstall(Context context, final List<String> packages, List<String> appIds) {

        if (null == appIds || appIds.size() == 0) {
            PushHelper.getLogger().warn("reqUnisntall return. size=0");
            return;
        }

        if (!PushHelper.isNetworkConnected(context)) {
            PushHelper.getLogger().warn("reqUninstall return. no net.");
            return;
        }

        // The push kit app id is not checked for emptiness here. It is passed to getVersion, and
        // to generatorSig when signing is on.
        String aid = PushHelper.getPushKitAppId(context);
        Gson gson = new Gson();
        String listStr = gson.toJson(appIds);

        Map<String, String> params = new HashMap<>();

        params.put("app_ids", listStr);
        params.put("imei", PushConfigStore.getInstance().getImei());
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("source", PushConfigStore.getInstance().getFlavor());
        params.put("version", getVersion(context, aid));
        params.put("version_code", Integer.toString(PushHelper.getAppVersionCode(context)));
        params.put("os_version", PushHelper.getSdkVersion());
        params.put("device_model", Build.MODEL);
        params.put("device_id", getDeviceId(context));
        params.put("country", getCountry(context));
        params.put("sdk_version", "2.2.7");

        // The signature input is the values of the eleven report fields, collected before any sig
        // field is added.
        Object[] objects = params.values().toArray();
        String value[] = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            value[i] = String.valueOf(objects[i]);
        }
        if (PushConfigStore.getInstance().isUseHttpSig()) {
            SigEntity sig = SigEntity.generatorSig("stats/uninstall.json", value, aid, context);
            putSigParams(params, sig);
        } else {
            putDefaultSig(params);
        }

        String host = PushConfigStore.getInstance().getHost();
        String url = host + "stats/uninstall.json";

        // This log runs after the signature fields were added, so it shows the exact map that
        // becomes the form.
        PushHelper.getLogger().debug("start to reqUninstall: " + params.toString());

        RequestBody formBody = buildFormBody(params);

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged, and the packages remain in the package store.
                PushHelper.getLogger().debug("reqUninstall failure", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int respCode = 0;
                try {
                    // A read or parse error leaves respCode at 0, which keeps the packages in the
                    // store.
                    String respBody = response.body().string();
                    PushHelper.getLogger().debug("respUninstall=" + respBody);
                    JSONObject respJson = new JSONObject(respBody);
                    respCode = respJson.optInt("code");
                } catch (Exception e) {
                    PushHelper.getLogger().debug("reqUninstall exception", e);
                }
                if (1 == respCode) {//成功一个删除一个
                    PushManager.getInstance().getPackageStore().removePackages(packages);
                }
            }
        });
    }

    /**
     * 发送消息收到的回执
     *
     * @param pushInfo push 消息
     */
    public static void reportMsgReceived(@NonNull PushInfo pushInfo) {
        // Sends a receipt for a delivered push. A task id of "0", no current token, or an empty
        // app id ends the call silently. An empty task id is not rejected here, unlike in
        // reportMsgClicked.
        final Context context = MeituPush.getContext();
        final String taskId = pushInfo.id;
        final String taskType = pushInfo.taskType;
        final String sdkUri = pushInfo.sdk_uri;
        if ("0".equals(taskId)) {
            return;
        }
        TokenInfo tokenInfo = MeituPush.getTokenInfo();

        if (null == tokenInfo) {
            return;
        }

        // The map is created before the app id check but is only filled once the check passes.
        Map<String, String> formMap = new HashMap<>();
        final String deviceToken = tokenInfo.deviceToken;

        final String appId = PushHelper.getPushKitAppId(context);
        if (TextUtils.isEmpty(appId)) {
            PushHelper.getLogger().warn("requestMsgReceivedAck--> appId " + appId);
            return;
        }

        formMap.put("app_id", appId);
        formMap.put("task_id", taskId);
        // taskType is put even when it is null; buildFormBody then leaves it out of the form.
        formMap.put("task_type", taskType);
        // sdk_uri is optional and is sent only when non-empty.
        if (!TextUtils.isEmpty(sdkUri)) {
            formMap.put("sdk_uri", sdkUri);
        }
        formMap.put("uid", Long.toString(PushConfigStore.getInstance().getUidLong()));
        formMap.put("device_token", deviceToken);
        // The channel comes from the current TokenInfo, so it always matches the device_token sent
        // beside it.
        formMap.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));
        formMap.put("os_version", PushHelper.getSdkVersion());
        formMap.put("version", getVersion(context, appId));
        formMap.put("version_code", Integer.toString(PushHelper.getAppVersionCode(context)));
        formMap.put("country", getCountry(context));

        // A stored value of 0 is treated as absent and omitted. The token upload callbacks below
        // set this value to System.currentTimeMillis after a successful bind.
        long lastBindTime = PushConfigStore.getInstance().getBindTokenLastTime();
        if (0 != lastBindTime) {
            formMap.put("last_bind", Long.toString(lastBindTime));
        }
        formMap.put("imei", PushConfigStore.getInstance().getImei());
        formMap.put("device_model", Build.MODEL);
        formMap.put("manufacturer", Build.MANUFACTURER);

        Object[] objects = formMap.values().toArray();
        String values[] = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            values[i] = String.valueOf(objects[i]);
        }
        if (PushConfigStore.getInstance().isUseHttpSig()) {
            SigEntity sig = SigEntity.generatorSig("push/message/ack.json", values, appId, context);
            putSigParams(formMap, sig);
        } else {
            putDefaultSig(formMap);
        }

        // Unlike the token and alias calls, the app id is a path segment here: host + appId +
        // "/push/message/ack.json".
        String url = PushConfigStore.getInstance().getHost() + appId + "/push/message/ack.json";

        RequestBody formBody = buildFormBody(formMap);

        PushHelper.getLogger().debug("reqMsgReceivedAck " + formMap.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // The reply is only logged. Nothing is retried or stored, whether the request fails or
        // succeeds.
        PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushHelper.getLogger().debug("requestMsgReceivedAck failure.", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PushHelper.getLogger().debug("requestMsgReceivedAck response = "
                        + response.body().string());
            }
        });
    }

    /**
     * 统计消息打开次数
     *
     * @param pushInfo
     */
    public static void reportMsgClicked(PushInfo pushInfo, PushChannel channel) {
        // Reports that a push was opened through the given channel. An empty task id or a task id
        // of "0" ends the call. The token is loaded from the store for that channel's id rather
        // than taken from MeituPush, so it matches the channel the click is reported for.
        final Context context = MeituPush.getContext();
        int channelId = channel.getPushChannelId();
        final String taskId = pushInfo.id;
        final String taskType = pushInfo.taskType;
        final String sdkUri = pushInfo.sdk_uri;
        if (TextUtils.isEmpty(taskId) || "0".equals(taskId)) {
            return;
        }
        String deviceToken = null;
        // loadTokenInfo may return null. In that case device_token is left out, but the request is
        // still sent.
        TokenInfo tokenInfo = PushConfigStore.getInstance().loadTokenInfo(channelId);
        if (null != tokenInfo) {
            deviceToken = tokenInfo.deviceToken;
        }

        Map<String, String> params = new HashMap<>();
        final String appId = PushHelper.getPushKitAppId(context);
        params.put("app_id", appId);
        params.put("task_id", taskId);
        params.put("task_type", taskType);
        if (!TextUtils.isEmpty(sdkUri)) {
            params.put("sdk_uri", sdkUri);
        }
        // uid is sent as a decimal string, for example "0" when the store's value is 0.
        params.put("uid", Long.toString(PushConfigStore.getInstance().getUidLong()));

        if (!TextUtils.isEmpty(deviceToken)) {
            params.put("device_token", deviceToken);
        }

        params.put("channel", String.valueOf(channelId));
        params.put("os_version", PushHelper.getSdkVersion());
        params.put("version", getVersion(context, appId));
        params.put("version_code", Integer.toString(PushHelper.getAppVersionCode(context)));
        params.put("country", getCountry(context));
        // lang is sent here but not in the receipt request, using the same value getLanguage gives
        // the token upload.
        params.put("lang", getLanguage(context));

        long lastBindTime = PushConfigStore.getInstance().getBindTokenLastTime();
        if (0 != lastBindTime) {
            params.put("last_bind", Long.toString(lastBindTime));
        }
        params.put("imei", PushConfigStore.getInstance().getImei());
        params.put("device_model", Build.MODEL);
        params.put("manufacturer", Build.MANUFACTURER);

        Object[] objects = params.values().toArray();
        String value[] = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            value[i] = String.valueOf(objects[i]);
        }
        if (PushConfigStore.getInstance().isUseHttpSig()) {
            SigEntity sig = SigEntity.generatorSig("push/message/clicked.json", value, appId, context);
            putSigParams(params, sig);
        } else {
            putDefaultSig(params);
        }

        // The app id is a path segment, as in the receipt request.
        String url = PushConfigStore.getInstance().getHost() + appId + "/push/message/clicked.json";
        RequestBody formBody = buildFormBody(params);

        PushHelper.getLogger().debug("reqMsgClickedAck " + params.toString());

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushHelper.getLogger().debug("requestMsgClicked error.", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As with the receipt, the reply is only logged and no state changes.
                PushHelper.getLogger().debug("requestMsgClicked response = "
                        + response.body().string());
            }
        });
    }

    /**
     * Binds the given token to this device on the server. Both callbacks call
     * PushManager.onTokenRequestDone first, whatever the outcome. The reupload flag is read into
     * "changed" before sending; the callbacks set it to true on any failure and to false on code
     * 1, so the request after a failure reports changed=1.
     */
    public static void uploadToken( final TokenInfo info) {

        final Context context = MeituPush.getContext();
        Map<String, String> params = new HashMap<>();
        final String appId = PushHelper.getPushKitAppId(context);
        if (TextUtils.isEmpty(appId)) {
            PushHelper.getLogger().warn("requestUploadTokenImpl return. appId=" + appId);
            return;
        }
        // 回调需要这些参数
        final String deviceToken = info.deviceToken;
        // Token, channel, uid, imei and gid are captured here because the alias broadcast in the
        // callback must report the values that were sent.
        final int channelId = info.pushChannel.getPushChannelId();
        long mtUid = PushConfigStore.getInstance().getUidLong();
        final String imei = PushConfigStore.getInstance().getImei();
        final String gid = PushConfigStore.getInstance().getGid();
        final String language = getLanguage(context);
        final String country = getCountry(context);
        // silent is 0 only in the single case getSilentMode checks, and 1 otherwise.
        final int silent = getSilentMode(context);
        final int changed = PushConfigStore.getInstance().isReuploadFlag() ? 1 : 0;
        long last_request_time = PushConfigStore.getInstance().getBindTokenLastTime();

        params.put("app_id", appId);
        params.put("device_token", info.deviceToken);
        params.put("channel", String.valueOf(info.pushChannel.getPushChannelId()));
        params.put("lang", language);
        params.put("version", getVersion(context, appId));
        params.put("version_code", Integer.toString(PushHelper.getAppVersionCode(context)));
        params.put("os_version", PushHelper.getSdkVersion());
        params.put("os_type", Integer.toString(2));
        params.put("device_model", Build.MODEL);
        params.put("country", country);
        params.put("source", PushConfigStore.getInstance().getFlavor());
        params.put("sdk_version", "2.2.7");
        params.put("device_id", getDeviceId(context));
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("silent", String.valueOf(silent));
        params.put("changed", Integer.toString(changed));
        params.put("last_request_time", Long.toString(last_request_time));

        // Aliases are optional. When buildAliasJson returns empty, the field is left out, and on
        // success the callback neither clears the rebind-alias flag nor sends an alias broadcast.
        String aliases = PushHelper.buildAliasJson(mtUid, imei, gid);
        if (!TextUtils.isEmpty(aliases)) {
            params.put("aliases", aliases);
        }

        // The values are collected into a final array before the sig fields are added, so they are
        // what generatorSig signs for the token/upload.json path.
        Object[] objects = params.values().toArray();
        final String value[] = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            value[i] = String.valueOf(objects[i]);
        }
        if (PushConfigStore.getInstance().isUseHttpSig()) {
            SigEntity sig = SigEntity.generatorSig("token/upload.json", value, appId, context);
            putSigParams(params, sig);
        } else {
            putDefaultSig(params);
        }

        String url = PushConfigStore.getInstance().getHost() + "token/upload.json";
        PushHelper.getLogger().debug("start to uploadToken: " + params.toString());

        RequestBody formBody = buildFormBody(params);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // Any exception in the callbacks stays on the OkHttp thread. State changes happen only
        // through the PushConfigStore and PushManager singletons.
        PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PushHelper.getLogger().debug("uploadToken errors ", e);
                // On a transport failure the reupload flag is set, so the next upload reports
                // changed=1. Listeners get a failure broadcast with a null message.
                PushManager.getInstance().onTokenRequestDone();
                PushConfigStore.getInstance().setReuploadFlag(true);
                PushHelper.sendTokenResultBroadcast(context, false, info.deviceToken,
                        info.pushChannel.getPushChannelId(), language, country, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Called before the body is read, so the manager learns that the request finished
                // even when parsing fails.
                PushManager.getInstance().onTokenRequestDone();
                int code = 0;
                try {

                    String bodyString = response.body().string();
                    PushHelper.getLogger().debug(" upload response = " + bodyString);

                    JSONObject json = new JSONObject(bodyString);
                    // getInt throws when "code" is missing or not a number. code then stays at 0
                    // and the failure branch runs.
                    code = json.getInt("code");
                } catch (Exception e) {
                    PushHelper.getLogger().debug("bind token", e);
                }
                // On success the token is saved, pending tokens are cleared, the bind time is
                // stamped with the current time and the reupload flag is reset. When aliases were
                // sent, the rebind-alias flag is also cleared because this upload already bound
                // them. PushManager.onTokenBound runs last.
                if (code == 1) {
                    PushHelper.getLogger().debug("bind token success ");
                    long time = System.currentTimeMillis();
                    PushConfigStore.getInstance().saveTokenInfo(info);
                    PushConfigStore.getInstance().clearPendingTokens();
                    PushConfigStore.getInstance().setBindTokenLastTime(time);
                    //绑定成功token后，设置没有token需要重绑定
                    PushConfigStore.getInstance().setReuploadFlag(false);
                    if (!TextUtils.isEmpty(aliases)) {
                        PushConfigStore.getInstance().setReBindAliasFlag(false);
                    }
                    PushManager.getInstance().onTokenBound();
                } else {
                    PushHelper.getLogger().debug("bind token failed ");
                    // Any code other than 1, including 0 from an unreadable body, sets the
                    // reupload flag so that the next attempt sends changed=1.
                    PushConfigStore.getInstance().setReuploadFlag(true);
                }

                // The token result broadcast passes a null message in every case, including
                // failure.
                PushHelper.sendTokenResultBroadcast(context, code == 1, info.deviceToken,
                        info.pushChannel.getPushChannelId(), language, country, null);
                // 若alias 不为空则bind token, 要把此次请求的结果也放给 alias result
                if (code == 1 && !TextUtils.isEmpty(aliases)) {
                    PushHelper.sendAliasResultBroadcast(context, true, deviceToken, channelId, mtUid, imei, gid, null);
                }
            }
        });

    }

    /**
     * Follows the same flow as uploadToken, but for a pair of tokens on the token/combine.json
     * path: tklocal is sent as device_token and channel, and tkManu as manu_token and
     * manu_channel. On success both TokenInfo objects are saved, tklocal first. The alias
     * broadcast uses tklocal's token and channel. Unlike uploadToken, both failure broadcasts
     * carry an error message.
     */
    public static void combineToken( final TokenInfo tklocal,  final TokenInfo tkManu) {

        final Context context = MeituPush.getContext();
        Map<String, String> params = new HashMap<>();
        final String appId = PushHelper.getPushKitAppId(context);
        if (TextUtils.isEmpty(appId)) {
            PushHelper.getLogger().warn("requestUploadTokenImpl return. appId=" + appId);
            return;
        }
        // 回调需要这些参数
        final String deviceToken = tklocal.deviceToken;
        final int channelId = tklocal.pushChannel.getPushChannelId();
        long mtUid = PushConfigStore.getInstance().getUidLong();
        final String imei = PushConfigStore.getInstance().getImei();
        final String gid = PushConfigStore.getInstance().getGid();
        final String language = getLanguage(context);
        final String country = getCountry(context);
        final int silent = getSilentMode(context);
        final int changed = PushConfigStore.getInstance().isReuploadFlag() ? 1 : 0;
        long last_request_time = PushConfigStore.getInstance().getBindTokenLastTime();

        params.put("app_id", appId);
        params.put("device_token", tklocal.deviceToken);
        params.put("channel", String.valueOf(tklocal.pushChannel.getPushChannelId()));
        // The second token's values are read without a null check and go into the signed values
        // with the other fields.
        params.put("manu_token", tkManu.deviceToken);
        params.put("manu_channel", String.valueOf(tkManu.pushChannel.getPushChannelId()));
        params.put("lang", language);
        params.put("version", getVersion(context, appId));
        params.put("version_code", Integer.toString(PushHelper.getAppVersionCode(context)));
        params.put("os_version", PushHelper.getSdkVersion());
        params.put("os_type", Integer.toString(2));
        params.put("device_model", Build.MODEL);
        params.put("country", country);
        params.put("source", PushConfigStore.getInstance().getFlavor());
        params.put("sdk_version", "2.2.7");
        params.put("device_id", getDeviceId(context));
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("silent", String.valueOf(silent));
        params.put("changed", Integer.toString(changed));
        params.put("last_request_time", Long.toString(last_request_time));

        String aliases = PushHelper.buildAliasJson(mtUid, imei, gid);
        if (!TextUtils.isEmpty(aliases)) {
            params.put("aliases", aliases);
        }

        Object[] objects = params.values().toArray();
        final String value[] = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            value[i] = String.valueOf(objects[i]);
        }
        if (PushConfigStore.getInstance().isUseHttpSig()) {
            SigEntity sig = SigEntity.generatorSig("token/combine.json", value, appId, context);
            putSigParams(params, sig);
        } else {
            putDefaultSig(params);
        }

        // The combined request goes to the main host, just like the single upload.
        String url = PushConfigStore.getInstance().getHost() + "token/combine.json";
        PushHelper.getLogger().debug("start to combineToken: " + params.toString());

        RequestBody formBody = buildFormBody(params);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PushHelper.getLogger().debug("combindToken errors ", e);
                // Same failure handling as uploadToken: release the manager, set the reupload flag
                // and broadcast failure, this time with the exception text.
                PushManager.getInstance().onTokenRequestDone();
                PushConfigStore.getInstance().setReuploadFlag(true);
                PushHelper.sendManuTokenResultBroadcast(context, false, tklocal.deviceToken,
                        tklocal.pushChannel.getPushChannelId(), tkManu.deviceToken,
                        tkManu.pushChannel.getPushChannelId(),
                        language, country, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Called before parsing, so onTokenRequestDone runs exactly once per reply,
                // whether or not the body can be read.
                PushManager.getInstance().onTokenRequestDone();
                int code = 0;
                String message = null;
                try {

                    String bodyString = response.body().string();
                    PushHelper.getLogger().debug("combine response = " + bodyString);

                    JSONObject json = new JSONObject(bodyString);
                    code = json.getInt("code");

                } catch (Exception e) {
                    // A read or parse error sets the reupload flag here and keeps the error text.
                    // With code still 0, the else branch below sets the flag again, so the end
                    // state is the same.
                    PushHelper.getLogger().error("combine token errors", e);
                    PushConfigStore.getInstance().setReuploadFlag(true);
                    message = e.getMessage();
                }
                if (code == 1) {
                    PushHelper.getLogger().debug("combine token success ");
                    long time = System.currentTimeMillis();
                    PushConfigStore.getInstance().saveTokenInfo(tklocal);
                    PushConfigStore.getInstance().saveTokenInfo(tkManu);
                    PushConfigStore.getInstance().clearPendingTokens();
                    PushConfigStore.getInstance().setBindTokenLastTime(time);
                    //绑定成功token后，设置没有token需要重绑定
                    PushConfigStore.getInstance().setReuploadFlag(false);
                    if (!TextUtils.isEmpty(aliases)) {
                        PushConfigStore.getInstance().setReBindAliasFlag(false);
                    }
                    // Called only after both tokens are saved and the flags are reset, so
                    // PushManager sees the stored state.
                    PushManager.getInstance().onTokenBound();
                } else {
                    PushHelper.getLogger().debug("bind token failed ");
                    PushConfigStore.getInstance().setReuploadFlag(true);
                }

                // The broadcast reports both tokens and both channels together with the outcome
                // and any parse error message.
                PushHelper.sendManuTokenResultBroadcast(context, code == 1, tklocal.deviceToken,
                        tklocal.pushChannel.getPushChannelId(), tkManu.deviceToken,
                        tkManu.pushChannel.getPushChannelId(),
                        language, country, message);
                // 若alias 不为空则bind token, 要把此次请求的结果也放给 alias result
                if (code == 1 && !TextUtils.isEmpty(aliases)) {
                    PushHelper.sendAliasResultBroadcast(context, true, deviceToken, channelId, mtUid, imei, gid, null);
                }
            }
        });

    }

    /**
     * 上传主动唤醒的app count情况
     *
     * @param listTried       唤起的app列表
     * @param listTriedResult 成功唤起的app列表
     */
    public static void uploadWakeStats(List<String> listTried, List<String> listTriedResult) {

        // Reports the packages this app tried to wake (listTried) and the ones that woke
        // (listTriedResult). Entries cached by earlier unsent reports are appended to the caller's
        // lists, which are therefore changed. Each list is then de-duplicated through a HashSet,
        // which loses the order. For example, tried [a,b] plus cached [b,c] gives a, b and c in
        // set order.
        final Context context = MeituPush.getContext();
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        // Without a current token nothing is sent or cached, so the passed lists are dropped.
        if (tokenInfo == null) {
            return;
        }
        List<String> listTriedCache = PushConfigStore.getInstance().getToWakeList();
        List<String> listTriedResultCache = PushConfigStore.getInstance().getToWakeSuccessList();

        if (null != listTriedCache && listTriedCache.size() > 0) {
            listTried.addAll(listTriedCache);
        }

        // De-duplicating after the merge keeps a package that appears in both the new list and the
        // cache from being counted twice.
        List<String> plist = new LinkedList<>(new HashSet<>(listTried));

        if (null != listTriedResultCache && listTriedResultCache.size() > 0) {
            listTriedResult.addAll(listTriedResultCache);
        }

        List<String> plistResult = new LinkedList<>(new HashSet<>(listTriedResult));

        // The method returns when no package was tried, whatever the success list holds.
        if (null == plist || plist.size() == 0) {
            PushHelper.getLogger().debug("doWakeCount return.listTried is empty");
            return;
        }

        // Gson serializes each list as a JSON array of strings. The same strings are sent and are
        // also what gets cached again if the send does not succeed.
        String json1 = new Gson().toJson(plist, new TypeToken<List<String>>() {
        }.getType());
        String json2 = new Gson().toJson(plistResult, new TypeToken<List<String>>() {
        }.getType());

        // When offline, the merged lists are written back as JSON so that the next call picks them
        // up again through getToWakeList and getToWakeSuccessList.
        if (!PushHelper.isNetworkConnected(context)) {
            PushHelper.getLogger().warn("doWakeCount return. no net.");
            //如果没网，就做本地缓存
            PushConfigStore.getInstance().setToWakeList(json1);
            PushConfigStore.getInstance().setToWakeSuccessList(json2);
            return;
        }


        Map<String, String> params = new HashMap<>();

        String appId = PushHelper.getPushKitAppId(context);

        params.put("app_id", appId);
        params.put("pkgs_tried", json1);
        params.put("pkgs_success", json2);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("source", PushConfigStore.getInstance().getFlavor());
        params.put("version", getVersion(context, appId));
        params.put("version_code", Integer.toString(PushHelper.getAppVersionCode(context)));
        params.put("os_version", PushHelper.getSdkVersion());
        params.put("os_type", Integer.toString(2));
        params.put("device_model", Build.MODEL);
        params.put("device_id", getDeviceId(context));
        params.put("country", getCountry(context));
        params.put("sdk_version", "2.2.7");

        // Aliases are rebuilt from the current store values and sent only when non-empty.
        String aliases = PushHelper.buildAliasJson(PushConfigStore.getInstance().getUidLong(),
                PushConfigStore.getInstance().getImei(), PushConfigStore.getInstance().getGid());
        if (!TextUtils.isEmpty(aliases)) {
            params.put("aliases", aliases);
        }
        params.put("device_token", tokenInfo.deviceToken);
        params.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));

        Object[] objects = params.values().toArray();
        String value[] = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            value[i] = String.valueOf(objects[i]);
        }
        if (PushConfigStore.getInstance().isUseHttpSig()) {
            SigEntity sig = SigEntity.generatorSig("stats/waking.json", value, appId, context);
            putSigParams(params, sig);
        } else {
            putDefaultSig(params);
        }

        String host = PushConfigStore.getInstance().getHost();
        String url = host + "stats/waking.json";

        PushHelper.getLogger().debug("start to upload wake: " + params.toString());

        RequestBody formBody = buildFormBody(params);

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure caches the merged lists again, so none of the attempts is
                // lost.
                PushHelper.getLogger().debug("upload wake1", e);
                PushConfigStore.getInstance().setToWakeList(json1);
                PushConfigStore.getInstance().setToWakeSuccessList(json2);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int respCode = 0;
                try {
                    String respBody = response.body().string();
                    PushHelper.getLogger().debug("wake response=" + respBody);
                    JSONObject json = new JSONObject(respBody);
                    respCode = json.getInt("code");
                } catch (Exception e) {
                    PushHelper.getLogger().debug("upload wake2", e);
                }

                // Only code 1 clears both caches, by storing empty strings. Any other reply,
                // including an unreadable one that leaves respCode at 0, keeps the merged lists
                // for the next report.
                if (1 == respCode) {
                    PushConfigStore.getInstance().setToWakeList("");
                    PushConfigStore.getInstance().setToWakeSuccessList("");
                } else {
                    PushConfigStore.getInstance().setToWakeList(json1);
                    PushConfigStore.getInstance().setToWakeSuccessList(json2);
                }
            }
        });
    }

    /**
     * 上传被动唤醒的app情况
     *
     * @param success 是否被唤醒成功
     * @param pkgList 被唤醒的app列表
     */
    public static void uploadBeenWakeStats(boolean success, List<String> pkgList) {

        // Reports packages that woke this app. pkgList is added to the cached success list when
        // success is true, and to the cached tried list otherwise; each list is then
        // de-duplicated. The request is sent when either list is non-empty.
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (tokenInfo == null) {
            return;
        }

        final Context context = MeituPush.getContext();
        List<String> listSuccessCache = PushConfigStore.getInstance().getBeenWakeList();
        List<String> listTriedCache = PushConfigStore.getInstance().getBeenWakeInvalidList();
        // The lists returned by the store are changed in place before they are copied into sets.
        if (success) {
            listSuccessCache.addAll(pkgList);
        } else {
            listTriedCache.addAll(pkgList);
        }

        List<String> listSuccess = new LinkedList<>(new HashSet<>(listSuccessCache));
        List<String> listTried = new LinkedList<>(new HashSet<>(listTriedCache));


        // The method returns only when both lists are empty, since either one is worth reporting.
        if (listSuccess.size() == 0 && listTried.size() == 0) {
            PushHelper.getLogger().debug("doBeenWakeCount return. list is empty");
            return;
        }

        // Both lists are serialized even when empty, so an empty list is cached as "[]" if the
        // send fails.
        String json1 = new Gson().toJson(listSuccess, new TypeToken<List<String>>() {
        }.getType());
        String json2 = new Gson().toJson(listTried, new TypeToken<List<String>>() {
        }.getType());


        Map<String, String> params = new HashMap<>();

        final String appId = PushHelper.getPushKitAppId(context);
        params.put("app_id", appId);
        // An empty list is left out of the form rather than sent as an empty array.
        if (listSuccess.size() > 0) {
            params.put("pkgs_success", json1);
        }
        if (listTried.size() > 0) {
            params.put("pkgs_tried", json2);
        }
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("source", PushConfigStore.getInstance().getFlavor());
        params.put("version", getVersion(context, appId));
        params.put("version_code", Integer.toString(PushHelper.getAppVersionCode(context)));
        params.put("os_version", PushHelper.getSdkVersion());
        params.put("os_type", Integer.toString(2));
        params.put("device_model", Build.MODEL);
        params.put("device_id", getDeviceId(context));
        params.put("country", getCountry(context));
        params.put("sdk_version", "2.2.7");

        String aliases = PushHelper.buildAliasJson(PushConfigStore.getInstance().getUidLong(),
                PushConfigStore.getInstance().getImei(), PushConfigStore.getInstance().getGid());
        if (!TextUtils.isEmpty(aliases)) {
            params.put("aliases", aliases);
        }
        params.put("device_token", tokenInfo.deviceToken);
        params.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));

        Object[] objects = params.values().toArray();
        String value[] = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            value[i] = String.valueOf(objects[i]);
        }
        if (PushConfigStore.getInstance().isUseHttpSig()) {
            SigEntity sig = SigEntity.generatorSig("stats/waked.json", value, appId, context);
            putSigParams(params, sig);
        } else {
            putDefaultSig(params);
        }

        String host = PushConfigStore.getInstance().getHost();
        String url = host + "stats/waked.json";

        PushHelper.getLogger().debug("start to upload beenWake: " + params.toString());

        RequestBody formBody = buildFormBody(params);

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PushHelper.getLogger().debug("upload beenWake1", e);
                // On a transport failure both merged lists are cached again for the next report.
                PushConfigStore.getInstance().setBeenWakeList(json1);
                PushConfigStore.getInstance().setBeenWakeInvalidList(json2);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = 0;
                try {
                    String respBody = response.body().string();
                    PushHelper.getLogger().debug("beenWake response=" + respBody);
                    JSONObject json = new JSONObject(respBody);
                    // optInt is used here, so a missing "code" counts as 0 without an exception.
                    // Only 1 clears the caches.
                    code = json.optInt("code");
                } catch (Exception e) {
                    PushHelper.getLogger().debug("upload beenWake2", e);
                }
                if (1 == code) {
                    PushConfigStore.getInstance().setBeenWakeList("");
                    PushConfigStore.getInstance().setBeenWakeInvalidList("");
                } else {
                    PushConfigStore.getInstance().setBeenWakeList(json1);
                    PushConfigStore.getInstance().setBeenWakeInvalidList(json2);
                }
            }
        });

    }

    /**
     * 获取当前App的语言标签
     *
     * @param context
     * @return 语言标签
     */


    public static String getLanguage(Context context) {
        // Returns the app language from the store when one is set. Otherwise it returns
        // Locale.getDefault().toString(), which joins language and country with an underscore, as
        // in "en_US".
        String lang = PushConfigStore.getInstance().getAppLang();
        if (!TextUtils.isEmpty(lang)) {
            PushHelper.getLogger().debug("appLang=" + lang);
        } else {
            Configuration cf = context.getResources().getConfiguration();
            Locale configLocale = cf.locale;

            Locale locale = Locale.getDefault();
            lang = locale.toString();

        }
        return lang;
    }

    /**
     * 绑定时检测是否需要bind alias
     */
    public static void bindAliases() {

        // Binds the current aliases only when the store's rebind-alias flag is set. The callbacks
        // set the flag back to true on any failure and to false on code 1, so a failed bind is
        // tried again on the next call.
        final Context context = MeituPush.getContext();
        boolean isRebind = PushConfigStore.getInstance().isReBindAliasFlag();
        PushHelper.getLogger().debug("checkNeedBindAlias--> isRebind=" + isRebind);
        if (!isRebind) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        final String appId = PushHelper.getPushKitAppId(context);
        if (TextUtils.isEmpty(appId)) {
            PushHelper.getLogger().debug("checkNeedBindAlias return. appId=" + appId);
            return;
        }
        params.put("app_id", appId);
        // These finals must be definitely assigned on every branch because the callbacks capture
        // pushChannelToken and pushChannelId. The manu pair is used only to fill the form.
        final String pushChannelToken;
        final int pushChannelId;
        final String manuPushChannelToken;
        final int manuPushChannelId;
        // -1 stops the call. 1 sends the MT_PUSH token plus the combine token. 0 sends the current
        // token. Any other value still sends the request, but without token fields.
        int isCombine = MeituPush.isCombine();
        if (-1 == isCombine) {
            return;
        } else if (1 == isCombine) {
            TokenInfo tokenInfoMtp = PushConfigStore.getInstance().getTokenInfo(PushChannel.MT_PUSH);
            final TokenInfo tokenInfoManu = PushConfigStore.getInstance().getCombineTokenInfo();
            // In combined mode either token may be missing; each one that is present is added
            // independently.
            if (tokenInfoManu != null) {
                manuPushChannelToken = tokenInfoManu.deviceToken;
                manuPushChannelId = tokenInfoManu.pushChannel.getPushChannelId();
                params.put("manu_token", manuPushChannelToken);
                params.put("manu_channel", Integer.toString(manuPushChannelId));
            } else {
                PushHelper.getLogger().debug("combine bindAlias. tokenInfoManu is null.");
            }
            if (tokenInfoMtp != null) {
                pushChannelToken = tokenInfoMtp.deviceToken;
                pushChannelId = tokenInfoMtp.pushChannel.getPushChannelId();
                params.put("device_token", pushChannelToken);
                params.put("channel", Integer.toString(pushChannelId));
            } else {
                PushHelper.getLogger().debug("combine bindAlias. tokenInfo is null.");
                pushChannelToken = null;
                pushChannelId = 0;
            }
        } else if (0 == isCombine) {
            final TokenInfo tokenInfo = PushConfigStore.getInstance().getCurrentTokenInfo();
            if (tokenInfo != null) {
                pushChannelToken = tokenInfo.deviceToken;
                pushChannelId = tokenInfo.pushChannel.getPushChannelId();
                params.put("device_token", pushChannelToken);
                params.put("channel", Integer.toString(pushChannelId));
            } else {
                PushHelper.getLogger().debug("single. tokenInfo is null.");
                pushChannelToken = null;
                pushChannelId = 0;
            }
        } else {
            pushChannelToken = null;
            pushChannelId = 0;
        }

        final String language = getLanguage(context);
        final String country = getCountry(context);
        final String imei = PushConfigStore.getInstance().getImei();
        // MtUid, imei and gid are read once and used both for the alias JSON and for the result
        // broadcasts, so listeners see the values that were actually sent.
        final long MtUid = PushConfigStore.getInstance().getUidLong();
        final String gid = PushConfigStore.getInstance().getGid();
        final int silentMode = getSilentMode(context);

        params.put("lang", language);

        String aliases = PushHelper.buildAliasJson(MtUid, imei, gid);
        if (!TextUtils.isEmpty(aliases)) {
            params.put("aliases", aliases);
        }

        params.put("version", getVersion(context, appId));
        params.put("version_code", Integer.toString(PushHelper.getAppVersionCode(context)));
        params.put("os_type", Integer.toString(2));
        params.put("silent", String.valueOf(silentMode));
        params.put("country", country);
        params.put("manufacturer", Build.MANUFACTURER);

        // The values cover whichever token fields the branch above added, so the signature input
        // differs between combined and single mode.
        Object[] objects = params.values().toArray();
        String value[] = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            value[i] = String.valueOf(objects[i]);
        }
        if (PushConfigStore.getInstance().isUseHttpSig()) {
            SigEntity sig = SigEntity.generatorSig("alias/bind.json", value, appId, context);
            putSigParams(params, sig);
        } else {
            putDefaultSig(params);
        }

        String host = PushConfigStore.getInstance().getHost();
        String url = host + "alias/bind.json";
        PushHelper.getLogger().debug("start to bindAliases channel=" + params.toString());

        RequestBody formBody = buildFormBody(params);

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PushHelper.getLogger().debug("bind aliases errors ", e);
                // A transport failure keeps the rebind flag set and broadcasts failure with the
                // exception text.
                PushConfigStore.getInstance().setReBindAliasFlag(true);
                PushHelper.sendAliasResultBroadcast(context, false, pushChannelToken,
                        pushChannelId, MtUid, imei, gid, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = 0;
                String message = null;
                try {
                    String respBody = response.body().string();
                    PushHelper.getLogger().debug("bind aliases response = " + respBody);
                    JSONObject json = new JSONObject(respBody);
                    // A missing "code" or an unreadable body leaves code at 0, and the flag stays
                    // set for another attempt.
                    code = json.optInt("code");
                } catch (Exception e) {
                    PushHelper.getLogger().debug("bind aliases Exception", e);
                    message = e.getMessage();
                }
                if (code == 1) {
                    PushHelper.getLogger().debug("bind uid success ");
                    PushConfigStore.getInstance().setReBindAliasFlag(false);
                } else {
                    PushHelper.getLogger().debug("bind aliases failed ");
                    PushConfigStore.getInstance().setReBindAliasFlag(true);
                }
                PushHelper.sendAliasResultBroadcast(context, code == 1, pushChannelToken,
                        pushChannelId, MtUid, imei, gid, message);
            }
        });
    }

    /**
     * Marks the request as unsigned with fixed values: sig "false", sig_time "0" and sig_version
     * "0". A null map is ignored.
     */
    private static void putDefaultSig(Map<String, String> params) {
        if (null != params) {
            params.put("sig", "false");
            params.put("sig_time", "0");
            params.put("sig_version", "0");
        }
    }

    /**
     * Copies the three fields from SigEntity under the same keys that putDefaultSig uses, so the
     * server receives all three in either mode.
     */
    private static void putSigParams(Map<String, String> params, SigEntity sig) {
        params.put("sig", sig.sig);
        params.put("sig_time", sig.sigTime);
        params.put("sig_version", sig.sigVersion);
    }

    /**
     * 由设备信息和 android_id 生成的 UUID，生成后缓存
     */
    public static String getDeviceId(Context context) {
        // Returns the id stored in PushConfigStore when present. Otherwise it builds the id once
        // and stores it with setDeviceId, so that later calls can reuse it instead of deriving it
        // again.
        String idStr = PushConfigStore.getInstance().getDeviceId();
        if (!TextUtils.isEmpty(idStr)) {
            PushHelper.getLogger().debug("deviceId =" + idStr + "  Build.MANUFACTURER " + Build.MANUFACTURER);
        } else {
            String androidId;
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Because the expression starts with a string literal, each length % 10 is appended as
            // one digit rather than added up; a BOARD of length 12 adds "2". The literal prefix is
            // followed by thirteen such digits, and then the serial is appended as it is.
            String buildInfo = "35"
                    + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                    + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                    + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                    + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                    + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                    + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                    + Build.USER.length() % 10 + Build.SERIAL;
            // The two String hash codes become the high and low 64-bit halves of the UUID. Each
            // int is sign-extended, so a hash of -1 fills its half with all ones. toString gives
            // the usual 36-character form.
            UUID uuid = new UUID(buildInfo.hashCode(), androidId.hashCode());
            idStr = uuid.toString();
            PushConfigStore.getInstance().setDeviceId(idStr);
        }
        return idStr;
    }

    /**
     * Asks the strategy host which push channel to use and which packages to wake, describing the
     * device's push capabilities. On a code-1 reply the callback may replace the main host,
     * records single or combined mode, switches PushManager to the chosen channels, updates the
     * package map and may start waking.
     */
    public static void requestStrategy() {

        final Context context = MeituPush.getContext();
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        PushHelper.getLogger().debug("reqStrategy, init tokenInfo " + tokenInfo);
        Map<String, String> params = new HashMap<>();
        final String appId = PushHelper.getPushKitAppId(context);

        if (TextUtils.isEmpty(appId)) {
            PushHelper.getLogger().warn("reqStrategy--> appId " + appId);
            return;
        }
        params.put("app_id", appId);

        // Falls back to the token stored under "key_token_info" when MeituPush has none. With
        // neither, device_token and channel are left out.
        if (null == tokenInfo) {
            tokenInfo = PushConfigStore.getInstance().readTokenInfo("key_token_info");
        }
        if (tokenInfo != null) {
            params.put("device_token", tokenInfo.deviceToken);
            params.put("channel", String.valueOf(tokenInfo.pushChannel.getPushChannelId()));
        }
        int emuiApiVersion = SystemPushUtils.getEmuiApiLevel(context);
        int hwidVersionCode = SystemPushUtils.getHuaweiHwidVersionCode(context);
        int xmsfVersionCode = SystemPushUtils.getXiaomiXmsfVersionCode(context);
        String buildDisplay = SystemPushUtils.getBuildDisplay(context);
        // getDeviceId may build and store the id on this call if none has been saved yet.
        String idStr = getDeviceId(context);

        params.put("device_id", idStr);
        params.put("sdk_version", "2.2.7");

        String clientChannels = PushConfigStore.getInstance().getChannelArray();
        params.put("client_channels", clientChannels);
        params.put("lang", getLanguage(context));
        params.put("source", PushConfigStore.getInstance().getFlavor());
        // client_channels is searched as plain text for the channel id digits, so each capability
        // flag is added only when that id appears in the stored channel string.
        if (clientChannels.contains(Integer.toString(PushChannel.OPPO.getPushChannelId()))) {
            params.put("support_opush",
                    Integer.toString(SystemPushUtils.isOppoPushSupported(context) ? 1 : 0));
        }
        if (clientChannels.contains(Integer.toString(PushChannel.VIVO.getPushChannelId()))) {
            params.put("support_vpush",
                    Integer.toString(SystemPushUtils.isVivoPushEnabled(context) ? 1 : 0));
        }

        params.put("has_gms", "" + PushHelper.hasGmsInstalled(context));

        // Version values of 0 or less are treated as not present and are not sent.
        if (xmsfVersionCode > 0) {
            params.put("xmsf_version", "" + xmsfVersionCode);
        }
        if (emuiApiVersion > 0) {
            params.put("emui_api_level", "" + emuiApiVersion);
        }
        if (hwidVersionCode > 0) {
            params.put("hwid_version", "" + hwidVersionCode);
        }

        if (!TextUtils.isEmpty(buildDisplay)) {
            params.put("flyme", "" + buildDisplay);
        }

        // isNoWake(2) and isNoWake(1) are read once here. The callback reuses them to strip those
        // task types from the server's wake list.
        boolean isTaskWakeHuawei = PushConfigStore.getInstance().isNoWake(2);
        boolean isTaskWakeBroadcast = PushConfigStore.getInstance().isNoWake(1);
        //按本地检测结果拼接拉起任务类型，形如[1,2]
        String exceptionTasks = "[" + (isTaskWakeBroadcast ? "" : Integer.toString(1))
                + (isTaskWakeHuawei || isTaskWakeBroadcast ? "" : ",") +
                (isTaskWakeHuawei ? "" : Integer.toString(2)) + "]";
        // Traced: both flags false gives "[1,2]"; only isNoWake(1) true gives "[2]"; only
        // isNoWake(2) true gives "[1]". Both true would give "[]", and in that case the field is
        // left out.
        if (!isTaskWakeHuawei || !isTaskWakeBroadcast) {
            params.put("support_wake", exceptionTasks);
        }

        params.put("manufacturer", Build.MANUFACTURER);
        params.put("device_model", Build.MODEL);
        params.put("os_version", PushHelper.getSdkVersion());
        params.put("version", getVersion(context, appId));
        params.put("version_code", Integer.toString(PushHelper.getAppVersionCode(context)));
        // This field uses the system locale's country directly, not getCountry. A custom country
        // set in the config store is not sent here.
        params.put("country", Locale.getDefault().getCountry());

        Object[] objects = params.values().toArray();
        String value[] = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            value[i] = String.valueOf(objects[i]);
        }

        if (PushConfigStore.getInstance().isUseHttpSig()) {
            SigEntity sig = SigEntity.generatorSig("push/strategy/channel.json", value, appId, context);
            putSigParams(params, sig);
        } else {
            putDefaultSig(params);
        }

        PushHelper.getLogger().debug("reqStrategy Param=" + params.toString());
        // The strategy host is separate from the main host, and the app id is a path segment, as
        // in the message reports.
        String host = PushConfigStore.getInstance().getStrategyHost();
        String url = host + appId + "/push/strategy/channel.json";

        // Set just before enqueue and cleared in both callbacks, so it stays true while the
        // request is in flight.
        PushConfigStore.getInstance().setPendingReupload(true);
        RequestBody formBody = buildFormBody(params);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PushHelper.getLogger().debug("respStrategy errors", e);
                PushConfigStore.getInstance().setPendingReupload(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PushConfigStore.getInstance().setPendingReupload(false);

                // These defaults apply when the body cannot be parsed: code 0 skips every update
                // below, and the wake delay starts at its 30000 floor.
                PushChannel channel = PushChannel.NONE;

                boolean isCombine = false;
                // host starts as the current strategy host and is replaced by respBean.host on
                // parse. It is saved as the main host only when it is a network URL.
                String host = PushConfigStore.getInstance().getStrategyHost();
                int code = 0;
                int channelId = 0;
                String result = null;
                long listWake_t_then_wake = 30000L;
                List<WakeBean> listWake = null;
                Map<String, String> mapPkg = null;

                try {
                    result = response.body().string();
                    // Gson maps the reply onto StrategyBean. A body Gson cannot read throws, and
                    // the catch logs the raw reply and keeps the defaults.
                    StrategyBean respBean = new Gson().fromJson(result, StrategyBean.class);
                    code = respBean.code;
                    int[] channels = respBean.channels;
                    if (channels != null && channels.length > 0) {
                        // Only the first channel id in the reply is used; a missing or empty array
                        // leaves channelId at 0.
                        channelId = channels[0];
                    }
                    isCombine = respBean.combine;
                    host = respBean.host;
                    listWake = respBean.listWakes;
                    // The wake delay never goes below 30000: a reply of 5000 becomes 30000, and
                    // 60000 stays 60000.
                    listWake_t_then_wake = Math.max(30000L, respBean.t_then_wake);
                    //按本地检测结果过滤listWake中的拉起任务
                    if (isTaskWakeHuawei) {
                        listWake = WakeBean.clearExceptionTask(listWake, 2);
                    }
                    if (isTaskWakeBroadcast) {
                        listWake = WakeBean.clearExceptionTask(listWake, 1);
                    }
                    //服务真实返回的一些参数显示
                    mapPkg = respBean.map;
                    if (null != mapPkg) {
                        // The app's own package is removed from the map before it reaches the
                        // package store.
                        mapPkg.remove(context.getPackageName());
                    }
                    StringBuilder response0 = new StringBuilder("respStrategy    :    ")
                            .append("code=").append(code).append(" channelId=").append(channelId)
                            .append(" combine=").append(isCombine)
                            .append(" host=").append(host).append(" listWake.size=")
                            .append((null != listWake && listWake.size() > 0) ? listWake.size() : "")
                            .append(" mapPkg.size=")
                            .append((null != mapPkg && mapPkg.size() > 0) ? mapPkg.size() : "");
                    PushHelper.getLogger().debug(response0.toString());
                } catch (Exception e) {
                    PushHelper.getLogger().warn("respStrategy=" + result);
                    PushHelper.getLogger().debug("respStrategy", e);
                }
                if (1 == code) {
                    // isNetworkUrl accepts only http and https URLs, so a missing or malformed
                    // host keeps the current one.
                    if (URLUtil.isNetworkUrl(host)) {
                        PushConfigStore.getInstance().setHost(host);
                    }
                    channel = PushChannel.getPushChannel(channelId);
                    PushChannel[] channelArr;
                    // Combined mode always pairs MT_PUSH with the returned channel, and single
                    // mode uses the returned channel alone. The store records which mode was
                    // chosen before PushManager switches.
                    if (isCombine) {
                        PushConfigStore.getInstance().setCombineChannel(channelId);
                        channelArr = new PushChannel[]{PushChannel.MT_PUSH, channel};
                    } else {
                        PushConfigStore.getInstance().setSingleChannel(channelId);
                        channelArr = new PushChannel[]{channel};
                    }
                    PushManager.getInstance().switchChannel(channelArr);
                    PushManager.getInstance().getPackageStore().updatePackageMap(mapPkg);
                    // Waking starts only when the list still has entries after filtering, with the
                    // clamped delay as the first argument.
                    if (null != listWake && listWake.size() > 0) {
                        PushManager.getInstance().getWakeManager().startWake(listWake_t_then_wake, listWake);
                    }
                }
            }
        });
    }

    /**
     * Returns 0 only when SystemPushUtils.isFlyme is true and the store's show-new-notification
     * value equals 1; every other case returns 1. The result is sent as "silent" in token uploads
     * and alias binds.
     */
    public static int getSilentMode(Context context) {

        if (SystemPushUtils.isFlyme() && 1 == PushConfigStore.getInstance().getShowNewNotification()) {
            return 0;
        }
        return 1;
    }
}
