/*
 * Persists the push SDK's configuration and state in one preferences file through PrefsHelper, and
 * exposes it through a single shared instance whose setters can be chained. Identity values (uid,
 * gid, imei) and descriptive values (language, flavor, versions, country, notification style,
 * combine channel) are compared with what is already stored. A change raises the persistent
 * reupload flag, and an identity change also raises the re-bind-alias flag. Clearing an identity
 * keeps the old value under an "_un" key until clearUnbindCache runs. The channel mode is an int:
 * 1 pairs MT_PUSH with a second channel and 0 uses one single channel, and getPushChannels and
 * hasValidToken branch on it. Saved tokens are stored per channel as "id_token" strings, while
 * pending tokens and the reupload-pending flag live only in memory.
 */
package com.renvozo.pushkit;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each read and write fetches the context from the SDK at call time. The only state held on the
 * instance is the pending-token map and the reupload-pending flag.
 */
public class PushConfigStore {

    /**
     * Chosen once when the class loads as 25200 plus a random number of seconds below 3600, so it
     * lies between 25200 and 28799; for example, nextInt returning 1800 gives 27000.
     */
    private final static int randomOffset;

    static {
        Random random = new Random();
        //25200 = 7*3600
        randomOffset = 25200 + random.nextInt(60 * 60);
    }

    /**
     * Name of the one preferences file that every key below is read from and written to.
     */
    private static final String PREFS_INNER_CONFIG_PUSH = "InnerConfig";

    /**
     * Returned by getDefaultHost when the debug flag is off. Like the debug host, it already ends
     * with the slash that getHost and setHost otherwise append.
     */
    private static final String DEFAULT_HOST = "https://push.example/";

    private static final String DEFAULT_HOST_DEBUG = "http://prepush.example/";

    /**
     * Legacy string form of the uid. getUidLong migrates it into KEY_UID_LONG, and both getUidLong
     * and setUidLong delete it.
     */
    private static final String KEY_UID = "key_uid";

    private static final String KEY_UID_LONG = "key_uid_long";

    /**
     * Holds the previous uid after setUidLong(0) clears a non-zero one; clearUnbindCache removes
     * it.
     */
    private static final String KEY_UID_LONG_UN = "key_uid_long_un";

    private static final String KEY_GID = "key_gid";

    private static final String KEY_GID_UN = "key_gid_un";

    private static final String KEY_IMEI = "key_imei";

    private static final String KEY_IMEI_UN = "key_imei_un";

    private static final String KEY_VERSION = "key_version";

    private static final String KEY_OS_VERSION = "key_os_version";

    private static final String KEY_FLAVOR = "key_flavor";

    private static final String KEY_LANG = "key_lang";

    private static final String KEY_DEVICE_ID = "key_device_id";

    /**
     * Prefix followed by the decimal channel id, so channel 3 is stored under "key_token_info_3".
     */
    private static final String KEY_TOKEN_INFO_ = "key_token_info_";

    private static final String KEY_SINGLE_CHANNEL = "key_single_channel";

    private static final String KEY_APP_LANG = "key_app_lang";

    private static final String KEY_DEBUG = "key_debug";

    /**
     * Channel mode: 1 for combined, 0 for single, and -1 (the read default) when neither setter
     * has run yet.
     */
    private static final String KEY_COMBINE = "key_combine";

    private static final String KEY_COMBINE_CHANNEL = "key_combine_channel";

    private static final String KEY_HOST = "key_host";

    private static final String KEY_COUNTRY = "key_country";

    private static final String KEY_BIND_TOKEN_LAST_TIME = "key_bind_token_last_time";

    private static final String KEY_CHANNEL_ARRAY = "key_channel_array";

    private static final String KEY_REUPLOAD_FLAG = "key_reupload_flag";

    private static final String KEY_RE_BIND_ALIAS_FLAG = "key_re_bind_alias_flag";

    private static final String KEY_INSTALL = "key_install";

    private static final String KEY_TO_WAKE = "key_to_wake";

