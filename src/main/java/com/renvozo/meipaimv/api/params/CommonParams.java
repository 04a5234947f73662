/*
 * Holds the device and app values sent with API requests; most are fetched lazily on first read
 * and cached in a field. A value counts as missing while it is null or empty (versionCode while it
 * is 0), so a source that yields nothing is asked again on the next read. initDeviceInfo refreshes
 * the device identifiers unconditionally.
 */
package com.renvozo.meipaimv.api.params;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.statistics.AnalyticsManager;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.secret.MtSecret;

public class CommonParams {
    private String language = "";
    private int versionCode = 0;
    private String channel = "";
    private String originChannel = "";
    private String deviceId;
    private String imei;
    private String iccid;
    private String androidId;
    private String model = "";
    private String os = "";
    private int locale = 1;
    private String clientId;
    private String mac;
    private String statGid;

    /**
     * Package-private; CommonParamsManager builds the one shared instance.
     */
    CommonParams() {
    }

    public int getLocale() {
        // Returns 1 on every call, whatever the field held before.
        locale = 1;
        return locale;
    }

    public String getIccid(@NonNull Context context) {
        if (TextUtils.isEmpty(iccid)) {
            iccid = SystemInfo.getSimSerial(context);
        }
        return iccid;
    }

    public int getVersionCode() {
        // Zero is the not-yet-loaded marker, so a version lookup that returns 0 is retried on each
        // call.
        if (versionCode == 0) {
            versionCode = AppUtils.getVersionCode();
        }
        return versionCode;
    }

    public String getAndroidId(@NonNull Context context) {
        if (TextUtils.isEmpty(androidId)) {
            androidId = SystemInfo.getAndroidId(context);
        }
        return androidId;
    }

    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            // The configured API channel wins, and the app's own channel is used only when that
            // one is empty. Example: an empty API channel and an app channel x cache x.
            channel = ApplicationConfigure.getApiChannel();
            if (TextUtils.isEmpty(channel)) {
                channel = AppUtils.getChannel();
            }
        }
        return channel;
    }

    public void initDeviceInfo(@NonNull Context context) {
        // Unlike the getters, this overwrites the cached deviceId, imei and iccid even when they
        // are already set.
        deviceId = DensityUtils.getDeviceId();
        imei = DensityUtils.getImei();
        iccid = SystemInfo.getSimSerial(context);
    }

    public String getOriginChannel() {
        if (TextUtils.isEmpty(originChannel)) {
            originChannel = AppUtils.loadOriginChannel();
        }
        return originChannel;
    }

    public String getLanguage() {
        if (TextUtils.isEmpty(language)) {
            language = SystemInfo.getLanguage();
        }
        return language;
    }

    public String getModel() {
        if (TextUtils.isEmpty(model)) {
            model = DensityUtils.getModel();
        }
        return model;
    }

    public String getOs() {
        if (TextUtils.isEmpty(os)) {
            os = DensityUtils.getOs();
        }
        return os;
    }

    public String getClientId() {
        if (TextUtils.isEmpty(clientId)) {
            // The encoded result of this fixed input is cached, so the encoding runs once unless
            // it returns empty.
            clientId = MtSecret.ToolMtEncode("10100110100001001100000100010111011110000110001101010100000011000100100011011010001000110000011011111000111001000001001011011111",
                    false);
        }
        return clientId;
    }

    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DensityUtils.getDeviceId();
        }
        return deviceId;
    }

    public String getImei() {
        if (TextUtils.isEmpty(imei)) {
            imei = DensityUtils.getImei();
        }
        return imei;
    }

    public String getMac() {
        if (TextUtils.isEmpty(mac)) {
            mac = DensityUtils.getMac();
        }
        return mac;
    }

    public String getStatGid() {
        if (TextUtils.isEmpty(statGid)) {
            statGid = AnalyticsManager.getDeviceId();
        }
        return statGid;
    }
}
