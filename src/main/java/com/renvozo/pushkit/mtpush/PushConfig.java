/*
 * Persists push settings in the "mt_push.config" preference file through PrefsHelper, and keeps
 * two values in memory: the last server URL and a cached copy of the server address list. The
 * address list is stored as one comma-joined string and split back into the cache on the first
 * read after the cache is empty. Most setters return this so calls can be chained. Defaults
 * matter: the token-request flag reads true when never written, while the channel switch, debug
 * and IP-request flags read false, and the IP index and next IP request time read 0.
 */
package com.renvozo.pushkit.mtpush;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.pushkit.PrefsHelper;
import com.renvozo.pushkit.PushHelper;

import java.util.ArrayList;
import java.util.Random;

/**
 * MTPush 的配置，保存在 mt_push.config 中
 */
public class PushConfig {

    private static PushConfig instance = new PushConfig();

    public static PushConfig getInstance() {
        return instance;
    }

    /**
     * Held in memory only and lost when the process restarts.
     */
    private String serverUrl;
    /**
     * An empty cache means the next getIpAddressList reloads it from preferences.
     */
    private ArrayList<String> ipAddressList = new ArrayList<>();

    /**
     * No range check here. buildServerUrl resets an index past the end of the list.
     */
    public PushConfig setCurrentIpIndex(Context context, int currentIpIndex) {
        PrefsHelper.putIntPref(context, "mt_push.config", "key_cur_ip_address_index_", currentIpIndex);
        return this;
    }

    /**
     * A null or empty list is ignored. The cache takes the caller's list object itself, while the
     * stored string trims each entry, so [" a","b"] is cached as given but saved as "a,b".
     * deleteCharAt removes the trailing comma, which is safe because the list is non-empty.
     */
    public PushConfig saveIpList(Context context, ArrayList<String> ipList) {
        if (ipList != null && ipList.size() != 0) {
            ipAddressList = ipList;

            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < ipList.size(); i++) {
                stringBuffer.append(ipList.get(i).trim() + ",");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            PrefsHelper.putStringPref(context, "mt_push.config", "key_ip_address_list", "" + stringBuffer.toString());
        }
        return this;
    }

    public PushConfig setDebug(@NonNull Context context, boolean isDebug) {
        PrefsHelper.putBooleanPref(context, "mt_push.config", "key_debug", isDebug);
        return this;
    }

    public PushConfig setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public String getBaseUrl(Context context) {
        // The debug setting selects the test host for all HTTP calls.
        return isDebug(context) ? "http://test.push-service.example/" : "https://push-service.example/";
    }

    public void saveClientId(Context context, String clientId) {
        PrefsHelper.putStringPref(context, "mt_push.config", "key_client_id_", clientId);
    }

    /**
     * 开关，控制长链接的建立
     */
    public PushConfig setChannelSwitch(Context context, boolean isPushOn) {
        PrefsHelper.putBooleanPref(context, "mt_push.config", "key_channel_switch_", isPushOn);
        return this;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void saveToken(Context context, String token) {
        PrefsHelper.putStringPref(context, "mt_push.config", "key_token_", token);
    }

    public boolean isDebug(Context context) {
        return PrefsHelper.getBooleanPref(context, "mt_push.config", "key_debug", false);
    }

    public PushConfig setRequestTokenFlag(Context context, boolean isReqToken) {
        PrefsHelper.putBooleanPref(context, "mt_push.config", "key_request_token_flag_", isReqToken);
        return this;
    }

    /**
     * Returns the live cached list, not a copy, so changes by callers alter the cache. It reloads
     * only when the cache is empty. String.split drops trailing empty pieces, so "a,b," yields [a,
     * b].
     */
    public ArrayList<String> getIpAddressList(Context context) {
        if (ipAddressList == null) {
            ipAddressList = new ArrayList<>();
        }

        try {
            if (ipAddressList.size() == 0) {
                String savedIpListString = PrefsHelper.getStringPref(context, "mt_push.config", "key_ip_address_list", "");
                if (!TextUtils.isEmpty(savedIpListString)) {
                    String[] split = savedIpListString.split(",");
                    for (int i = 0; i < split.length; i++) {
                        ipAddressList.add(split[i]);
                    }
                }
            }
        } catch (Exception e) {
            PushHelper.getLogger().error(e);
        }

        return ipAddressList;
    }

    public int getCurrentIpIndex(Context context) {
        return PrefsHelper.getIntPref(context, "mt_push.config", "key_cur_ip_address_index_", 0);
    }

    public PushConfig setRequestIpAddressFlag(Context context, boolean isReqAddress) {
        PrefsHelper.putBooleanPref(context, "mt_push.config", "key_request_ip_address_flag_", isReqAddress);
        return this;
    }

    public String getClientId(Context context) {
        return PrefsHelper.getStringPref(context, "mt_push.config", "key_client_id_", "");
    }

    public String getToken(Context context) {
        return PrefsHelper.getStringPref(context, "mt_push.config", "key_token_", "");
    }

    public boolean isChannelOn(Context context) {
        return PrefsHelper.getBooleanPref(context, "mt_push.config", "key_channel_switch_", false);
    }

    public long getRequestIpAddressTime(Context context) {
        return PrefsHelper.getLongPref(context, "mt_push.config", "key_request_ip_address_time_", 0L);
    }

    public PushConfig scheduleNextIpRequest(Context context) {
        // nextInt(24) yields 0 to 23, so the delay is 24 to 47 hours. For example, 5 gives 29 h =
        // 104,400,000 ms. The largest product, 169,200,000, still fits in an int.
        long nextTime = System.currentTimeMillis() + ((new Random().nextInt(24)) + 24) * 60 * 60 * 1000;
        PushHelper.getLogger().info("requestIpAddress next time --" + nextTime);
        PrefsHelper.putLongPref(context, "mt_push.config", "key_request_ip_address_time_", nextTime);
        return this;
    }

    public boolean isRequestTokenFlagSet(Context context) {
        // Defaults to true, so a fresh install requests a token before it connects.
        return PrefsHelper.getBooleanPref(context, "mt_push.config", "key_request_token_flag_", true);
    }

    public boolean isRequestIpAddressFlagSet(Context context) {
        return PrefsHelper.getBooleanPref(context, "mt_push.config", "key_request_ip_address_flag_", false);
    }
}