    private static final String KEY_BEEN_WAKE = "key_been_wake";

    private static final String KEY_TO_WAKE_SUCCESS = "key_to_wake_success";

    private static final String KEY_BEEN_WAKE_INVALID = "key_been_wake_INVALID";

    /**
     * Prefix followed by a package name, giving one timestamp key per package.
     */
    private static final String KEY_LATEST_WAKE_ = "key_latest_wake_";

    /**
     * Prefix followed by a channel id; the value 1 marks that channel.
     */
    private static final String KEY_NO_WAKE = "key_NO_wake";

    private static final String KEY_LIGHT_PUSH = "key_light_push";

    private static final String KEY_SHOW_NEW_NOTIFICATION = "key_show_new_notification";

    private static final String KEY_MONITOR = "key_monitor";

    private static final String KEY_SHOW_LOG = "key_show_log";

    private static final String KEY_USE_HTTP_SIG = "key_use_httpSig";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static PushConfigStore instance = new PushConfigStore();

    /**
     * 是否需要重新上传
     */
    private volatile boolean reuploadPending = false;

    /**
     * Tokens received but not yet saved, keyed by channel id. Only addPendingToken and
     * clearPendingTokens synchronize on the instance.
     */
    private SparseArray<TokenInfo> pendingTokens = new SparseArray<>();

