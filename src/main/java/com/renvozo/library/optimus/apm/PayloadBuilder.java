/*
 * Builds the JSON metadata object that DataProcessor sends with each upload.
 */
package com.renvozo.library.optimus.apm;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {
    /**
     * loadDeviceInfo runs first so the device fields are filled before they are read. Fields that
     * are still null are left out, because JSONObject.put with a null value removes the key.
     */
    static String buildLogPayload(final ReportConfig config, final String logType) {
        JSONObject jsonObject = new JSONObject();
        config.loadDeviceInfo();
        try {
            jsonObject.put("logType", logType);
            jsonObject.put("appKey", config.getAppKey());
            jsonObject.put("appVersion", config.getAppVersion());
            jsonObject.put("sdkType", config.getSdkType());
            // sdkVersion is a fixed string and is not read from the config.
            jsonObject.put("sdkVersion", "1.0.0.0");
            jsonObject.put("imei", config.getImei());
            jsonObject.put("iccid", config.getIccid());
            jsonObject.put("deviceModel", config.getDeviceModel());
            jsonObject.put("resolution", config.getResolution());
            jsonObject.put("channel", config.getChannel());
            jsonObject.put("carrier", config.getCarrier());
            jsonObject.put("network", config.getNetwork());
            jsonObject.put("osType", config.getOsType());
            jsonObject.put("osVersion", config.getOsVersion());
            jsonObject.put("language", config.getLanguage());
            jsonObject.put("country", config.getCountry());
            jsonObject.put("city", config.getCity());
            jsonObject.put("macAddr", config.getMacAddress());
            jsonObject.put("uid", config.getUid());
            jsonObject.put("token", config.getToken());
            jsonObject.put("deviceId", config.getDeviceId());
            jsonObject.put("timezone", config.getTimezone());
            jsonObject.put("longitude", config.getLongitude());
            jsonObject.put("latitude", config.getLatitude());
            jsonObject.put("packageName", config.getPackageName());
            jsonObject.put("lastUploadTime", config.getLastUploadTime());
            jsonObject.put("advertisingId", config.getAdvertisingId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
