/*
 * Collects device facts for analytics and returns them as display-ready strings. The facts are
 * grouped into static helper classes nested in one interface: screen size, memory and storage,
 * network state and identifiers, battery state, device identity and CPU details. Most helpers
 * first ask RefreshGuard.hasPermission for a permission, then read a system service, a Build field
 * or a /proc or /sys file. When the permission, service or data is absent, they fall back to a
 * fixed placeholder or to the caller's defaultValue. The only shared state is in BatteryInfo: its
 * getters all use one cached battery intent, which is fetched again once it is more than ten
 * seconds old. Every method is static, and no call order is required.
 */
package com.renvozo.library.analytics.sdk.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.permission.RefreshGuard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Serves only as a namespace and declares no methods. Classes nested in an interface are
 * implicitly public and static, so callers write DeviceInfo.BatteryInfo.getVoltage(context)
 * without implementing anything.
 */
public interface DeviceInfo {

    final class ScreenInfo {

        /**
         * Returns the default display's size with height first and width second, in pixels. For
         * example, a portrait screen 1080 wide and 1920 tall gives "1920x1080". A null context, a
         * missing window service or a missing display each return "0x0" instead of throwing.
         */
        @NonNull
        public static String getResolution(Context context) {
            if (context == null) {
                return "0x0";
            }
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return "0x0";
            }
            Display display = windowManager.getDefaultDisplay();
            if (display == null) {
                return "0x0";
            }
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            return dm.heightPixels + "x" + dm.widthPixels;
        }
    }

    /**
     * Every method here starts from a two-slot array of unknown-size placeholders and overwrites a
     * slot only when data is read, so callers always receive a length-2 array.
     */
    final class StorageInfo {
        /**
         * 获取内存信息（读取/proc/meminfo前两行）
         *
         * @return [总内存, 空闲内存]
         */
        public static String[] getMemInfo(Context context) {
            String[] mem = {"未知大小", "未知大小"};
            BufferedReader bufferedReader = null;
            try {
                // The read is gated on WRITE_EXTERNAL_STORAGE as reported by RefreshGuard; if it
                // is not granted, both slots keep the placeholder.
                if (!RefreshGuard.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return mem;
                }
                File file = new File("/proc/meminfo");
                if (!file.exists()) {
                    return mem;
                }
                FileInputStream inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                String memTotal = bufferedReader.readLine();
                if (memTotal != null) {
                    // A split with limit 2 keeps everything after the first colon and the
                    // whitespace after it. A line such as "MemTotal:   3891948 kB" therefore
                    // yields "3891948 kB", with the unit included.
                    mem[0] = memTotal.split(":\\s+", 2)[1];
                }
                // The second line is taken as free memory, so the result depends on the kernel
                // listing MemFree directly after MemTotal.
                String memFree = bufferedReader.readLine();
                if (memFree != null) {
                    mem[1] = memFree.split(":\\s+", 2)[1];
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the reader also closes the wrapped stream and file. The reader is still
                // null when the method returned before opening the file, and the finally block
                // runs for those early returns too.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return mem;
        }

        /**
         * 获取ROM信息
         *
         * @return [总空间, 可用空间]，单位kb
         */
        public static String[] getInternalStorage(Context context) {
            String[] sdCardSize = {"未知大小", "未知大小"};

            // Both storage permissions must be reported; if either one is missing, the
            // placeholders come back unchanged.
            if (!RefreshGuard.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || !RefreshGuard.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return sdCardSize;
            }

            try {
                // Measures the data partition, which is internal storage, not the SD card.
                File path = Environment.getDataDirectory();
                StatFs statFs = new StatFs(path.getAbsolutePath());
                // The block size and counts are held in long so the products below cannot overflow
                // int. For example, 4096-byte blocks times 6,000,000 blocks is 24,576,000,000
                // bytes, far beyond int range, and dividing by 1024 gives 24,000,000 KB.
                long blockSize = statFs.getBlockSize();
                long blockCount = statFs.getBlockCount();
                // Available blocks are those usable by ordinary apps, so the free figure can be
                // lower than total minus used.
                long availableBlocks = statFs.getAvailableBlocks();

                // Both figures end up in KB and are turned into strings by concatenating with the
                // empty string.
                sdCardSize[0] = "" + blockCount * blockSize / 1024;
                sdCardSize[1] = "" + availableBlocks * blockSize / 1024;
            } catch (IllegalArgumentException e) {
                // If StatFs cannot stat the path, the error is logged and both placeholders stay
                // in place.
                e.printStackTrace();
            }

            return sdCardSize;
        }

        /**
         * 获取外置SD卡信息
         *
         * @return [总空间, 可用空间]，单位kb
         */
        public static String[] getExternalStorage(Context context) {
            String[] sdCardSize = {"未知大小", "未知大小"};
            if (!RefreshGuard.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || !RefreshGuard.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return sdCardSize;
            }
            // Only the MEDIA_MOUNTED state counts. Read-only or any other state goes to the
            // no-SD-card branch.
            boolean fileExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (fileExists) {
                try {
                    // Measures the primary external storage directory, using the same KB
                    // arithmetic as getInternalStorage.
                    File path = Environment.getExternalStorageDirectory();
                    StatFs statFs = new StatFs(path.getAbsolutePath());
                    long blockSize = statFs.getBlockSize();
                    long blockCount = statFs.getBlockCount();
                    long availableBlocks = statFs.getAvailableBlocks();

                    sdCardSize[0] = "" + blockCount * blockSize / 1024;
                    sdCardSize[1] = "" + availableBlocks * blockSize / 1024;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                // Both slots get the no-card marker, which differs from the unknown-size
                // placeholder used when permissions are missing, so callers can tell the two cases
                // apart.
                sdCardSize[0] = "没有SD卡";
                sdCardSize[1] = "没有SD卡";
            }

            return sdCardSize;
        }
    }

    /**
     * Each public method swallows any exception and returns false or the caller's defaultValue, so
     * none of them throws to callers.
     */
    final class NetworkInfoUtil {
        public static boolean isNetworkConnected(Context context) {
            boolean isConnected = false;
            try {
                // Requires a non-null context plus both ACCESS_NETWORK_STATE and INTERNET. If
                // either is missing, the method reports not connected rather than unknown.
                if (null == context
                        || !RefreshGuard.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                        || !RefreshGuard.hasPermission(context, Manifest.permission.INTERNET)) {
                    return false;
                }
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null != connectivityManager) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // A network counts as connected only if an active network exists and reports
                    // isConnected; a network that is still connecting gives false.
                    isConnected = (networkInfo != null && networkInfo.isConnected());
                }
            } catch (Exception e) {
            }
            return isConnected;
        }

        /**
         * Returns the Wi-Fi IPv4 address in dotted form. It returns defaultValue when the context,
         * permission, service or connection info is missing, or when the reported address is 0.
         */
        public static String getWifiIpAddress(Context context, String defaultValue) {
            String ipAddress = defaultValue;
            try {
                if (null != context
                        && RefreshGuard.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                    WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (null != wifi_service) {
                        WifiInfo wifiInfo = wifi_service.getConnectionInfo();
                        if (null != wifiInfo) {
                            int addr = wifiInfo.getIpAddress();
                            if (0 != addr) {
                                ipAddress = (addr & 0xFF) + "." +
                                        ((addr >> 8) & 0xFF) + "." +
                                        ((addr >> 16) & 0xFF) + "." +
                                        (addr >> 24 & 0xFF);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return ipAddress;
        }

        public static String getOperatorName(Context context, String defaultValue) {
            try {
                if (RefreshGuard.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != tm) {
                        // The operator name is read only when the SIM reports SIM_STATE_READY. An
                        // absent SIM, a locked SIM or a null name leaves the defaultValue
                        // parameter, which doubles as the result holder, unchanged.
                        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                            String name = tm.getNetworkOperatorName();
                            if (null != name) {
                                defaultValue = name;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return defaultValue;
        }

        public static String getWifiMacAddress(Context context, String defaultValue) {
            try {
                if (null != context
                        && RefreshGuard.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                    // Uses the same guard chain as getWifiIpAddress and returns whatever non-null
                    // MAC string WifiInfo provides.
                    WifiManager wifi_service = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                    if (null != wifi_service) {
                        WifiInfo wifiInfo = wifi_service
                                .getConnectionInfo();
                        if (null != wifiInfo) {
                            String macAddress = wifiInfo.getMacAddress();
                            if (null != macAddress) {
                                defaultValue = macAddress;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return defaultValue;
        }

        /**
         * The result is one of: defaultValue (null context, missing permission, no service, an
         * unlisted network type or an unmapped mobile subtype); "NoNetwork"; "WIFI"; or a
         * generation label from getNetworkGeneration.
         */
        public static String getNetworkType(Context context, String defaultValue) {
            try {
                if (context == null) {
                    return defaultValue;
                }

                if (!RefreshGuard.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) ||
                        !RefreshGuard.hasPermission(context, Manifest.permission.INTERNET)) {
                    return defaultValue;
                }

                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return defaultValue;
                }

                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Unlike the defaultValue cases, this one means the permissions and service were
                // present but nothing is connected.
                if (networkInfo == null || !networkInfo.isConnected()) {
                    return "NoNetwork";
                }

                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        // Maps the mobile subtype to a generation label. For example,
                        // NETWORK_TYPE_LTE gives "4G", and a subtype not listed there passes the
                        // current defaultValue back through.
                        defaultValue = getNetworkGeneration(networkInfo.getSubtype(), defaultValue);
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        defaultValue = "WIFI";
                        break;
                    // Any type other than mobile or Wi-Fi leaves defaultValue as it is.
                    default:
                        break;
                }
            } catch (Exception e) {
            }
            return defaultValue;
        }

        /**
         * Groups telephony subtypes into generations: five subtypes map to 2G, nine to 3G, and LTE
         * alone to 4G. Anything else, including an unknown subtype, returns defaultValue
         * unchanged.
         */
        private static String getNetworkGeneration(int subtype, String defaultValue) {
            switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    defaultValue = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    defaultValue = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    defaultValue = "4G";
                    break;
                default:
                    break;
            }
            return defaultValue;
        }
    }

    /**
     * 电池相关信息工具类
     */
    final class BatteryInfo {

        /**
         * Time of the last battery query, from currentTimeMillis. It is shared by every getter in
         * this class through getBatteryIntent.
         */
        private static long lastQueryTime = 0L;
        /**
         * Cached battery-status intent. It is null before the first query, or when registration
         * returned none; in that case the next call queries again.
         */
        private static Intent lastBatteryIntent = null;

        /**
         * 充电状态提示
         */
        public static String getChargingStatus(Context context) {
            Intent intent = getBatteryIntent(context);
            if (intent == null) {
                return "未知状态";
            }
            // A missing EXTRA_STATUS reads as BATTERY_STATUS_UNKNOWN. Any status without its own
            // case, such as not charging, gets the same unknown label.
            final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            switch (status) {
                case BatteryManager.BATTERY_STATUS_FULL:
                    return "满电状态";
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return "充电状态";
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    return "放电状态";
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                default:
                    return "未知状态";
            }
        }

        /**
         * 电池健康状态提示
         */
        public static String getHealthStatus(Context context) {
            Intent intent = getBatteryIntent(context);
            if (intent == null) {
                return "未知状态";
            }
            final int status = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                    BatteryManager.BATTERY_HEALTH_UNKNOWN);
            // DEAD, GOOD, OVERHEAT, OVER_VOLTAGE and COLD each have their own label. UNKNOWN,
            // UNSPECIFIED_FAILURE and any value without a case all give the unknown label.
            switch (status) {
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    return "电池没电";
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    return "状态良好";
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    return "电池过热";
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    return "电压过高";
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    return "未知状态";
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    return "未知状态";
                case BatteryManager.BATTERY_HEALTH_COLD:
                    return "电池过冷";
            }
            return "未知状态";
        }

        /**
         * 当前电池电量
         */
        public static String getBatteryLevel(Context context) {
            Intent intent = getBatteryIntent(context);
            if (intent == null) {
                return "未知电量";
            }
            //当前电量
            int currLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            //总电量
            int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            //百分比
            DecimalFormat df = new DecimalFormat("##0%");
            // Divides level by scale as a float and formats the result as a whole percent. For
            // example, level 57 of scale 100 gives 0.57, which prints as "57%".
            return df.format(currLevel / (float) total);
        }

        /**
         * 当前电池温度
         */
        public static String getTemperature(Context context) {
            Intent intent = getBatteryIntent(context);
            if (intent == null) {
                return "未知温度";
            }
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            // The extra is in tenths of a degree Celsius, so 315 becomes 31.5 and prints as
            // "31.5℃".
            float temperatureC = temperature / 10.0f;
            DecimalFormat df = new DecimalFormat("##0.0");
            return df.format(temperatureC) + "℃";
        }

        /**
         * 当前电池电压
         */
        public static String getVoltage(Context context) {
            Intent intent = getBatteryIntent(context);
            if (intent == null) {
                return "未知电压";
            }
            // The voltage extra is in millivolts and is printed without conversion; for example,
            // 4012 becomes "4012mV".
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            return voltage + "mV";
        }

        /**
         * Fetches a fresh intent when none is cached or the last query is more than 10,000 ms old;
         * otherwise the getters reuse the cache, so two calls 3 s apart share one intent.
         * Registering for ACTION_BATTERY_CHANGED returns the current sticky broadcast directly,
         * and that return value is what gets cached.
         */
        @Nullable
        private static Intent getBatteryIntent(Context context) {
            if (lastBatteryIntent == null ||
                    System.currentTimeMillis() - lastQueryTime > 10 * 1000
                    ) {
                // The timestamp is taken before the query. It only matters once an intent is
                // cached, because a null cache forces a fresh query regardless of time.
                lastQueryTime = System.currentTimeMillis();
                IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        lastBatteryIntent = intent;
                    }
                };
                lastBatteryIntent = context.registerReceiver(receiver, iFilter);
                // Each refresh pairs one register with one unregister, so no receiver stays
                // registered on the context after the call.
                context.unregisterReceiver(receiver);
                Logger.debugFormat("BatteryUtil", "getNowIntent:%s", lastBatteryIntent);
            }

            return lastBatteryIntent;
        }
    }

    /**
     * Reads device and SIM identifiers. Most methods take a defaultValue, which they return when
     * the value is unavailable.
     */
    final class DeviceIdentity {
        public static String getAndroidId(Context context, String defaultValue) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // TextUtils.isEmpty treats null and "" alike, so both keep defaultValue.
            if (!TextUtils.isEmpty(androidId)) {
                defaultValue = androidId;
            }
            return defaultValue;
        }

        public static String getDeviceId2(Context context, String defaultValue) {
            try {
                // Returns TelephonyManager.getDeviceId() only when READ_PHONE_STATE is reported
                // and the value is non-null. Any exception the platform raises is swallowed and
                // yields defaultValue.
                if (RefreshGuard.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager tManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != tManager) {
                        String id2 = tManager.getDeviceId();
                        if (null != id2) {
                            defaultValue = id2;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return defaultValue;
        }

        /**
         * 判断手机是否已经root
         */
        public static boolean isRooted(Context context) {
            // Returns true only when WRITE_EXTERNAL_STORAGE is reported and an su binary exists at
            // /system/bin/su or /system/xbin/su. Without the permission the answer is false, not
            // unknown.
            return (RefreshGuard.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()));
        }

        public static String getSubscriberId(Context context, String defaultValue) {
            try {
                // Follows the same guard and fallback pattern as getDeviceId2, but reads the SIM
                // subscriber ID.
                if (RefreshGuard.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager tManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != tManager) {
                        String subscriberId = tManager.getSubscriberId();
                        if (null != subscriberId) {
                            defaultValue = subscriberId;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return defaultValue;
        }

        public static String getSimSerial(Context context, String defaultValue) {
            try {
                // Follows the same guard and fallback pattern again, but reads the SIM card serial
                // number.
                if (RefreshGuard.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != telephonyManager) {
                        String simSerialNumber = telephonyManager.getSimSerialNumber();
                        if (null != simSerialNumber) {
                            defaultValue = simSerialNumber;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return defaultValue;
        }

        /**
         * @return 设备串号，Android O及以上无权限时返回空字符串
         */
        @SuppressLint({"MissingPermission", "HardwareIds"})
        public static String getSerialNumber(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!RefreshGuard.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return "";
                }
                return Build.getSerial();
            }
            // On releases before O, the static Build.SERIAL field is read directly, with no
            // permission check.
            return Build.SERIAL;
        }

        /**
         * Android设备信息编码
         *
         * @return 由"35"和各Build字段长度的个位数拼成的编码
         */
        public static String getBuildCode() {
            // The result is always 15 characters: "35" followed by one digit for each of 13
            // fields, each digit being that field's length mod 10. For example, a BRAND of
            // "google" (6 letters) adds '6', and a 10-letter MODEL adds '0'. The order of the
            // appends fixes each digit's position, so reordering them changes every code produced.
            StringBuilder code = new StringBuilder("35");
            code.append(Build.BOARD.length() % 10);
            code.append(Build.BRAND.length() % 10);
            code.append(Build.CPU_ABI.length() % 10);
            code.append(Build.DEVICE.length() % 10);
            code.append(Build.DISPLAY.length() % 10);
            code.append(Build.HOST.length() % 10);
            code.append(Build.ID.length() % 10);
            code.append(Build.MANUFACTURER.length() % 10);
            code.append(Build.MODEL.length() % 10);
            code.append(Build.PRODUCT.length() % 10);
            code.append(Build.TAGS.length() % 10);
            code.append(Build.TYPE.length() % 10);
            code.append(Build.USER.length() % 10);
            return code.toString();
        }
    }

    /**
     * Reports CPU facts. The file readers are gated on WRITE_EXTERNAL_STORAGE and catch Exception,
     * so a parse error lands on the same placeholder as a missing permission or missing file.
     */
    final class CpuInfo {

        public static String getCpuModel(Context context) {
            FileInputStream inputStream;
            InputStreamReader inputStreamReader;
            BufferedReader bufferedReader = null;
            try {
                if (!RefreshGuard.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return "未知型号";
                }
                File file = new File("/proc/cpuinfo");
                if (!file.exists()) {
                    return "未知型号";
                }
                inputStream = new FileInputStream(file);
                inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                String line = bufferedReader.readLine();
                if (line != null) {
                    // Uses only the first line of /proc/cpuinfo and keeps the text after the first
                    // colon and its whitespace. For example, "Processor\t: AArch64 Processor rev 4
                    // (aarch64)" yields "AArch64 Processor rev 4 (aarch64)". A line with no match
                    // throws, and the catch below handles it.
                    return line.split(":\\s+", 2)[1];
                }
                return "未知型号";
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, including the early returns, where bufferedReader is
                // still null.
                IoUtil.closeQuietly(bufferedReader);
            }
            return "未知型号";
        }

        public static String getCoreCount(Context context) {
            BufferedReader bufferedReader = null;
            try {
                if (!RefreshGuard.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return "未知数目";
                }
                File file = new File("/sys/devices/system/cpu/kernel_max");
                if (!file.exists()) {
                    return "未知数目";
                }
                FileInputStream inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                // kernel_max holds the highest CPU index the kernel allows, so "7" becomes "8核". A
                // null or non-numeric line makes parseInt throw, which leads to the unknown
                // placeholder.
                return (Integer.parseInt(bufferedReader.readLine()) + 1) + "核";
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtil.closeQuietly(bufferedReader);
            }
            return "未知数目";
        }

        public static String getMinFrequency(Context context) {
            BufferedReader bufferedReader = null;
            try {
                if (!RefreshGuard.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return "未知频率";
                }
                File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
                if (!file.exists()) {
                    return "未知频率";
                }
                FileInputStream inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                long minFreq = Long.parseLong(bufferedReader.readLine());
                // cpuinfo_min_freq is in kHz, so dividing by 1,000,000 gives GHz: 300000 becomes
                // 0.3 and prints as "0.3GHz". The letters after the digits in the pattern form a
                // literal suffix.
                return new DecimalFormat("0.0GHz").format(minFreq / 1000000.0f);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtil.closeQuietly(bufferedReader);
            }
            return "未知频率";
        }

        public static String getMaxFrequency(Context context) {
            BufferedReader bufferedReader = null;
            try {
                if (!RefreshGuard.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return "未知频率";
                }
                File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
                if (!file.exists()) {
                    return "未知频率";
                }
                FileInputStream inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                long maxFreq = Long.parseLong(bufferedReader.readLine());
                // Applies the same conversion to cpu0's top frequency. For example, 2841600
                // becomes 2.8416, which prints as "2.8GHz" with one decimal, rounded half-even.
                // Only cpu0 is read.
                return new DecimalFormat("0.0GHz").format(maxFreq / 1000000.0f);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtil.closeQuietly(bufferedReader);
            }
            return "未知频率";
        }

        public static String getCpuAbis() {
            // From Lollipop on, all supported ABIs are listed in preference order; older releases
            // pair CPU_ABI with CPU_ABI2. Arrays.toString renders a list such as "[arm64-v8a,
            // armeabi-v7a, armeabi]".
            return Arrays.toString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? Build.SUPPORTED_ABIS
                    : new String[]{Build.CPU_ABI, Build.CPU_ABI2});
        }
    }
}
