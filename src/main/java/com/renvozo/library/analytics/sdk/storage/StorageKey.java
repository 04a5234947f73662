/*
 * Typed descriptors for the values that StorageManager holds. Each one pairs a JSON key string
 * with a default, a value class and a persistent flag. The constructor is private, so only these
 * constants exist. StorageManager reads the package-private fields directly to pick the typed
 * accessor and to decide whether a put is mirrored into shared storage.
 */
package com.renvozo.library.analytics.sdk.storage;

/**
 * 存储配置项。
 */
public class StorageKey<Type> {

    /**
     * Persistent keys such as this one are written to both main and shared storage on put.
     */
    public static final StorageKey<String> GID = new StorageKey<String>("GID", true, null, String.class);

    /**
     * Records which shared-file PREFS_VERSION the main storage last merged. StorageManager
     * compares it at startup, and OverlayListener updates it.
     */
    public static final StorageKey<Long> PREFS_VERSION_SHARED = new StorageKey<Long>("PREFS_V_SHARED", false,
                                                                                    0L,
                                                                                    Long.class);

    // ID 信息。
    public static final StorageKey<String> IMEI = new StorageKey<String>("D_IMEI", true, null, String.class);

    public static final StorageKey<String> ICC_ID = new StorageKey<String>("D_ICC_ID", true, null, String.class);

    public static final StorageKey<String> MAC = new StorageKey<String>("D_MAC", true, null, String.class);

    public static final StorageKey<String> ANDROID_ID = new StorageKey<String>("D_ANDROID_ID", true,
                                                                               null, String.class);

    /**
     * Non-persistent, so it is stored only in the main prefs file.
     */
    public static final StorageKey<String> SWITCHER = new StorageKey<String>("SWITCHER", false, null, String.class);

    public static final StorageKey<Long> LAST_TIME_GET_APPS = new StorageKey<Long>("LAST_TIME_GET_APPS", false,
                                                                                   0L,
                                                                                   Long.class);

    public static final StorageKey<Long> LAST_TIME_LAUNCH_STARTED =
            new StorageKey<Long>("LAST_TIME_LAUNCH_STARTED", false, 0L, Long.class);

    // 记录下云控制。
    public static final StorageKey<String> CLOUD_CONTROL = new StorageKey<String>("CLOUD_CONTROL", false, "",
                                                                                  String.class);

    // 旧版本的 ID 信息。
    public static final StorageKey<String> OLD_IMEI = new StorageKey<String>("O_IMEI", false, null, String.class);

    public static final StorageKey<String> OLD_ICC_ID = new StorageKey<String>("O_ICC_ID", false, null,
                                                                               String.class);

    public static final StorageKey<String> OLD_MAC = new StorageKey<String>("O_MAC", false, null, String.class);

    public static final StorageKey<String> OLD_ANDROID_ID = new StorageKey<String>("O_ANDROID_ID", false, null,
                                                                                   String.class);

    public static final StorageKey<String> OLD_ADS = new StorageKey<String>("O_ADS", false, null, String.class);

    public static final StorageKey<Boolean> IS_MIGRATED_BEFORE_3 =
            new StorageKey<Boolean>("IS_MIGRATED_BEFORE_3", false, false, Boolean.class);

    /**
     * The JSON key used in the storage file, which differs from the constant's name: IMEI, for
     * example, is stored under D_IMEI.
     */
    String key;
    /**
     * When true, StorageManager.put also writes the value to shared storage.
     */
    boolean persistent;
    Type defaultValue;
    /**
     * Must be String, Integer, Long or Boolean; any other class makes StorageManager's get and put
     * throw IllegalArgumentException.
     */
    Class<Type> valueType;

    private StorageKey(String key, boolean persistent, Type defaultValue, Class<Type> valuetype) {
        this.key = key;
        this.persistent = persistent;
        this.defaultValue = defaultValue;
        this.valueType = valuetype;
    }

}
