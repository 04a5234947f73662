/*
 * Holds everything an upload reports. App identity and keys are copied once from a ConfigProvider
 * at construction, and device attributes are filled lazily by loadDeviceInfo from the shared
 * DeviceInfo cache. PayloadBuilder reads the getters to build the metadata JSON, and DataProcessor
 * passes the keys to native code. getUploadUrl picks the target and falls back to UrlProvider when
 * no custom URL is set.
 */
package com.renvozo.library.optimus.apm;

import android.app.Application;
import android.text.TextUtils;

import com.renvozo.library.optimus.apm.util.NetworkInfo2;

public class ReportConfig {

    /**
     * Both type fields are fixed at "android" and have no setters.
     */
    private String osType = "android";
    private String sdkType = "android";
    private String advertisingId;
    private String uploadUrl;
    private String network;
    private String country;
    private String city;
    private String longitude;
    private String latitude;
    private String uid;
    private String token;
    private String channel;
    private String appKey;
    private String appSecret;
    private String publishChannel;
    private int platformId;
    private int appVersion;
    private String lastUploadTime;
    private String imei;
    private String iccid;
    private String deviceModel;
    private String resolution;
    private String carrier;
    private String osVersion;
    private String language;
    private String macAddress;
    private String timezone;
    private String deviceId;
    private String packageName;
    private Application application;
    /**
     * Consulted only by getUploadUrl when no custom URL is set.
     */
    private boolean testEnvironment;

    /**
     * The null check runs after platformId, appVersion and testEnvironment get their defaults but
     * before any provider or DeviceInfo call. provider must be non-null, because its getters are
     * called without a check.
     */
    public ReportConfig(final Application application, final ConfigProvider provider) {
        this.platformId = 0;
        this.appVersion = 0;
        this.testEnvironment = false;
        if (application == null) {
            throw new IllegalArgumentException("Application must not be null.");
        }
        // Fills DeviceInfo's static package name, which this instance then copies once.
        DeviceInfo.initPackageName(application);
        this.packageName = DeviceInfo.getPackageName();

        this.appKey = provider.getAppKey();
        this.channel = provider.getChannel();
        this.publishChannel = provider.getPublishChannel();
        this.appSecret = provider.getAppSecret();
        this.platformId = provider.getPlatformId();
        this.appVersion = provider.getAppVersion();

        this.application = application;
    }

    public String getOsType() {
        return this.osType;
    }

    public String getSdkType() {
        return this.sdkType;
    }

    public String getAdvertisingId() {
        return this.advertisingId;
    }

    /**
     * Empty and null both count as unset. For example, setUploadUrl(null) from the builder leads
     * to UrlProvider.getDefaultUrl(false), unless setTestEnvironment(true) was called.
     */
    public String getUploadUrl() {
        return TextUtils.isEmpty(this.uploadUrl) ? UrlProvider.getDefaultUrl(this.testEnvironment) : this.uploadUrl;
    }

    public void setUploadUrl(final String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setTestEnvironment(final boolean testEnvironment) {
        this.testEnvironment = testEnvironment;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    public String getPublishChannel() {
        return this.publishChannel;
    }

    public int getPlatformId() {
        return this.platformId;
    }

    public String getChannel() {
        return this.channel;
    }

    public int getAppVersion() {
        return this.appVersion;
    }

    public String getImei() {
        return this.imei;
    }

    public String getIccid() {
        return this.iccid;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public String getResolution() {
        return this.resolution;
    }

    public String getCarrier() {
        return this.carrier;
    }

    public String getNetwork() {
        return this.network;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getCountry() {
        return this.country;
    }

    public String getCity() {
        return this.city;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getUid() {
        return this.uid;
    }

    public String getToken() {
        return this.token;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getLastUploadTime() {
        return this.lastUploadTime;
    }

    /**
     * Called by PayloadBuilder before each payload. Each field is copied only while it is null, so
     * once set it keeps its value for the life of this config even if DeviceInfo or the network
     * changes. network is the one field read directly from NetworkInfo2 instead of the cache.
     */
    public void loadDeviceInfo() {
        DeviceInfo.init(this.application);
        if (this.imei == null) {
            this.imei = DeviceInfo.getImei();
        }
        if (this.iccid == null) {
            this.iccid = DeviceInfo.getIccid();
        }
        if (this.deviceModel == null) {
            this.deviceModel = DeviceInfo.getDeviceModel();
        }
        if (this.resolution == null) {
            this.resolution = DeviceInfo.getResolution();
        }
        if (this.carrier == null) {
            this.carrier = DeviceInfo.getCarrier();
        }
        if (this.network == null) {
            this.network = NetworkInfo2.getNetworkType(this.application, "");
        }
        if (this.osVersion == null) {
            this.osVersion = DeviceInfo.getOsVersion();
        }
        if (this.language == null) {
            this.language = DeviceInfo.getLanguage();
        }
        if (this.macAddress == null) {
            this.macAddress = DeviceInfo.getMacAddress();
        }
        if (this.timezone == null) {
            this.timezone = DeviceInfo.getTimezone();
        }
        if (this.deviceId == null) {
            this.deviceId = DeviceInfo.getDeviceId();
        }
        if (this.advertisingId == null) {
            this.advertisingId = DeviceInfo.getAdvertisingId();
        }
    }
}
