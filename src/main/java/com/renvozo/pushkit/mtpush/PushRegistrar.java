/*
 * Obtains the client id and token used as MQTT credentials, then hands off to IpConnector to
 * connect. registerToken reuses stored credentials unless a reconnect is requested. Otherwise it
 * sends an HTTP request with the app key in the Authorization header, reads the client id from the
 * X-Client-Id response header and the token from the JSON body, saves both, broadcasts the token
 * and calls tryConnect with reconnect set. A response that lacks either value counts toward the
 * static registerRetryCount and schedules a wakeup 10 s later while the count is below 3. A
 * transport failure only sets the token flag again.
 */
package com.renvozo.pushkit.mtpush;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.pushkit.PushHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistrar {

    /**
     * Shared by all calls and reset only by a successful registration. After three counted
     * failures, this class schedules no more retry wakeups until a success.
     */
    private static int registerRetryCount = 0;

    public static void connect(Context context) {
        tryConnect(context, false);
    }

    public static void saveClientId(Context context, String clientId) {
        PushConfig.getInstance().saveClientId(context, clientId);
    }

    public static void tryConnect(Context context, boolean isNeedReconnect) {
        IpConnector.getInstance().tryConnect(context, isNeedReconnect);
    }

    public static void registerToken(Context context) {
        registerToken(context, false);
    }

    /**
     * Requires the channel switch on, the network up, and needsToken true, which means no request
     * is pending and the flag is set.
     */
    public static void registerToken(final Context context, boolean isReconnect) {
        boolean switchIsOpen = PushConfig.getInstance().isChannelOn(context);
        if (!switchIsOpen) {
            PushHelper.getLogger().warn("reqRegisterToken isPushOn=false. return.");
            return;
        }
        if (!PushHelper.isNetworkConnected(context)) {
            PushHelper.getLogger().warn("reqRegisterToken network doesn't works");
            return;
        }

        boolean isNeedReqToken = IpConnector.getInstance().needsToken(context);
        if (!isNeedReqToken) {
            PushHelper.getLogger().warn("isNeedReqToken == false, return.");
            return;
        }

        String baseUrl = PushConfig.getInstance().getBaseUrl(context);
        String reqRegisterTokenUrl = baseUrl + "push/1/registration/tokens";

        final String localClientId = getClientId(context);
        final String localToken = getToken(context);

        PushHelper.getLogger().info("mt clientId=" + localClientId + " reqRegisterTokenUrl ... ");


        // With both values stored and no reconnect asked, no request is made. It connects and
        // rebroadcasts the stored token. tryConnect always passes true, which forces a network
        // request.
        if (!TextUtils.isEmpty(localToken) && !TextUtils.isEmpty(localClientId) && !isReconnect) {
            PushHelper.getLogger().info("Token registered  and send To receiver");
            connect(context.getApplicationContext());
            PushHelper.sendTokenBroadcast(context, localToken, 5);
        } else {
            // Set before the call is queued so that a concurrent tryConnect does not start another
            // registration.
            IpConnector.getInstance().setRequestingToken(true);
            String appKey = PushHelper.getMetaDataString(context, "MTPUSH_APP_KEY");
            PushHelper.getLogger().info("mt appKey=" + appKey);
            // OkHttp builds a GET by default.
            Request request = new Request.Builder().url(reqRegisterTokenUrl).addHeader("Authorization", "appkey " + appKey).build();

            PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    PushHelper.getLogger().info("reqRegisterToken fail.", e);
                    IpConnector.getInstance().setRequestingToken(false);
                    // Setting the flag makes the next tryConnect try registration again.
                    PushConfig.getInstance().setRequestTokenFlag(context, true);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Null when the header is absent.
                    String clientIdFromResponse = response.header("X-Client-Id");
                    String tokenFromResponse = null;

                    try {
                        String responseInfo = response.body().string();

                        JSONObject jsonObject = new JSONObject(responseInfo);
                        // optString gives "" for a missing key, and a parse error leaves this
                        // null. Both count as missing below.
                        tokenFromResponse = jsonObject.optString("token");
                    } catch (JSONException | IOException e) {
                        PushHelper.getLogger().info("reqRegisterToken failed.", e);
                    }

                    // Cleared whatever the outcome, and before tryConnect can re-enter.
                    IpConnector.getInstance().setRequestingToken(false);

                    boolean clientIdIsOk = false;
                    if (!TextUtils.isEmpty(clientIdFromResponse)) {
                        clientIdIsOk = true;
                    }

                    boolean tokenIsOk = false;
                    if (!TextUtils.isEmpty(tokenFromResponse)) {
                        tokenIsOk = true;
                    }

                    if (clientIdIsOk && tokenIsOk) {
                        registerRetryCount = 0;
                        saveClientId(context, clientIdFromResponse);
                        PushHelper.getLogger().info("mt resp clientId=" + clientIdFromResponse);
                        PushConfig.getInstance().saveToken(context, tokenFromResponse);
                        PushHelper.sendTokenBroadcast(context, tokenFromResponse, 5);
                        // Cleared before tryConnect so that it goes on to the address and connect
                        // steps instead of registering again.
                        PushConfig.getInstance().setRequestTokenFlag(context, false);
                        tryConnect(context, true);
                    } else {
                        ++registerRetryCount;
                        // Reports "token" only when the client id was present, and "cid"
                        // otherwise, even when both are missing.
                        PushHelper.getLogger().warn(((clientIdIsOk ? "token" : "cid") + " from server is null. return")
                            + (registerRetryCount < 3 ? " and retry after 10s. " : ".")
                            + registerRetryCount);

                        // Count 1 and 2 schedule a retry, and count 3 does not.
                        if (registerRetryCount < 3) {
                            WakeupService.scheduleWakeup(context, 10000L);
                        }
                    }
                }
            });
        }
    }

    public static String getClientId(Context context) {
        return PushConfig.getInstance().getClientId(context);
    }

    public static String getToken(Context context) {
        // Any error reading preferences yields "".
        String token = "";
        try {
            token = PushConfig.getInstance().getToken(context);
        } catch (Exception e) {
            PushHelper.getLogger().error(e);
        }
        return token;
    }
}
