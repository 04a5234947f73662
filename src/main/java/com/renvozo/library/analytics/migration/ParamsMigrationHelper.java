/*
 * Migrates device parameters and the last upload time from an older storage layout into
 * StorageManager, once per install. migrate checks the IS_MIGRATED_BEFORE_3 flag first and then a
 * legacy "IsMigrated" preference. If neither is set, it reads static.data from the external root
 * and copies four identifier strings, then takes the last upload time from the old shared
 * preferences or else from the per-appKey data file. It then marks first launch false when old
 * preferences exist and sets the flag. Both data files are read whole, passed through xorTransform
 * and parsed as JSON by readJsonFile.
 */
package com.renvozo.library.analytics.migration;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.content.ContentConfig;
import com.renvozo.library.analytics.sdk.deviceinfo.DeviceParams;
import com.renvozo.library.analytics.sdk.deviceinfo.IoUtil;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.storage.StorageKey;
import com.renvozo.library.analytics.sdk.storage.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;

/**
 * Holds only static methods and is package-private, so only code in this package can call migrate.
 */
final class ParamsMigrationHelper {

    /**
     * 读取static.data中的参数
     *
     * @return 返回static.data中的参数
     */
    @Nullable
    private static DeviceParams.Snapshot loadStaticParams() {
        // Stays null when the external root is empty, the file is absent, or reading, decoding or
        // parsing fails; migrate checks for null before copying.
        DeviceParams.Snapshot params = null;
        String root = ContentConfig.StoragePaths.externalRootPath;
        if (!TextUtils.isEmpty(root)) {
            File file = new File(root, ".analytics/static.data");
            if (file.exists()) {
                // 读取json文件
                JSONObject json = readJsonFile(file);
                if (json != null) {
                    // 解析json
                    params = DeviceParams.parse(json);
                }
            }
        }
        return params;
    }

    @Nullable
    private static DeviceParams.Snapshot loadParamsFile(String appKey) {
        DeviceParams.Snapshot params = null;
        String root = ContentConfig.StoragePaths.externalRootPath;
        if (!TextUtils.isEmpty(root)) {
            // The file name is built from the app key, so each app key reads its own old data file
            // under the same hidden directory.
            File file = new File(root, ".analytics/" + appKey + ".data");
            if (file.exists()) {
                // 读取json文件
                JSONObject json = readJsonFile(file);
                if (json != null) {
                    // 解析json
                    params = DeviceParams.parse(json);
                }
            }
        }
        return params;
    }