    /**
     * Defaults to the NONE channel id, which callers screen out with PushChannel.isValid.
     */
    private int getSingleChannelId() {
        return PrefsHelper.getIntPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_SINGLE_CHANNEL, PushChannel.NONE.getPushChannelId());
    }

    private String getVersion() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_VERSION, "");
    }

    private String getOsVersion() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_OS_VERSION, "");
    }

    public static PushConfigStore getInstance() {
        return instance;
    }

    /**
     * Only setSingleChannel writes 0 here and only setCombineChannel writes 1, so the mode follows
     * whichever of those ran last.
     */
    private PushConfigStore setCombineType(int combineType) {
        PushHelper.getLogger().log("setCombine type=" + combineType);
        PrefsHelper.putIntPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_COMBINE, combineType);
        return this;
    }

    /**
     * Builds the active channel list from the stored mode. In combined mode MT_PUSH always comes
     * first; a valid combine channel adds a second entry, otherwise the array holds MT_PUSH alone.
     * In single mode a valid id gives a one-element array. Any other mode, such as the unset -1,
     * or single mode with an invalid id, returns null, so callers must check for null.
     */
    public static PushChannel[] getPushChannels() {
        PushChannel channel_0 = null;
        PushChannel channel_1 = null;
        PushConfigStore config = getInstance();
        PushChannel[] pushChannels = null;
        int usedWake = config.getCombine();
        // 1 = combined mode, 0 = single channel mode
        if (usedWake == 1) {
            int subChannelId = PushConfigStore.getInstance().getCombineChannel();
            if (PushChannel.isValid(subChannelId)) {
                channel_0 = PushChannel.MT_PUSH;
                channel_1 = PushChannel.getPushChannel(subChannelId);
                pushChannels = new PushChannel[]{channel_0, channel_1};
            } else {
                channel_0 = PushChannel.MT_PUSH;
                pushChannels = new PushChannel[]{channel_0};
            }

        } else if (usedWake == 0) {
            int singleChannelId = PushConfigStore.getInstance().getSingleChannelId();
            if (PushChannel.isValid(singleChannelId)) {
                channel_0 = PushChannel.getPushChannel(singleChannelId);
                pushChannels = new PushChannel[]{channel_0};
            }
        }
        return pushChannels;
    }

    /**
     * Removes the three "_un" values that setGid, setUidLong and setImei keep when an identity is
     * cleared.
     */
    public void clearUnbindCache() {
        PrefsHelper.removePref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_GID_UN);
        PrefsHelper.removePref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_UID_LONG_UN);
        PrefsHelper.removePref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_IMEI_UN);
    }

    /**
     * In combined mode both the MT_PUSH token and the combine-channel token must exist and be
     * non-empty. In single mode only the current channel's token is checked. Any other mode
     * reports false.
     */
    public boolean hasValidToken() {
        boolean hasValidToken = false;
        int mode = getCombine();
        if (mode == 1) {
            TokenInfo mainChannelToken = getTokenInfo(PushChannel.MT_PUSH);
            TokenInfo subChannelToken = getCombineTokenInfo();
            hasValidToken =
                    !(mainChannelToken == null || TextUtils.isEmpty(mainChannelToken.deviceToken)
                            || subChannelToken == null || TextUtils.isEmpty(subChannelToken.deviceToken));
        } else if (mode == 0) {
            TokenInfo curToken = getCurrentTokenInfo();
            hasValidToken = !(curToken == null || TextUtils.isEmpty(curToken.deviceToken));
        }
        return hasValidToken;
    }

    public int getShowNewNotification() {
        return PrefsHelper.getIntPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_SHOW_NEW_NOTIFICATION, 1);
    }

    /**
     * Returns null when nothing is stored, unlike getBeenWakeList, which substitutes an empty
     * list.
     */
    public List<String> getToWakeList() {
        List<String> wakeList = null;
        String tmp = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_TO_WAKE, "");
        if (!TextUtils.isEmpty(tmp)) {
            Gson gson = new Gson();
            wakeList = gson.fromJson(tmp, new TypeToken<List<String>>() {
            }.getType());
        }
        return wakeList;
    }

    /**
     * Returns null when nothing is stored; otherwise parses the value as a JSON array of strings.
     */
    public List<String> getToWakeSuccessList() {
        List<String> toWakeSuccessList = null;
        String tmp = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_TO_WAKE_SUCCESS, "");
        if (!TextUtils.isEmpty(tmp)) {
            Gson gson = new Gson();
            toWakeSuccessList = gson.fromJson(tmp, new TypeToken<List<String>>() {
            }.getType());
        }
        return toWakeSuccessList;
    }

    /**
     * Never returns null: a missing value, or JSON that parses to null, yields an empty
     * LinkedList.
     */
    public List<String> getBeenWakeList() {
        List<String> wakeList = null;
        String wakeListJson = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_BEEN_WAKE, "");
        if (!TextUtils.isEmpty(wakeListJson)) {
            Gson gson = new Gson();
            wakeList = gson.fromJson(wakeListJson, new TypeToken<List<String>>() {
            }.getType());
        }
        wakeList = wakeList == null ? new LinkedList() : wakeList;
        return wakeList;
    }

    /**
     * Follows the same rule as getBeenWakeList: an empty LinkedList replaces a missing or null
     * result.
     */
    public List<String> getBeenWakeInvalidList() {
        List<String> wakeList = null;
        String wakeListJson = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_BEEN_WAKE_INVALID, "");
        if (!TextUtils.isEmpty(wakeListJson)) {
            Gson gson = new Gson();
            wakeList = gson.fromJson(wakeListJson, new TypeToken<List<String>>() {
            }.getType());
        }
        wakeList = wakeList == null ? new LinkedList() : wakeList;
        return wakeList;
    }

    /**
     * setMonitorMap stores "" for a null or empty map, and Gson returns null for empty input, so
     * callers get null instead of an empty map.
     */
    public Map<String, String> getMonitorMap() {
        String monitorMapData = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_MONITOR, "");
        return new Gson().fromJson(monitorMapData, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * Returns null when the stored value is the "" that setInstallList writes for a null or empty
     * list.
     */
    public List<String> getInstallList() {
        String installData = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_INSTALL, "");
        return new Gson().fromJson(installData, new TypeToken<List<String>>() {
        }.getType());
    }

    public void clearLightPush() {
        PrefsHelper.removePref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_LIGHT_PUSH);
    }

    //PushInfo->payload PushChannel->channelId
    public List<Pair<PushInfo, PushChannel>> getLightPushList() {
        // Reads the JSON array that saveLightPush writes, with one object per entry holding
        // "payload" and "channelId". Entries whose payload PushApi.parsePushInfo cannot turn into
        // a PushInfo are skipped. Returns null when nothing is stored.
        String saveStr = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_LIGHT_PUSH, "");
        List<Pair<PushInfo, PushChannel>> result = null;
        if (!TextUtils.isEmpty(saveStr)) {
            try {
                // The list is created before parsing starts, so an exception partway through
                // returns the entries read so far, and a value that is not an array returns an
                // empty list.
                result = new LinkedList<>();
                JSONArray arr = new JSONArray(saveStr);
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = arr.getJSONObject(i);
                    String payload = jsonObject.optString("payload");
                    int channelId = jsonObject.optInt("channelId");
                    PushInfo pushInfo = PushApi.parsePushInfo(payload);
                    if (pushInfo != null) {
                        PushChannel channel = PushChannel.getPushChannel(channelId);
                        result.add(new Pair<>(pushInfo, channel));
                    }
                }
            } catch (Exception e) {
                PushHelper.getLogger().log("get light push cache", e);
            }
        }
        return result;
    }

    public boolean isUseHttpSig() {
        return PrefsHelper.getBooleanPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_USE_HTTP_SIG, false);
    }

    /**
     * Zero means no user. Clearing a non-zero uid stashes it under KEY_UID_LONG_UN without raising
     * flags. Any new non-zero value that differs raises both the re-bind-alias and reupload flags.
     * For example, with 100 stored, setting 0 stashes 100, while setting 200 raises both flags.
     * The new value is always written and the legacy key removed.
     */
    public PushConfigStore setUidLong(long uidLong) {
        // Calling getUidLong first migrates any legacy string uid, so the comparison below sees
        // it.
        long oldUid = getUidLong();
        if (uidLong == 0) {
            if (oldUid != 0) {
                PrefsHelper.putLongPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_UID_LONG_UN, oldUid);
            }
        } else {
            if (oldUid != uidLong) {
                setReBindAliasFlag(true);
                setReuploadFlag(true);
            }
        }
        PrefsHelper.putLongPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_UID_LONG, uidLong);
        PrefsHelper.removePref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_UID);
        return this;
    }

    public PushConfigStore setChannelArray(String array) {
        PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_CHANNEL_ARRAY, array);
        return this;
    }

    /**
     * Kept only in memory, so the value is lost when the process ends; the persistent counterpart
     * is setReuploadFlag.
     */
    public PushConfigStore setPendingReupload(boolean ifReupload) {
        reuploadPending = ifReupload;
        return this;
    }

    /**
     * Returns null when no token is pending for the channel.
     */
    public TokenInfo getPendingToken(int channelId) {
        return pendingTokens.get(channelId);
    }

    /**
     * The annotation is not enforced at runtime, so a null channel still returns null here.
     */
    public TokenInfo getTokenInfo(@NonNull PushChannel pushChannel) {
        if (pushChannel == null) {
            return null;
        }
        return loadTokenInfo(pushChannel.getPushChannelId());
    }

    public void setLatestWake(String pkg, long time) {
        PrefsHelper.putLongPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_LATEST_WAKE_ + pkg, time);
    }

    /**
     * A null or empty list is stored as "", which getInstallList then reads back as null.
     */
    public void setInstallList(List<String> list) {
        String data = "";
        if (list != null && list.size() != 0) {
            data = new Gson().toJson(list);
        }
        PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_INSTALL, data);
    }

    public void setMonitorMap(Map<String, String> map) {
        String data = "";
        if (map != null && !map.isEmpty()) {
            data = new Gson().toJson(map);
        }
        PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_MONITOR, data);
    }

    /**
     * Rejects a null token, a missing channel, an empty device token or an invalid channel id, and
     * returns false in each case. A valid token replaces any token already pending for the same
     * channel.
     */
    public synchronized boolean addPendingToken(TokenInfo tokenInfo) {
        if (tokenInfo == null || tokenInfo.pushChannel == null) {
            return false;
        }
        if (TextUtils.isEmpty(tokenInfo.deviceToken)) {
            return false;
        }
        int channel = tokenInfo.pushChannel.getPushChannelId();
        if (!PushChannel.isValid(channel)) {
            return false;
        }
        PushHelper.getLogger().log("setPendingTokenInfo " + tokenInfo.pushChannel.name());
        pendingTokens.put(channel, tokenInfo);
        return true;
    }

    public PushConfigStore setBindTokenLastTime(long bindTokenLastTime) {
        PrefsHelper.putLongPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_BIND_TOKEN_LAST_TIME, bindTokenLastTime);
        return this;
    }

    /**
     * There is no emptiness check, unlike setLang: with "en" stored, passing "" raises the
     * reupload flag and stores "". getAppLang defaults to "", so the equals call has a non-null
     * receiver.
     */
    public PushConfigStore setAppLang(String lang) {
        String appLang = getAppLang();
        if (!appLang.equals(lang)) {
            setReuploadFlag(true);
            PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_APP_LANG, lang);
        }
        return this;
    }

    public PushConfigStore setDebug(boolean ifDebug) {
        PrefsHelper.putBooleanPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_DEBUG, ifDebug);
        return this;
    }

    /**
     * An invalid channel id returns null without touching preferences.
     */
    public TokenInfo loadTokenInfo(int channelId) {
        if (!PushChannel.isValid(channelId)) return null;
        String channel = Integer.toString(channelId);
        return readTokenInfo(KEY_TOKEN_INFO_ + channel);
    }

    /**
     * Stores the value as the channel id, an underscore, and the token; channel 3 with token "abc"
     * becomes "3_abc" under "key_token_info_3". Only a null token is rejected, so an empty token
     * is saved, and hasValidToken later treats it as invalid.
     */
    public void saveTokenInfo(TokenInfo tokenInfo) {
        if (tokenInfo == null || tokenInfo.pushChannel == null || tokenInfo.deviceToken == null) {
            return;
        }
        int channelId = tokenInfo.pushChannel.getPushChannelId();
        if (PushChannel.isValid(channelId)) {
            String channel = Integer.toString(channelId);
            String key = KEY_TOKEN_INFO_ + channel;
            String value = channel + "_" + tokenInfo.deviceToken;
            PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, key, value);
        }
    }

    //PushInfo->payload PushChannel->channelId
    public void saveLightPush(List<Pair<PushInfo, PushChannel>> list) {
        // A null or empty list removes the key. A JSONException is logged and leaves the
        // previously stored value untouched.
        if (list == null || list.size() == 0) {
            clearLightPush();
        } else {
            try {
                JSONArray arr = new JSONArray();
                for (Pair<PushInfo, PushChannel> pair : list) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("payload", pair.first.payload);
                    jsonObject.put("channelId", pair.second.getPushChannelId());
                    arr.put(jsonObject);
                }
                String saveStr = arr.toString();
                PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_LIGHT_PUSH, saveStr);
            } catch (JSONException e) {
                PushHelper.getLogger().log("set light push cache", e);
            }
        }
    }

    public boolean isReuploadPending() {
        return reuploadPending;
    }

    /**
     * Switches the mode to 0 without raising the reupload flag, unlike setCombineChannel.
     */
    public PushConfigStore setSingleChannel(int singleChannelId) {
        PushHelper.getLogger().log("set single channel id=" + singleChannelId);
        PrefsHelper.putIntPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_SINGLE_CHANNEL, singleChannelId);
        PushConfigStore.getInstance().setCombineType(0);
        return this;
    }

    /**
     * Appends a trailing slash to a non-empty host, so a host without one gains it. A null or
     * empty host is stored as given, and getHost then falls back to the default host.
     */
    public PushConfigStore setHost(String host) {
        if (!TextUtils.isEmpty(host) && !host.endsWith("/")) {
            host += "/";
        }
        PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_HOST, host);
        return this;
    }

    /**
     * Persistent across restarts, and stays set until a caller passes false.
     */
    public PushConfigStore setReuploadFlag(boolean flag) {
        PrefsHelper.putBooleanPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_REUPLOAD_FLAG, flag);
        return this;
    }

    public boolean isDebug() {
        return PrefsHelper.getBooleanPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_DEBUG, false);
    }

    /**
     * Always stores the channel id, but switches to mode 1 and raises the reupload flag only when
     * the mode was not already 1. Changing the sub-channel while already combined therefore raises
     * no flag.
     */
    public PushConfigStore setCombineChannel(int combineChannelId) {
        PushHelper.getLogger().log("set combine channel id=" + combineChannelId);
        PrefsHelper.putIntPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_COMBINE_CHANNEL, combineChannelId);
        int lastUsedWake = getCombine();
        if (lastUsedWake != 1) {
            PushConfigStore.getInstance().setCombineType(1);
            PushConfigStore.getInstance().setReuploadFlag(true);
        }
        return this;
    }

    public PushConfigStore setDeviceId(String deviceId) {
        PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_DEVICE_ID, deviceId);
        return this;
    }

    public PushConfigStore setReBindAliasFlag(boolean flag) {
        PrefsHelper.putBooleanPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_RE_BIND_ALIAS_FLAG, flag);
        return this;
    }

    public synchronized void clearPendingTokens() {
        PushHelper.getLogger().log("clearPendingTokenInfo");
        pendingTokens.clear();
    }

    /**
     * Splits at the first underscore, so "3_ab_c" gives channel 3 and token "ab_c". A non-numeric
     * channel part is logged and yields null. A missing or empty value also yields null.
     */
    public TokenInfo readTokenInfo(String key) {
        String data = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, key, "");
        TokenInfo tokenInfo = null;
        if (!TextUtils.isEmpty(data)) {
            int index = data.indexOf('_');
            String channel = data.substring(0, index);
            String token = data.substring(index + 1);
            try {
                int channelId = Integer.parseInt(channel);
                tokenInfo = new TokenInfo(PushChannel.getPushChannel(channelId), token);
            } catch (Exception e) {
                PushHelper.getLogger().log("getTokenInfo parse failed ", e);
            }
        }
        return tokenInfo;
    }

    public String getChannelArray() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_CHANNEL_ARRAY, "");
    }

    public void setShowLog(boolean showLog) {
        PrefsHelper.putBooleanPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_SHOW_LOG, showLog);
    }

    /**
     * Returns true only when the value changed, in which case it also raises the reupload flag.
     * The stored default is 1.
     */
    public boolean setShowNewNotification(int showNewNotification) {
        int oldValue = getShowNewNotification();
        boolean needReUpload = false;
        if (oldValue != showNewNotification) {
            PrefsHelper.putIntPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_SHOW_NEW_NOTIFICATION, showNewNotification);
            getInstance().setReuploadFlag(true);
            needReUpload = true;
            PushHelper.getLogger().log("set show new notification : " + showNewNotification + " and reupload " + Boolean.toString(needReUpload) + ".");
        }
        return needReUpload;
    }

    /**
     * -1 means no mode has been chosen; getPushChannels then returns null and hasValidToken
     * returns false.
     */
    public int getCombine() {
        return PrefsHelper.getIntPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_COMBINE, -1);
    }

    /**
     * Uses the same pattern as setUidLong, with an empty or null gid meaning cleared. The stored
     * gid defaults to "", so oldGid.equals never runs on null.
     */
    public PushConfigStore setGid(String gid) {
        String oldGid = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_GID, "");
        if (TextUtils.isEmpty(gid)) {
            if (!TextUtils.isEmpty(oldGid)) {
                PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_GID_UN, oldGid);
            }
        } else {
            if (!oldGid.equals(gid)) {
                setReBindAliasFlag(true);
                setReuploadFlag(true);
            }
        }
        PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_GID, gid);
        return this;
    }

    /**
     * Writes 1 under the channel's own key; isNoWake treats only that value as set.
     */
    public void setNoWake(int channelId) {
        PrefsHelper.putIntPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_NO_WAKE + Integer.toString(channelId), 1);
    }

    public void setUseHttpSig(boolean useHttpSig) {
        PrefsHelper.putBooleanPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_USE_HTTP_SIG, useHttpSig);
    }

    /**
     * Uses the same stash-and-flag pattern as setGid, storing the old value under KEY_IMEI_UN when
     * the imei is cleared.
     */
    public PushConfigStore setImei(String imei) {
        String oldImei = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_IMEI, "");
        if (TextUtils.isEmpty(imei)) {
            if (!TextUtils.isEmpty(oldImei)) {
                PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_IMEI_UN, oldImei);
            }
        } else {
            if (!oldImei.equals(imei)) {
                setReBindAliasFlag(true);
                setReuploadFlag(true);
            }
        }
        PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_IMEI, imei);
        return this;
    }

    public String getAppLang() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_APP_LANG, "");
    }

    /**
     * Any stored value other than 1, including the default 0, counts as not set.
     */
    public boolean isNoWake(int channelId) {
        int noWake = PrefsHelper.getIntPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_NO_WAKE + Integer.toString(channelId), 0);
        return noWake == 1;
    }

    /**
     * An empty language is ignored. The reupload flag is raised and the value written only when it
     * differs from the stored one.
     */
    public PushConfigStore setLang(String lang) {
        String oldLang = getLang();
        if (!TextUtils.isEmpty(lang) && !oldLang.equals(lang)) {
            setReuploadFlag(true);
            PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_LANG, lang);
        }
        return this;
    }

    /**
     * The channel strategy is asked of the same push host.
     */
    public String getStrategyHost() {
        // Applies the same debug fallback and trailing-slash rule as getHost.
        return getHost();
    }

    /**
     * Chooses between the two built-in hosts by the persistent debug flag.
     */
    public String getDefaultHost() {
        if (isDebug()) {
            return DEFAULT_HOST_DEBUG;
        } else {
            return DEFAULT_HOST;
        }
    }

    /**
     * Follows the same change-only rule as setLang: empty input is ignored.
     */
    public PushConfigStore setFlavor(String flavor) {
        String oldFlavor = getFlavor();
        if (!TextUtils.isEmpty(flavor) && !oldFlavor.equals(flavor)) {
            setReuploadFlag(true);
            PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_FLAVOR, flavor);
        }
        return this;
    }

    /**
     * URLUtil.isNetworkUrl accepts only http and https URLs, so an empty or other stored value
     * falls back to the default host. A valid host without a trailing slash gains one on read.
     */
    public String getHost() {
        String host = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_HOST, "");
        if (!URLUtil.isNetworkUrl(host)) {
            host = getDefaultHost();
        } else {
            if (!host.endsWith("/")) {
                host += "/";
            }
        }
        return host;
    }

    /**
     * Follows the same change-only rule as setLang, and reads the old value through the private
     * getVersion.
     */
    public PushConfigStore setVersion(String version) {
        String oldVersion = getVersion();
        if (!TextUtils.isEmpty(version) && !oldVersion.equals(version)) {
            setReuploadFlag(true);
            PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_VERSION, version);
        }
        return this;
    }

    public String getDeviceId() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_DEVICE_ID, "");
    }

    /**
     * Follows the same change-only rule as setLang, raising the reupload flag only on a non-empty
     * new OS version.
     */
    public PushConfigStore setOsVersion(String osVersion) {
        String oldOsVersion = getOsVersion();
        if (!TextUtils.isEmpty(osVersion) && !oldOsVersion.equals(osVersion)) {
            setReuploadFlag(true);
            PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_OS_VERSION, osVersion);
        }
        return this;
    }

    /**
     * Follows the same change-only rule as setLang for the country.
     */
    public PushConfigStore setCountry(String country) {
        String oldCountry = getCountry();
        if (!TextUtils.isEmpty(country) && !oldCountry.equals(country)) {
            setReuploadFlag(true);
            PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_COUNTRY, country);
        }
        return this;
    }

    /**
     * Reads the single-channel id whatever the current mode, so the result can be non-null while
     * combined mode is active.
     */
    public TokenInfo getCurrentTokenInfo() {
        int channelId = getSingleChannelId();
        if (PushChannel.isValid(channelId)) {
            return loadTokenInfo(channelId);
        }
        return null;
    }

    /**
     * Defaults to the NONE channel id, which PushChannel.isValid rejects.
     */
    public int getCombineChannel() {
        return PrefsHelper.getIntPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_COMBINE_CHANNEL, PushChannel.NONE.getPushChannelId());
    }

    /**
     * Stored as given; getToWakeList expects a JSON array of strings.
     */
    public void setToWakeList(@NonNull String value) {
        PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_TO_WAKE, value);
    }

    /**
     * Reads the token of the combine sub-channel, or returns null when that id is invalid.
     */
    public TokenInfo getCombineTokenInfo() {
        int channelId = getCombineChannel();
        if (PushChannel.isValid(channelId)) {
            return loadTokenInfo(channelId);
        }
        return null;
    }

    public void setToWakeSuccessList(@NonNull String value) {
        PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_TO_WAKE_SUCCESS, value);
    }

    public void setBeenWakeList(@NonNull String value) {
        PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_BEEN_WAKE, value);
    }

    /**
     * Persistent flag raised by the identity and descriptive setters; isReuploadPending is the
     * in-memory flag.
     */
    public boolean isReuploadFlag() {
        return PrefsHelper.getBooleanPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_REUPLOAD_FLAG, false);
    }

    public void setBeenWakeInvalidList(@NonNull String value) {
        PrefsHelper.putStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_BEEN_WAKE_INVALID, value);
    }

    public boolean isReBindAliasFlag() {
        return PrefsHelper.getBooleanPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_RE_BIND_ALIAS_FLAG, false);
    }

    /**
     * Returns 0 for a package that has never been recorded.
     */
    public long getLatestWake(String pkgName) {
        return PrefsHelper.getLongPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_LATEST_WAKE_ + pkgName, 0);
    }

    public String getGid() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_GID, "");
    }

    /**
     * Empty when nothing was stashed or after clearUnbindCache.
     */
    public String getGidUn() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_GID_UN, "");
    }

    public String getImei() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_IMEI, "");
    }

    public String getImeiUn() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_IMEI_UN, "");
    }

    /**
     * Falls back to migrating the legacy string key when the long key is 0. A stored "42" is
     * written as 42 under the long key and returned. A non-numeric string returns 0. A legacy "0"
     * returns 0 without writing anything.
     */
    public long getUidLong() {
        long uidLong = PrefsHelper.getLongPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_UID_LONG, 0);
        if (uidLong == 0) {
            String uid = PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_UID, "");
            if (!TextUtils.isEmpty(uid)) {
                try {
                    uidLong = Long.parseLong(uid);
                    if (uidLong != 0) {
                        PrefsHelper.putLongPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_UID_LONG, uidLong);
                    }
                } catch (Exception ex) {
                    // a non-numeric legacy uid leaves the result at 0
                } finally {
                    // The legacy key is removed even when parsing fails, so a bad value is dropped
                    // once instead of being reparsed on every call.
                    PrefsHelper.removePref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_UID);
                }
            }
        } else {
            // When a long uid already exists, any leftover legacy key is discarded without being
            // read.
            PrefsHelper.removePref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_UID);
        }
        return uidLong;
    }

    public long getUidLongUn() {
        return PrefsHelper.getLongPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_UID_LONG_UN, 0);
    }

    public String getLang() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_LANG, "");
    }

    public String getFlavor() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_FLAVOR, "");
    }

    public String getCountry() {
        return PrefsHelper.getStringPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_COUNTRY, "");
    }

    /**
     * Returns 0 when no bind time has been recorded.
     */
    public long getBindTokenLastTime() {
        return PrefsHelper.getLongPref(MeituPush.getContext(), PREFS_INNER_CONFIG_PUSH, KEY_BIND_TOKEN_LAST_TIME, 0);
    }
}
