/*
 * Keeps local copies of H5 web modules: it downloads a module zip through a WebViewHandler,
 * unpacks the common module and named modules from app assets or downloaded zips into per-module
 * folders under a root directory, and stores per-module metadata in shared preferences under the
 * "WEB_H5" group. That metadata is the folder modify time, the folder size, the app version code,
 * the asset zip size and the pending download name, and it lets later runs skip unpacking when
 * nothing changed. downloadModule saves the zip and, unless silent, hands off to
 * uncompressModularIfNeed, which runs doUncompressModular on a new thread; that method handles
 * common before the named module. The static fields downloading and uncompressState gate re-entry,
 * and progress is reported as status codes through ModularUncompressListener. Smaller helpers
 * cover a hashed-key file cache, device RAM read from /proc/meminfo, a JSON check and a URL host
 * check against a list.
 */
package com.renvozo.webview.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.MediaUtils;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.io.FileUtils;
import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.library.util.io.StreamUtils;
import com.renvozo.webview.callback.WebViewHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.H5Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebH5ModuleUtils {

    private static final String TAG = "MTCommandWebH5Utils";
    private static final String KEY_WEB_H5 = "WEB_H5";
    /**
     * Each key gets the uppercased module name or asset zip path appended, so module "topic"
     * stores its version under "KEY_MODULAR_ZIP_VERSIONTOPIC" and the common zip under
     * "KEY_MODULAR_ZIP_VERSIONWEBH5/COMMON.ZIP" on a '/' separator.
     */
    private static final String KEY_MODULAR_ZIP_VERSION = "KEY_MODULAR_ZIP_VERSION";
    private static final String KEY_MODULAR_MODIFY_TIME = "KEY_MODULAR_MODIFY_TIME";
    private static final String KEY_MODULAR_MODIFY_SIZE = "KEY_MODULAR_MODIFY_SIZE";
    private static final String KEY_MODULAR_ZIP_SIZE = "KEY_MODULAR_ZIP_SIZE";
    private static final String KEY_TOPIC_NEW_ZIP_FILE_NAME = "KEY_TOPIC_NEW_ZIP_FILE_NAME";

    /**
     * Asset path of the bundled common module zip; it also serves as the prefs key suffix for the
     * common module's version and zip size, while its modify time and folder size are keyed by
     * "common".
     */
    private static final String COMMON_ZIP_PATH = "webH5" + File.separator + "common.zip";
    /**
     * 解压状态：1001 空闲，1002 校验中，1003 正在解压
     */
    private static int uncompressState = 1001;
    /**
     * 是否正在进行下载
     */
    private static boolean downloading = false;
    /**
     * Cached RAM in MB; 0 means not read yet, and getDeviceMemoryMb fills it once and reuses it.
     */
    private static int memoryMb = 0;

    /**
     * 获取内存占总屏幕显示占比
     *
     * @return 内存占屏幕占比
     */
    public static int getMemoryRatio() {
        // The cast truncates the quotient toward zero, so any ratio below 1 becomes 0.
        return (int) (DensityUtils.getTotalMemory() / DensityUtils.getScreenSize());
    }

    public interface ModularUncompressListener {
        /**
         * Status codes seen in this class are 1002 (download started), 1003 (unzipping), 1004
         * (finished or nothing to do) and 1005 (failure); needSendMsg is true only after an unzip
         * attempt has actually run.
         */
        void onWebViewModularUncompressStatusChange(int status, boolean needSendMsg);
    }

    /**
     * 获取模块的路径
     *
     * @param moduleName 模块名
     * @return 模块文件夹
     */
    public static File getModuleDir(String moduleName) {
        // The root is created on demand and is null when it cannot be created; that null is passed
        // straight back to the caller.
        File webH5Dir = getWebH5Dir();
        if (webH5Dir == null) {
            return null;
        }
        // The module folder itself is not created here; callers check exists() before deciding to
        // unpack.
        return new File(webH5Dir, moduleName);
    }

    /**
     * 模块中文件的绝对路径
     */
    public static String getModuleFilePath(String moduleName, String localPath) {
        // Either argument being empty yields null, as does an unavailable root directory.
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(localPath)) {
            return null;
        }
        File moudleFile = getModuleDir(moduleName);
        String absolutePath = null;
        if (moudleFile != null) {
            absolutePath = new File(moudleFile, localPath).getAbsolutePath();
        }
        return absolutePath;
    }

    /**
     * 存储改zip的版本号
     *
     * @param moduleName module名
     * @param version    版本号
     */
    private static void saveZipVersion(String moduleName, int version) {
        if (!TextUtils.isEmpty(moduleName)) {
            SharedPrefsUtils.putValue(KEY_WEB_H5, KEY_MODULAR_ZIP_VERSION + moduleName.toUpperCase(), version);
        }
    }

    /**
     * 获取zip的版本号，用于用来判断是否是刚更新APP
     *
     * @param moduleName module名
     * @return zip的版本号
     */
    private static int getZipVersion(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            // Defaults to 0 when nothing was stored, so a module never recorded compares unequal
            // to any nonzero app version code and gets unpacked.
            return SharedPrefsUtils.getValue(KEY_WEB_H5, KEY_MODULAR_ZIP_VERSION + moduleName.toUpperCase(), 0);
        }

        return 0;
    }

    /**
     * 存储最后修改的时间点
     */
    private static void saveModifyTime(String moduleName, long modifyTime) {
        if (TextUtils.isEmpty(moduleName) && modifyTime <= 0) {
            return;
        }
        SharedPrefsUtils.putValue(KEY_WEB_H5, KEY_MODULAR_MODIFY_TIME + moduleName.toUpperCase(), modifyTime);
    }

    /**
     * 获取存储的时间点
     */
    private static long getModifyTime(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            // 0 when unset; isModuleChanged then differs from any real folder time and forces an
            // unpack.
            return SharedPrefsUtils.getValue(KEY_WEB_H5, KEY_MODULAR_MODIFY_TIME + moduleName.toUpperCase(), 0L);
        }
        return 0;
    }

    /**
     * 存储最后修改的大小
     */
    private static void saveModifySize(String moduleName, long size) {
        if (!TextUtils.isEmpty(moduleName)) {
            SharedPrefsUtils.putValue(KEY_WEB_H5, KEY_MODULAR_MODIFY_SIZE + moduleName.toUpperCase(), size);
        }
    }

    /**
     * 获取存储的大小
     */
    private static long getModifySize(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            return SharedPrefsUtils.getValue(KEY_WEB_H5, KEY_MODULAR_MODIFY_SIZE + moduleName.toUpperCase(), 0L);
        }
        return 0;
    }

    /**
     * 获取zip的大小
     *
     * @param moduleName module名
     * @return zip的大小
     */
    private static long getZipSize(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            // 0 when unset, so a nonempty asset zip never matches and is unpacked.
            return SharedPrefsUtils.getValue(KEY_WEB_H5, KEY_MODULAR_ZIP_SIZE + moduleName.toUpperCase(), 0L);
        }
        return 0;
    }

    /**
     * 存储zip的大小
     *
     * @param moduleName module名
     * @param zipSize    zip的大小
     */
    private static void saveZipSize(String moduleName, long zipSize) {
        if (!TextUtils.isEmpty(moduleName)) {
            SharedPrefsUtils.putValue(KEY_WEB_H5, KEY_MODULAR_ZIP_SIZE + moduleName.toUpperCase(), zipSize);
        }
    }

    /**
     * 保存新zip的名称
     *
     * @param moduleName module名
     * @param zipFileName 新zip的名称
     */
    private static void saveNewZipFileName(String moduleName, String zipFileName) {
        if (!TextUtils.isEmpty(moduleName)) {
            SharedPrefsUtils.putValue(KEY_WEB_H5, KEY_TOPIC_NEW_ZIP_FILE_NAME + moduleName.toUpperCase(), zipFileName);
        }
    }

    /**
     * 获取新zip的名称
     *
     * @param moduleName module名
     * @return 新zip的名称
     */
    private static String getNewZipFileName(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            // null means no finished download is waiting to be unpacked.
            return SharedPrefsUtils.getValue(KEY_WEB_H5, KEY_TOPIC_NEW_ZIP_FILE_NAME + moduleName.toUpperCase(), null);
        }
        return null;
    }

    /**
     * 下载指定的module
     *
     * @param context 上下文
     * @param moduleName  moduleName
     * @param url         zip文件的url地址
     */
    public static synchronized void downloadModule(final Context context, final String moduleName, String url, final ModularUncompressListener listener, WebViewHandler handler, final boolean silence) {
        // Empty arguments, or a download already running, return with no callback; the flag is
        // static, so only one download runs at a time across every module.
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(url) || downloading) {
            return;
        }
        downloading = true;
        // The zip name is a hash of the URL, so the same URL always maps to the same file name,
        // and a name already recorded as downloaded and pending skips the whole download.
        String md5 = CameraFileUtils.hashToBase36(url);
        final String zipFileName = md5 + ".zip";
        if (zipFileName.equals(getNewZipFileName(moduleName))) {// 下载好的新文件跟要下载的文件一样
            downloading = false;
            return;
        }
        // The pending name is cleared before downloading, so a cancelled or failed download leaves
        // no record pointing at a partial file.
        saveNewZipFileName(moduleName, null);
        File downloadDir = getDownloadDir(moduleName);
        if (downloadDir == null) {
            downloading = false;
            return;
        }
        final File savePath = new File(downloadDir, zipFileName);
        WebViewUtils.logInfo(TAG, "downloadModule: savePath " + savePath.getAbsolutePath());
        // 静默处理，不给外界回调
        if (!silence) {
            if (listener != null) {
                // 1002 tells the caller work has begun; silent downloads report nothing at any
                // stage.
                listener.onWebViewModularUncompressStatusChange(1002, false);
            }
        }
        if (null != handler) {
            // The handler does the transfer into savePath and reports back through onConfirm on
            // success or onCancel otherwise.
            handler.startDownload(context, url, savePath.getAbsolutePath(), new WebViewHandler.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    WebViewUtils.logInfo(TAG, "downloadModule: success " + zipFileName);
                    // The name is recorded only after success; doUncompressModular reads it to
                    // prefer this zip over the asset copy.
                    saveNewZipFileName(moduleName, zipFileName);
                    downloading = false;
                    // 静默处理，不给外界回调
                    if (!silence) {
                        // No asset path is passed, so the module is unpacked only from the
                        // downloaded zip; silent downloads stay pending until a later
                        // uncompressModularIfNeed call picks them up.
                        uncompressModularIfNeed(moduleName, null, listener);
                    }
                }

                @Override
                public void onCancel() {
                    // Clearing the flag lets the next downloadModule call proceed; the pending
                    // name stays null from the earlier reset.
                    downloading = false;
                    // 静默处理，不给外界回调
                    if (!silence) {
                        if (listener != null) {
                            listener.onWebViewModularUncompressStatusChange(1005, false);
                        }
                    }
                }
            });
        } else {
            // Without a handler nothing can be fetched, so the flag is released at once and
            // non-silent callers receive 1005.
            downloading = false;
            if (!silence && listener != null) {
                listener.onWebViewModularUncompressStatusChange(1005, false);
            }
        }
    }

    /**
     * 解压下载的模块文件<p/>
     * 1、先判断module是否存在，如果不存在直接进行解压；否则到下一步<p/>
     * 2、判断文件夹的最后修改的时间是否相同，如果不同则重新进行解压；否则进行下一步<p/>
     * 3、比较apk的versionCode和本地存储的versionCode，如果不一样进行解压；否则进行下一步<p/>
     * 4、比较apk内文件size和本地文件size，如果不一样进行解压；否则不解压<p/>
     *
     * @param moduleName 模块文件夹名称
     */
    public static void uncompressModularIfNeed(final String moduleName, final String zipFileAssetPath, final ModularUncompressListener listener) {
        // 存储不可见就返回
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // When storage is not mounted this returns without notifying the listener.
            return;
        }
        // Each call starts its own thread; doUncompressModular is static synchronized, so these
        // threads run one at a time.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doUncompressModular(moduleName, zipFileAssetPath, listener);
            }
        }, "CommonWebView-uncompressModularIfNeed");
        thread.start();
    }

    /**
     * 判断模块是否有修改过
     */
    private static boolean isModuleChanged(File moudleFile, long zipModifyTime, long zipSize) {
        if (CommonWebView.getIsForDeveloper()) {
            // Developer mode compares only the folder modify time against the stored one.
            return !(moudleFile.lastModified() == zipModifyTime);
        } else {
            // Otherwise the stored size must also be positive and equal the current folder size; a
            // stored size of 0, as on first run, always counts as changed.
            return !(moudleFile.lastModified() == zipModifyTime && zipSize > 0 && WebViewUtils.getFileSize(moudleFile) == zipSize);
        }
    }

    /**
     * 解压zip流到指定目录
     *
     * @param zipFileInputStream 输入文件的路径
     * @param unzipDirectory     输出文件的路径
     * @return 是否解压成功
     */
    public static boolean unzipFile(InputStream zipFileInputStream, File unzipDirectory) {
        // Returns false on the first failing step; entries written before the failure stay on
        // disk.
        ZipInputStream zipIn = null;
        OutputStream out = null;
        try {
            WebViewUtils.logInfo(TAG, "unzipFile unzipDirectory = " + unzipDirectory.getAbsolutePath());
            // 取得zip文件中的所有项目
            zipIn = new ZipInputStream(zipFileInputStream);
            // The target folder is created up front, and if that fails nothing is read from the
            // stream.
            if (!unzipDirectory.exists()) {
                boolean mkDirResult = unzipDirectory.mkdirs();// 创建

                if (!mkDirResult) {
                    WebViewUtils.logInfo(TAG, "unzipFile.mkdirs() fail");
                    return false;
                }
            }
            ZipEntry entry = null;
            while ((entry = zipIn.getNextEntry()) != null) {
                // Copies the entry name through the platform default charset before resolving it
                // inside the target folder.
                String entryName = new String(entry.getName().getBytes());

                if (!entry.isDirectory()) {
                    /*
                     * 如果是文件就写出
                     * 否则只是在目录中新建一个目录
                     */
                    File entryFile = resolveEntryFile(unzipDirectory, entryName);
                    // The parent folder is created first if the zip has no entry for it.
                    File parentDir = entryFile.getParentFile();
                    // Returns false if the parent folder cannot be created; nested files may
                    // appear before any entry for their folder.
                    if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                        return false;
                    }
                    // An existing file with the same name is overwritten; files already in the
                    // folder that are not in the zip are left in place.
                    out = new FileOutputStream(entryFile);// 创建输出流
                    byte[] buffer = new byte[4096];
                    int readLen = 0;
                    // Copies the current entry in 4096-byte chunks; read returns -1 at the end of
                    // this entry, not the end of the zip.
                    while ((readLen = zipIn.read(buffer, 0, 4096)) != -1) {
                        out.write(buffer, 0, readLen);
                    }
                    // Each file is closed as soon as its entry is done; the finally block closes
                    // only a stream left open by an exception.
                    out.close();// 关闭文件输出流
                } else {
                    File dir = resolveEntryFile(unzipDirectory, entryName);
                    if (!dir.exists()) {
                        boolean mkDirResult = dir.mkdirs();
                        if (!mkDirResult) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including the IOException from resolveEntryFile for an entry outside
            // the folder, ends the unzip with false.
            ex.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (zipIn != null) {
                    zipIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An empty zip also returns true once the target folder exists.
        return true;
    }

    /**
     * 解析 zip 项在解压目录中的位置，位置须在解压目录之内
     */
    private static File resolveEntryFile(File baseDir, String entryName) throws IOException {
        // getCanonicalPath resolves ".." and symbolic links before comparing, so entry "../x"
        // under base "/a/common" becomes "/a/x" and is rejected.
        File entryFile = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String entryPath = entryFile.getCanonicalPath();
        // Adding the separator stops "/a/common2/f" from passing as inside "/a/common"; an entry
        // resolving to the base itself, such as "./", is allowed.
        if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
        return entryFile;
    }

    /**
     * 获取 device 的 RAM 信息
     *
     * @return 内存信息 MB
     */
    public static int getDeviceMemoryMb() {
        // Reads the file only while no value is cached; after the first call the cached or default
        // value is returned.
        if (memoryMb <= 0) {
            BufferedReader reader = null;
            String load = null;
            try {
                // Only the first line is read, which in the Linux meminfo format is the MemTotal
                // line, such as "MemTotal:  3915868 kB".
                reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
                String line = reader.readLine();
                if (line != null) {
                    load = line;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (load != null) {
                try {
                    long totalMemory =
                            Long.parseLong(load.substring(load.indexOf(':') + 1, load.indexOf('k')).trim());
                    // Clamps values that would overflow an int.
                    if (totalMemory / 1024 > Integer.MAX_VALUE) {
                        memoryMb = Integer.MAX_VALUE;
                    } else {
                        memoryMb = (int) (totalMemory / 1024);
                    }
                } catch (Exception e) {
                    // A malformed line falls through to the default below.
                    memoryMb = 0;
                }
            }

            if (memoryMb <= 0) {
                Debug.warn(TAG, "get memory fail, use default value 1024MB");
                // The 1024 MB fallback is cached too, so the read is not retried, and
                // isLowEndDevice then treats the device as not low on memory.
                memoryMb = 1024;
            }
        }
        return memoryMb;
    }

    /**
     * key 经哈希后作为文件名读取
     *
     * @param key 存储 key
     * @return value
     */
    public static String readKeyValue(String key) {
        String value = null;
        if (TextUtils.isEmpty(key)) {
            return value;
        }
        // The hashed key is the file name in the Cache folder, so any key string maps to a valid
        // file name.
        String md5 = CameraFileUtils.hashToBase36(key);
        File cacheDir = getCacheDir();
        File file = new File(cacheDir, md5);
        // A missing file or a read error returns null.
        if (file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                value = StreamUtils.readString(inputStream);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return value;
    }

    /**
     * key 经哈希后作为文件名保存
     *
     * @param key   存储 key
     * @param value value
     */
    public static void saveKeyValueToFile(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        File cacheDir = getCacheDir();
        if (cacheDir == null) {
            return;
        }
        String md5 = CameraFileUtils.hashToBase36(key);
        File file = new File(cacheDir, md5);
        // The old file is deleted first, so saving an empty or null value removes the entry.
        FileUtils.deleteFile(file);
        if (!TextUtils.isEmpty(value)) {
            FileUtils.writeStringToFile(value, file.getAbsolutePath());
            WebViewUtils.logInfo(TAG, "saveKeyValue2File key:" + key + " value:" + value);
        }
    }

    /**
     * 获取assets中压缩包的大小
     *
     * @param fileName assets中的文件路径
     * @return 返回asset中zip的大小
     */
    private static long getAssetZipSize(String fileName) {
        long size = 0;
        InputStream inputStream = null;
        try {
            inputStream = BaseApplication.getApplication().getAssets().open(fileName);
            // available() on the opened asset stands in for its size; 0 is returned if the asset
            // cannot be opened.
            size = inputStream.available();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * 是不是合法的json
     *
     * @param string 内容
     * @return 是否合法
     */
    public static boolean isValidJson(String string) {
        // An empty or null string returns true; otherwise the text must parse as a JSON object or,
        // failing that, a JSON array.
        if (!TextUtils.isEmpty(string)) {
            try {
                new JSONObject(string);
            } catch (JSONException ex) {
                try {
                    new JSONArray(string);
                } catch (JSONException ex1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks in order whether the folder is missing, changed, built for another app version, or
     * made from an asset zip of another size; the first match triggers an unpack.
     */
    private static boolean uncompressCommonModule() {
        boolean result = true;
        File commonModuleFile = getModuleDir("common");
        if (commonModuleFile == null) {
            // A null folder means no root directory, so the call fails.
            return false;
        }
        int appVersion = MediaUtils.getAppVersionCode();
        boolean needToUncompress = false;
        if (!commonModuleFile.exists()) {
            WebViewUtils.logInfo(TAG, "通用模块不存在");
            needToUncompress = true;
        } else if (isModuleChanged(commonModuleFile, getModifyTime("common"), getModifySize("common"))) {
            WebViewUtils.logInfo(TAG, "通用模块最后修改时间不一致，重新解压");
            // Only a changed folder is deleted before unpacking; in the version and size cases
            // files are overwritten in place.
            FileUtils.deleteDirectory(commonModuleFile, true);
            needToUncompress = true;
        } else if (appVersion != getZipVersion(COMMON_ZIP_PATH)) {
            WebViewUtils.logInfo(TAG, COMMON_ZIP_PATH + "模块最后版本号不一致，重新解压");
            needToUncompress = true;
        } else if (getAssetZipSize(COMMON_ZIP_PATH) != getZipSize(COMMON_ZIP_PATH)) {
            WebViewUtils.logInfo(TAG, COMMON_ZIP_PATH + "模块最后zip大小不一致，重新解压");
            needToUncompress = true;
        }

        if (needToUncompress) {
            InputStream inputStream = null;
            int commonZipSize = 0;
            try {
                inputStream = BaseApplication.getApplication().getAssets().open(COMMON_ZIP_PATH);
                // The size is read before unzipping, since unzipping consumes the stream.
                commonZipSize = inputStream.available();
                result = unzipFile(inputStream, commonModuleFile);
            } catch (IOException ex) {
                ex.printStackTrace();
                result = false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                WebViewUtils.logInfo(TAG, "通用模块解压" + (result ? "成功" : "失败"));
                // Metadata is saved only on success, so a failed unpack is retried on the next
                // call.
                if (result) {
                    // The folder's own modify time after unzipping is what isModuleChanged later
                    // compares against.
                    long modifyTime = commonModuleFile.lastModified();
                    if (modifyTime > 0) {
                        WebViewUtils.logInfo(TAG, "通用模块设置最后修改时时间:" + modifyTime);
                        saveModifyTime("common", modifyTime);
                    }
                    saveModifySize("common", WebViewUtils.getFileSize(commonModuleFile));
                    saveZipVersion(COMMON_ZIP_PATH, appVersion);
                    saveZipSize(COMMON_ZIP_PATH, commonZipSize);
                    WebViewUtils.logInfo(TAG, "通用模块设置最后zip信息 size:" + commonZipSize + " version:" + appVersion);
                }
            }
        }
        return result;
    }

    /**
     * Runs the state machine: 1001 idle moves to 1002, the work runs, and the state returns to
     * 1001 on every path after that.
     */
    private static synchronized void doUncompressModular(final String moduleName, final String assetsZipPathIgnoreVersion, ModularUncompressListener listener) {
        // A call arriving while another is checking (1002) returns with no callback; one arriving
        // during an unzip (1003) is told to wait.
        if (uncompressState == 1001) {
            uncompressState = 1002;
        } else if (uncompressState == 1003) {// 已经正在解压直接回调，让外界等待
            if (listener != null) {
                listener.onWebViewModularUncompressStatusChange(1003, false);
            }
            return;
        } else {
            return;
        }

        // uncompress common
        if (!uncompressCommonModule()) {
            // uncompress common fail, no need to uncompress other modules
            if (listener != null) {
                // A failed common unpack stops here, and the named module is not touched.
                listener.onWebViewModularUncompressStatusChange(1005, false);
            }
            uncompressState = 1001;
            return;
        }

        // An empty module name unpacks only common and notifies no one.
        if (TextUtils.isEmpty(moduleName)) {
            uncompressState = 1001;
            return;
        }

        File moduleFile = getModuleDir(moduleName);// module
        if (moduleFile == null) {
            uncompressState = 1001;
            return;
        }

        // 新zip文件名称
        String newZipFileName = null;
        File downloadDir = getDownloadDir(moduleName);// 下载目录
        if (downloadDir != null) {
            String zipFileName = getNewZipFileName(moduleName);
            // zip文件下载好
            if (!TextUtils.isEmpty(zipFileName)) {
                // The pending zip is used only if it still exists on disk; otherwise its stale
                // name is cleared.
                File oldZipFile = new File(downloadDir, zipFileName);
                if (oldZipFile.exists()) {
                    newZipFileName = zipFileName;
                    WebViewUtils.logInfo(TAG, moduleName + "模块存在在线新版本");
                } else {
                    WebViewUtils.logInfo(TAG, moduleName + "模块新版本下载文件已丢失");
                    saveNewZipFileName(moduleName, null);
                }
            }
        }

        // newZipFileName:表示在线有新版本，存在时直接解压
        // 否则根据 assets 下 zip 的路径校验是否需要解压
        boolean needToUncompress = true;
        // With no pending download and an asset path given, the module is checked in the same
        // order as common; unpack is skipped only when the folder exists, is unchanged, and
        // matches the stored version and asset size.
        if (newZipFileName == null && !TextUtils.isEmpty(assetsZipPathIgnoreVersion)) {
            if (!moduleFile.exists()) {// moduleFile : module
                WebViewUtils.logInfo(TAG, moduleName + "模块不存在");
            } else if (isModuleChanged(moduleFile, getModifyTime(moduleName), getModifySize(moduleName))) {
                WebViewUtils.logInfo(TAG, moduleName + "模块最后修改时间不一致，重新解压");
                // A changed folder is deleted before unpacking, so leftovers from the old version
                // do not remain.
                FileUtils.deleteDirectory(moduleFile, true);
            } else {
                int zipVersion = getZipVersion(assetsZipPathIgnoreVersion);
                if (MediaUtils.getAppVersionCode() != zipVersion) {
                    WebViewUtils.logInfo(TAG, assetsZipPathIgnoreVersion + "模块最后版本号不一致，重新解压");
                } else {
                    long zipSize = getZipSize(assetsZipPathIgnoreVersion);
                    if (getAssetZipSize(assetsZipPathIgnoreVersion) != zipSize) {
                        WebViewUtils.logInfo(TAG, assetsZipPathIgnoreVersion + "模块最后zip大小不一致，重新解压");
                    } else {
                        needToUncompress = false;
                    }
                }
            }
        } else {
            // With no asset path, an unpack happens only when a downloaded zip is pending.
            needToUncompress = newZipFileName != null;
        }

        if (needToUncompress) {
            // Setting 1003 before notifying makes the listener's 1003 match the internal state.
            uncompressState = 1003;
            if (listener != null) {
                listener.onWebViewModularUncompressStatusChange(1003, false);
            }
            boolean result = true;
            InputStream inputStream = null;
            int zipSize = 0;
            try {
                if (newZipFileName != null) {
                    // For a downloaded zip, zipSize stays 0 because asset metadata is not recorded
                    // for it.
                    inputStream = new FileInputStream(new File(downloadDir, newZipFileName));
                } else {
                    inputStream = BaseApplication.getApplication().getAssets().open(assetsZipPathIgnoreVersion);
                    // The size is taken before unzipping consumes the stream.
                    zipSize = inputStream.available();
                }
                result = unzipFile(inputStream, moduleFile);
            } catch (IOException ex) {
                ex.printStackTrace();
                result = false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // 删除在线下载文件
                if (newZipFileName != null) {
                    // The downloaded zip is deleted and its name cleared on success or failure, so
                    // a corrupt download is not retried.
                    File oldZipFile = new File(downloadDir, newZipFileName);
                    FileUtils.deleteFile(oldZipFile);
                    saveNewZipFileName(moduleName, null);
                    WebViewUtils.logInfo(TAG, moduleName + "模块删除在线压缩包文件");
                }
                WebViewUtils.logInfo(TAG, moduleName + "模块解压" + (result ? "成功" : "失败"));
                long modifyTime = 0;
                if (result) {
                    modifyTime = moduleFile.lastModified();
                    if (modifyTime > 0) {
                        WebViewUtils.logInfo(TAG, moduleName + "模块设置最后修改时时间");
                        saveModifyTime(moduleName, modifyTime);
                    }
                    saveModifySize(moduleName, WebViewUtils.getFileSize(moduleFile));
                    // Version and asset size are recorded only when the asset was the source; a
                    // downloaded unpack keeps the older asset records.
                    if (newZipFileName == null && !TextUtils.isEmpty(assetsZipPathIgnoreVersion)) {
                        saveZipSize(assetsZipPathIgnoreVersion, zipSize);
                        saveZipVersion(assetsZipPathIgnoreVersion, MediaUtils.getAppVersionCode());
                    }
                }
            }
            if (listener != null) {
                // needSendMsg is true here because an unzip really ran.
                listener.onWebViewModularUncompressStatusChange(result ? 1004 : 1005, true);
            }
        } else if (listener != null) {
            // Nothing needed unpacking, so 1004 is sent with needSendMsg false.
            listener.onWebViewModularUncompressStatusChange(1004, false);
        }
        // Reached after both the unpack and the skip path, returning to idle for the next caller.
        uncompressState = 1001;
    }

    /**
     * 下载路径
     *
     * @param moduleName module名
     * @return 下载路径
     */
    private static File getDownloadDir(String moduleName) {
        File webH5Dir = getWebH5Dir();
        if (webH5Dir == null) {
            return null;
        }
        // Downloads go under "Download/<moduleName>" inside the root; the folder is not created
        // here.
        return new File(webH5Dir, "Download" + File.separator + moduleName);
    }

    private static File getWebH5Dir() {
        File webH5Dir;
        H5Config config = CommonWebView.getWebH5Config();
        // A configured name is used directly as the root path; otherwise the root is "webH5" in
        // the app's external files folder.
        if (null == config || TextUtils.isEmpty(config.getName())) {
            File sdRoot = BaseApplication.getApplication().getExternalFilesDir(null);
            webH5Dir = new File(sdRoot, "webH5");
        } else {
            webH5Dir = new File(config.getName());
        }
        // A plain file sitting at the root path is deleted so a directory can take its place; if
        // deletion fails, null is returned.
        if (webH5Dir.exists() && webH5Dir.isFile() && !webH5Dir.delete()) {
            return null;
        }

        // Returns null if the directory cannot be created.
        if (!webH5Dir.exists() && !webH5Dir.mkdirs()) {
            return null;
        }
        return webH5Dir;
    }

    private static File getCacheDir() {
        File webH5Dir = getWebH5Dir();
        if (webH5Dir == null) {
            return null;
        }
        // The Cache folder is not created here.
        return new File(webH5Dir, "Cache");
    }

    public static boolean isLowEndDevice(int memoryMb) {
        // A device counts as low end below KitKat or with less than 1024 MB, so exactly 1024 MB,
        // including the unreadable-RAM fallback, is not low end.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || memoryMb < 1024;
    }

    /**
     * Check is a trusted H5 URL string. <br />
     *
     * @param urlString URL
     * @return 是否可信
     */
    public static boolean isTrustedUrl(String urlString) {
        // Test and developer modes return true for every URL, even an empty one.
        if (CommonWebView.getIsForTest() || CommonWebView.getIsForDeveloper()) {
            // Allow all URLs for test or developer.
            return true;
        }

        if (TextUtils.isEmpty(urlString)) {
            return false;
        }

        // 非网络地址不做域名校验
        if (!URLUtil.isNetworkUrl(urlString)) {
            // Only http and https URLs have their host checked; other schemes, such as file,
            // return true.
            return true;
        }

        Uri uri = Uri.parse(urlString);
        String host = uri.getHost();
        // A network URL with no host is rejected.
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        // Match user specified whitelist.
        ArrayList<String> whiteHosts = CommonWebView.getExtraHostWhiteList();
        // The caller's extra host list is checked before the built-in domains; null entries are
        // skipped, and a null list is ignored.
        if (null != whiteHosts) {
            for (String white : whiteHosts) {
                if (null != white && isHostOf(host, white)) {
                    return true;
                }
            }
        }

        // Match default whitelists.
        return isHostOf(host, "renvozo.com") ||
                isHostOf(host, "meipai.com") ||
                isHostOf(host, "meitudata.com") ||
                isHostOf(host, "meituyun.com") ||
                isHostOf(host, "meiyan.com");
    }

    /**
     * host 是该域名本身或其子域名
     */
    private static boolean isHostOf(String host, String domain) {
        // The "." prefix means "xmeitu.com" does not match "renvozo.com", while "a.renvozo.com" and
        // "renvozo.com" itself both do.
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
