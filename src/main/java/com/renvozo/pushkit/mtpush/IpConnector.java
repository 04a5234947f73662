/*
 * Decides what a push connection attempt needs next and drives it. tryConnect checks the channel
 * switch and the network, then hands off to token registration when a token is needed, or starts
 * an asynchronous fetch of the server address list when that list is missing, flagged or due.
 * Otherwise it builds a server URL from the stored list and index and asks MqttConnection to
 * connect. The address list, the current index and both request flags live in PushConfig, so
 * rotation through nextIpIndex survives process restarts. The in-memory flags requestingIp and
 * requestingToken hold back duplicate requests while an HTTP call is pending, and the HTTP
 * callbacks clear them.
 */
package com.renvozo.pushkit.mtpush;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.pushkit.PushHelper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpConnector {

    /**
     * One eagerly created shared instance, so every caller sees the same two in-flight flags.
     */
    private static IpConnector instance = new IpConnector();

    private IpConnector() { }

    public static IpConnector getInstance() {
        return instance;
    }

    /**
     * While true, needsIpRequest answers false whatever the stored flags say.
     */
    private boolean requestingIp = false;
    /**
     * While true, needsToken answers false. PushRegistrar sets this before its token call, so
     * tryConnect and registerToken do not start a second one.
     */
    private boolean requestingToken = false;

    /**
     * Expects a body shaped like {"data":{"push":[...]}} and keeps the non-empty entries in order,
     * so ["a","","b"] saves two entries. It persists and returns true only when at least one entry
     * survives. Malformed JSON throws to the caller.
     */
    private boolean parseIpResponse(Context context, String responseJson) throws JSONException {
        boolean success = false;
        JSONObject replyJO = new JSONObject(responseJson);
        JSONObject dataJO = replyJO.optJSONObject("data");
        if (dataJO != null) {
            JSONArray ipListJA = dataJO.optJSONArray("push");
            if (ipListJA != null && ipListJA.length() > 0) {
                ArrayList<String> ipList = new ArrayList<>();
                for (int i = 0; i < ipListJA.length(); i++) {
                    String ip = ipListJA.optString(i);
                    if (!TextUtils.isEmpty(ip)) {
                        ipList.add(ip);
                    }
                }
                if (ipList.size() > 0) {
                    PushConfig.getInstance().saveIpList(context, ipList);
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Moves to the next stored address. If that would run past the end, it wraps to 0 and sets the
     * IP-request flag, so the next tryConnect fetches a fresh list. With 3 addresses, index 1
     * becomes 2 (2+1 > 3 is false), while index 2 becomes 3, which fails the check and becomes 0.
     */
    public int nextIpIndex(Context context) {
        int nexIpIndex = PushConfig.getInstance().getCurrentIpIndex(context);
        nexIpIndex++;

        if (nexIpIndex + 1 > PushConfig.getInstance().getIpAddressList(context).size()) {
            nexIpIndex = 0;
            PushConfig.getInstance().setRequestIpAddressFlag(context, true);
        }
        PushConfig.getInstance().setCurrentIpIndex(context, nexIpIndex);
        return nexIpIndex;
    }

    /**
     * Token comes before address because the connection needs a client id and token.
     * isNeedReconnect drops any existing MQTT session before connecting again.
     */
    public void tryConnect(final Context context, boolean isNeedReconnect) {
        if (context == null) {
            return;
        }
        boolean switchIsOpen = PushConfig.getInstance().isChannelOn(context);
        if (!switchIsOpen) {
            PushHelper.getLogger().warn("IPConnector tryConnect channelSwitch = " + switchIsOpen + " connection stopped");
            return;
        }
        if (!PushHelper.isNetworkConnected(context)) {
            PushHelper.getLogger().warn("network doesn't works");
            return;
        }

        try {
            // Stops here after starting registration. A successful registration calls tryConnect
            // again.
            if (needsToken(context)) {
                PushRegistrar.registerToken(context, true);
                PushHelper.getLogger().warn("isReqToken=true, return.");
                return;
            }

            if (needsIpRequest(context)) {
                requestIpAddress(context);
                return;
            }

            String serverUrl = buildServerUrl(context);
            // Kept only in memory in PushConfig.
            PushConfig.getInstance().setServerUrl(serverUrl);
            String clientId = PushRegistrar.getClientId(context);

            // An empty client id sets the token flag, so the next attempt registers again before
            // connecting.
            if (TextUtils.isEmpty(clientId) || context == null) {
                PushHelper.getLogger().info("cid = " + clientId + " serverUrl=" + serverUrl + " tryConnect params erros");
                PushConfig.getInstance().setRequestTokenFlag(context, true);
            } else {
                if (isNeedReconnect) {
                    MqttConnection.getInstance().disconnect();
                }
                MqttConnection.getInstance().connect(context);
            }
        } catch (Exception e) {
            // Any failure in the steps above is only logged and ends this attempt.
            PushHelper.getLogger().info("ip.tryConnect errors", e);
        }
    }

    public void setRequestingIp(boolean requestingIp) {
        this.requestingIp = requestingIp;
    }

    public void setRequestingToken(boolean requestingToken) {
        this.requestingToken = requestingToken;
    }

    public boolean needsToken(Context context) {
        // The stored flag reads true when it was never written, so a fresh install asks for a
        // token first.
        return requestingToken ? false : PushConfig.getInstance().isRequestTokenFlagSet(context);
    }

    /**
     * 需要请求 ip 的情况：请求标记已设置、ip 列表为空，或已到下次请求时间
     */
    public boolean needsIpRequest(Context context) {
        // Checks in order: the explicit flag, then an empty list, then the due time. A due time of
        // 0, never scheduled, is always due. When the time has passed, the next time (24 to 47
        // hours ahead) is stored before the fetch starts, so a failed fetch is not retried by this
        // branch until then.
        boolean isNeedReqIp = false;
        if (!requestingIp) {
            if (PushConfig.getInstance().isRequestIpAddressFlagSet(context)) {
                isNeedReqIp = true;
            } else {
                if (PushConfig.getInstance().getIpAddressList(context).size() == 0) {
                    isNeedReqIp = true;
                } else {
                    long requestIpAddressTime = PushConfig.getInstance().getRequestIpAddressTime(context);
                    if (System.currentTimeMillis() >= requestIpAddressTime) {
                        PushConfig.getInstance().scheduleNextIpRequest(context);
                        isNeedReqIp = true;
                    }
                }
            }
        }
        return isNeedReqIp;
    }

    public String buildServerUrl(Context context) {
        String protocolHead = "ssl://";
        if (PushConfig.getInstance().isDebug(context)) {
            protocolHead = "tcp://";
        }

        ArrayList<String> ipAddressList = PushConfig.getInstance().getIpAddressList(context);
        int currentIpIndex = PushConfig.getInstance().getCurrentIpIndex(context);

        // The stored index can point past a shorter, newly saved list. Index 4 with a 2-entry list
        // is reset to 0 and saved.
        if (currentIpIndex >= ipAddressList.size()) {
            currentIpIndex = 0;
            PushConfig.getInstance().setCurrentIpIndex(context, currentIpIndex);
        }

        String serverUrl = protocolHead + ipAddressList.get(currentIpIndex);
        return serverUrl;
    }

    /**
     * 异步请求，并在回调中解析
     */
    public void requestIpAddress(final Context context) {
        String baseUrl = PushConfig.getInstance().getBaseUrl(context);
        // The address list endpoint is the base URL plus "push".
        String reqIpAddressUrl = baseUrl + "push";

        PushHelper.getLogger().info("requestIpAddress ... ");
        Request request = new Request.Builder().url(reqIpAddressUrl).build();
        PushHelper.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only the in-flight flag is cleared. A set request flag stays set, so a later
                // tryConnect tries again.
                PushHelper.getLogger().info("requestIpAddress errors ", e);
                IpConnector.getInstance().setRequestingIp(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The flag is cleared on any HTTP response, even one whose body fails to parse.
                PushConfig.getInstance().setRequestIpAddressFlag(context, false);

                boolean success = false;
                try {
                    String parseContent = response.body().string();
                    PushHelper.getLogger().info(" requestIpAddress ok parseContent " + parseContent);
                    success = parseIpResponse(context, parseContent);
                } catch (Exception e) {
                    PushHelper.getLogger().info("reqIPAdd", e);
                }
                // Cleared before tryConnect so that the re-entry is not blocked by this request.
                IpConnector.getInstance().setRequestingIp(false);
                if (success) {
                    // A new list always starts from its first address.
                    PushConfig.getInstance().setCurrentIpIndex(context, 0);
                    tryConnect(context, false);
                }
            }
        });
    }
}