    private static JSONObject readJsonFile(File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // available() is taken as the whole file length and a single read fills the buffer; an
            // empty file yields null rather than an empty object.
            int availableLen = fileInputStream.available();
            if (availableLen > 0) {
                byte[] data = new byte[availableLen];
                if (fileInputStream.read(data) != -1) {
                    // 读取内容后解码
                    data = xorTransform(data);
                    if (data != null) {
                        String value = new String(data, "UTF-8");
                        return new JSONObject(value);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON or I/O errors, is printed and turned into a
            // null result.
            e.printStackTrace();
        } finally {
            // Also runs after the return inside the try, so the stream is closed on every path.
            IoUtil.closeQuietly(fileInputStream);
        }
        return null;
    }

    static void migrate(AnalyticsContext context) {
        // 迁移老的数据存储
        StorageManager storage = context.getStorageManager();
        // 只迁移一次
        if (!storage.get(StorageKey.IS_MIGRATED_BEFORE_3)) {
            // 老的参数存储
            SharedPreferences prefs = storage.getPreferences();
            // True means an earlier layout already migrated these preferences, so only the new
            // flag is recorded and nothing is copied.
            if (prefs.getBoolean("IsMigrated", false)) {
                storage.put(StorageKey.IS_MIGRATED_BEFORE_3, true);
            } else {
                Logger.debug("ParamsMigrationHelper", "Migrated SP Start");
                // 迁移sharedPreferences
                SharedPreferences.Editor editor = prefs.edit();
                // 例如：static.data
                DeviceParams.Snapshot params = loadStaticParams();
                // 参数迁移
                if (params != null) {
                    // Skipped when static.data is missing or unreadable, leaving the OLD_* keys
                    // unset.
                    migrateParams(params, storage);
                }
                // 老的数据存储
                SharedPreferences oldPrefs = ContentConfig.StoragePaths.getExistingSharedPrefs(context.getAppContext(),
                        context.getAppKey());
                // 迁移lastUploadTime
                migrateLastUploadTime(oldPrefs, loadParamsFile(context.getAppKey()), storage);
                // ApkFirstLaunch is written false only when old preferences are found; apply saves
                // them asynchronously.
                if (oldPrefs != null) {
                    editor.putBoolean("ApkFirstLaunch", false).apply();
                    Logger.debug("ParamsMigrationHelper", "Migrated SP STORE_LAUNCH_APK_FIRST is False[OldSP is Exists]");
                }
                // Written last, so if any step above throws, the flag stays false and migration
                // runs again on the next call.
                storage.put(StorageKey.IS_MIGRATED_BEFORE_3, true);
            }

        }
    }

    /**
     * 参数迁移
     */
    private static void migrateParams(DeviceParams.Snapshot params, StorageManager storage) {
        // Each key is stored even when its value is missing, in which case null is passed to
        // storage.put.
        if (params != null) {
            String imei = params.getString("static_imei", null);
            storage.put(StorageKey.OLD_IMEI, imei);

            String iccid = params.getString("static_iccid", null);
            storage.put(StorageKey.OLD_ICC_ID, iccid);

            String androidId = params.getString("static_android_id", null);
            storage.put(StorageKey.OLD_ANDROID_ID, androidId);

            String ads = params.getString("static_advertising_id", null);
            storage.put(StorageKey.OLD_ADS, ads);

            Logger.debugFormat("ParamsMigrationHelper", "Migrated Params imei[%s] iccid[%s] androidId[%s] ads[%s]", imei, iccid, androidId, ads);
        }
    }

    private static void migrateLastUploadTime(@Nullable SharedPreferences oldPrefs,
                                              @Nullable DeviceParams.Snapshot oldParams,
                                              StorageManager storage) {
        // -1 marks "absent" in both sources; old preferences win, and the per-appKey file is read
        // only when they lack the value. Example: preferences empty and file holds 1500 gives
        // 1500; preferences 1200 and file 1500 gives 1200.
        long lastUploadTimeWithOldSP = oldPrefs != null ? oldPrefs.getLong("last_upload_data_time", -1L) : -1L;
        if (lastUploadTimeWithOldSP == -1L) {
            if (oldParams != null) {
                lastUploadTimeWithOldSP = oldParams.getLong("last_upload_data_time", -1L);
                if (lastUploadTimeWithOldSP != -1) {
                    Logger.debugFormat("ParamsMigrationHelper", "Migrated SP lastUploadTimeWithOldSD[%s]", lastUploadTimeWithOldSP);
                }
            }
        } else {
            Logger.debugFormat("ParamsMigrationHelper", "Migrated SP lastUploadTimeWithOldSP[%s]", lastUploadTimeWithOldSP);
        }
        // When neither source has a value, nothing is written.
        if (lastUploadTimeWithOldSP != -1L) {
            storage.put(StorageKey.LAST_TIME_LAUNCH_STARTED, lastUploadTimeWithOldSP);
        }
    }

    // 解码
    static byte[] xorTransform(byte[] data) {
        // Works in place and returns the same array. Each full 4-byte group is read as an int and
        // XORed with a fixed mask, and a 1–3 byte tail is XORed with shorter masks. XOR is its own
        // inverse, so applying the routine twice restores the input. Example: 10 bytes give two
        // groups (bytes 0–7) and a 2-byte tail at 8–9.
        int cryptLen = 4;
        int len = data.length;
        int totalGroups = len / cryptLen;
        int residue = len % cryptLen;

        byte[] group4 = new byte[4];
        ByteBuffer group4Buffer = ByteBuffer.wrap(group4);
        // Byte order decides which mask byte meets which data byte; changing it would no longer
        // read files written with this order.
        group4Buffer.order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < totalGroups; i++) {
            int groupNumber = i;
            // zero mark
            group4Buffer.mark();
            group4Buffer.put(data, groupNumber * cryptLen, cryptLen);
            // zero recover
            group4Buffer.reset();

            int source = group4Buffer.getInt();
            source = source ^ 0x3ab9347c;

            group4Buffer.reset();
            group4Buffer.putInt(source);

            System.arraycopy(group4Buffer.array(), 0, data, groupNumber * cryptLen, cryptLen);
            // clear resets the position and discards the mark for the next group.
            group4Buffer.clear();
        }
        if (residue > 0) {
            int starPos = totalGroups * cryptLen;
            // must clear when once used.
            group4Buffer.clear();

            // zero mark
            group4Buffer.mark();
            group4Buffer.put(data, starPos, residue);
            // zero recover
            group4Buffer.reset();

            // A 3-byte tail is masked as a short followed by a single byte, both read and written
            // through the same little-endian buffer.
            if (1 == residue) {
                byte source = group4Buffer.get();
                source = (byte) (source ^ 0x3a);
                // zero recover
                group4Buffer.reset();
                group4Buffer.put(source);
            } else if (2 == residue) {
                short source = group4Buffer.getShort();
                source = (short) (source ^ 0x3ab9);
                // zero recover
                group4Buffer.reset();
                group4Buffer.putShort(source);
            } else if (3 == residue) {
                short source1 = group4Buffer.getShort();
                byte source2 = group4Buffer.get();

                // zero recover
                group4Buffer.reset();
                source1 = (short) (source1 ^ 0x3ab9);
                group4Buffer.putShort(source1);

                source2 = (byte) (source2 ^ 0x3a);
                group4Buffer.put(source2);
            }

            // Only the tail bytes are copied back; the unused buffer bytes are ignored.
            System.arraycopy(group4Buffer.array(), 0, data, starPos, residue);
            // must clear when once used.
            group4Buffer.clear();
        }
        return data;
    }
}
