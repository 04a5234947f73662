/*
 * Bridges upload data to the native libraries. process builds the device and log JSON and the
 * file-list JSON in Java, then hands them, with the config's keys, to nativeProcess, which returns
 * the bytes that get posted. The libraries must be loaded before any native call;
 * loadLibrariesOnce guards this with a class lock and a volatile flag.
 */
package com.renvozo.library.optimus.apm;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataProcessor {

    private static volatile boolean mIsLibLoaded = false;

    /**
     * Loads without a context, so System.loadLibrary is used.
     */
    public DataProcessor() {
        loadLibrariesOnce(null);
    }

    // Wraps the key body into 64-character lines between PEM header and footer.
    public static String formatRsaKey(final String key) {
        StringBuilder builder = new StringBuilder();
        builder.append("-----BEGIN PUBLIC KEY-----\n");
        // The last chunk may be shorter; a 150-character key, for example, gives lines of 64, 64
        // and 22 characters.
        for (int i = 0; i < key.length(); i += 64) {
            if (i + 64 > key.length()) {
                builder.append(key.substring(i)).append("\n");
            } else {
                builder.append(key.substring(i, i + 64)).append("\n");
            }
        }
        builder.append("-----END PUBLIC KEY-----\n");
        return builder.toString();
    }

    public static byte[] process(final ReportConfig config, String logType, final byte[] logInfo,
        final ArrayList<JSONObject> fileList) {
        String payload = PayloadBuilder.buildLogPayload(config, logType);
        String fileListJson = FileListBuilder.buildFileListJson(fileList);
        // The mode argument is fixed to 1 here.
        return nativeProcess(
            config.getAppKey(), config.getPublishChannel(), config.getAppSecret(), config.getPlatformId(), 1,
            payload, logInfo, fileListJson);
    }

    /**
     * With a context, ReLinker loads the libraries; without one, System.loadLibrary is used. The
     * flag is set only after both loads return, so a load that throws leaves it false and a later
     * call tries again.
     */
    public static void loadLibrariesOnce(final Context context) {
        synchronized (DataProcessor.class) {
            if (!mIsLibLoaded) {
                if (context != null) {
                    ReLinker.loadLibrary(context, "opticomn");
                    ReLinker.loadLibrary(context, "apm");
                } else {
                    System.loadLibrary("opticomn");
                    System.loadLibrary("apm");
                }
                mIsLibLoaded = true;
            }
        }
    }

    private static native byte[] nativeProcess(final String appKey, final String publishChannel,
        final String appSecret, final int platformId, final int mode, String payload, final byte[] logInfo,
        final String fileListJson);

    public static native boolean compressFile(String inputPath, String outputPath, String key);
}
