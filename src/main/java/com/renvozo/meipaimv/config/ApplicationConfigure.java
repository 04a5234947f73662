/*
 * Holds app-wide settings in static fields, filled from an XML file in the app's assets and then,
 * for the alpha channel only, from an XML file on external storage whose entries overwrite the
 * asset values. The single instance is built lazily by the holder class, and its constructor does
 * the loading. The static getters read the fields directly, so they return the field defaults
 * until getInstance has run once. On its first call, getInstance also reads the package's version
 * code and name.
 */
package com.renvozo.meipaimv.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Xml;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.util.debug.DebugFlags;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Application配置数据类
 *
 */
public class ApplicationConfigure {

    /**
     * Result kinds of getApiEnviron, chosen from the host string.
     */
    public enum APIEnviron {PRE, BETA, NEW}

    /**
     * Default host, and the exact value getApiEnviron maps to NEW.
     */
    private static final String HOST_NEW = "https://api.app.example";
    private static final String CHANNEL_FILE_NAME = "channel/appconfig.xml";
    /**
     * Set by loadVersionInfo, even when the package lookup fails, so getInstance reads version
     * info only once.
     */
    private static boolean initialized = false;
    /**
     * Set as soon as the external test file exists, whether or not it parses.
     */
    private static boolean testConfigLoaded = false;
    private static boolean isBeta = false;
    private static String apiChannel;
    // 后台Host域名
    private static String host = HOST_NEW;
    private static boolean isMaaOpen = false;
    private static boolean isUpdateClose = false;
    private static boolean isBannerClose = false;
    private static boolean openTipsFollowHomepage = false;
    private static boolean statisticsSmallWindowAct = false;
    private static boolean webviewCanDownload = true;
    private static boolean appInsideDownloadable = true;
    private static String channelId;
    /**
     * Twenty minutes, 1,200,000 ms, unless the XML gives a number that replaces it as read.
     */
    private static long channelAutoRefreshInterval = 20 * DateUtils.MINUTE_IN_MILLIS;

    private static boolean ffmpegAvLog = false;
    private static boolean ffmpegFdebug = false;
    private static boolean showNeedImeiDialog = false;

    private static boolean hideUploadVideoView = false;
    private static boolean hideCameraByNoLogin = false;

    private static int pushTimeDistance = 0;

    /**
     * Stays -1 until the XML gives a parsable number.
     */
    private static long defaultChannelId = -1;

    private int versionCode = 0;
    private String versionName = null;

    /**
     * The holder class is initialized on first access to INSTANCE, and that access is what runs
     * the constructor and loads the config.
     */
    private static class InstanceHolder {
        static final ApplicationConfigure INSTANCE = new ApplicationConfigure();
    }

    /**
     * Touching INSTANCE here also triggers the config load on the first call; later calls skip the
     * version lookup.
     */
    public static ApplicationConfigure getInstance() {
        if (!initialized) {
            InstanceHolder.INSTANCE.loadVersionInfo(BaseApplication.getApplication());
        }
        return InstanceHolder.INSTANCE;
    }

    private ApplicationConfigure() {
        loadConfig();
    }

    /**
     * Walks every XML event. For each start tag with at least one attribute, the first attribute's
     * value is the setting key, and nextText reads that element's text as the value. Keys that
     * match nothing are ignored.
     */
    private void parseXml(XmlPullParser parser) {

        String attrValue;
        String temp;
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        if (parser.getAttributeCount() > 0) {
                            // Only the first attribute is read; its name is not checked.
                            attrValue = parser.getAttributeValue(0);
                            if ("is_beta".equals(attrValue)) {
                                temp = parser.nextText();// 获取子标签的值
                                // 针对Beta使用
                                try {
                                    // parseBoolean yields true only for "true" in any letter case,
                                    // so any other text, including an empty element, sets false.
                                    isBeta = Boolean.parseBoolean(temp);
                                } catch (Exception e) {
                                    Debug.logMessage("isBeta: " + temp);
                                }

                            } else if ("is_need_check_for_close".equals(attrValue)) {
                                // 该项不读取

                            } else if ("push_time_distance".equals(attrValue)) {
                                // Calling nextText while on a start tag consumes the text up to
                                // the matching end tag.
                                temp = parser.nextText();
                                try {
                                    // Non-numeric text throws here and is logged, keeping the
                                    // previous value.
                                    pushTimeDistance = Integer.parseInt(temp);
                                } catch (Exception e) {
                                    Debug.logMessage("push_time_distance: " + temp);
                                }
                            } else if ("host".equals(attrValue)) {
                                temp = parser.nextText();
                                // Empty text leaves the current host in place, so a blank entry
                                // never clears it.
                                if (!TextUtils.isEmpty(temp)) {
                                    host = temp;
                                }
                            } else if ("api_channel".equals(attrValue)) {
                                temp = parser.nextText();
                                if (!TextUtils.isEmpty(temp)) {
                                    apiChannel = temp;
                                }

                            } else if ("is_maa_open".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    isMaaOpen = Boolean.parseBoolean(temp);
                                } catch (Exception e) {
                                    Debug.logMessage("isMaaOpen: " + isMaaOpen);
                                }
                            } else if ("is_me_bannner_close".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    isBannerClose = Boolean.parseBoolean(temp);
                                } catch (Exception e) {
                                    Debug.logMessage("isBannerClose: " + isBannerClose);
                                }
                            } else if ("is_update_close".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    isUpdateClose = Boolean.parseBoolean(temp);
                                } catch (Exception e) {
                                    Debug.logMessage("isUpdateClose: " + isUpdateClose);
                                }
                            } else if ("statistics_small_window_act".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    statisticsSmallWindowAct = Boolean.parseBoolean(temp);
                                } catch (Exception ignored) {
                                }
                            } else if ("webview_can_download".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    webviewCanDownload = Boolean.parseBoolean(temp);
                                } catch (Exception ignored) {
                                }
                            } else if ("app_inside_downloadable".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    appInsideDownloadable = Boolean.parseBoolean(temp);
                                } catch (Exception ignored) {
                                }
                            } else if ("channel_id".equals(attrValue)) {
                                // Stored as-is, including empty text, so isAlphaChannel and
                                // isGoogleChannel compare against exactly this string.
                                channelId = parser.nextText();
                            } else if ("open_tips_follow_homepage".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    openTipsFollowHomepage = Boolean.parseBoolean(temp);
                                } catch (Exception ignored) {
                                }
                            } else if ("channel_auto_refresh_interval".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    // A value that does not parse as a long keeps the earlier
                                    // interval.
                                    channelAutoRefreshInterval = Long.parseLong(temp);
                                } catch (Exception ignored) {
                                }
                            } else if ("default_channel_id".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    defaultChannelId = Long.parseLong(temp);
                                } catch (Exception ignored) {
                                }
                            } else if ("ffmpeg_av_log".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    ffmpegAvLog = Boolean.parseBoolean(temp);
                                } catch (Exception ignored) {
                                }
                            } else if ("ffmpeg_fdebug".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    ffmpegFdebug = Boolean.parseBoolean(temp);
                                } catch (Exception ignored) {
                                }
                            } else if ("show_need_imei_dialog_on_mainactivity".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    showNeedImeiDialog = Boolean.parseBoolean(temp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("is_need_hide_upload_video_view".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    hideUploadVideoView = Boolean.parseBoolean(temp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("is_need_hide_camera_by_no_login".equals(attrValue)) {
                                temp = parser.nextText();
                                try {
                                    hideCameraByNoLogin = Boolean.parseBoolean(temp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                // After nextText the parser sits on the end tag, so next() moves past it to the
                // following event.
                event = parser.next();
            }
        } catch (Exception e) {
            // Any parse error ends the walk; fields set before the error keep their new values.
            Debug.logThrowable(e);
        }
    }

    public static boolean isAlphaChannel() {
        // Null-safe: with no channel_id loaded this is false.
        return "alpha".equals(getChannelId());
    }

    public static boolean isGoogleChannel() {
        return "google".equals(getChannelId());
    }

    public static boolean isBeta() {
        return isBeta;
    }

    public static String getApiChannel() {
        return apiChannel;
    }


    public static String getHost() {
        return host;
    }

    public static boolean isPreHost() {
        // A substring test on the host, unlike getApiEnviron, which returns PRE for any host that
        // is neither empty, nor the default host, nor contains "beta".
        return host.contains("pre");
    }

    public static boolean isBetaHost() {
        return host.contains("beta");
    }

    public static boolean isUpdateClose() {
        return isUpdateClose;
    }

    public static boolean isBannerClose() {
        return isBannerClose;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static boolean isFfmpegAvLog() {
        return ffmpegAvLog;
    }

    public static boolean isFfmpegFdebug() {
        return ffmpegFdebug;
    }

    public static boolean isShowNeedImeiDialog() {
        return showNeedImeiDialog;
    }

    public static boolean isAlphaEnvironment() {
        return isAlphaChannel();
    }

    public static boolean isPreOrBeta() {
        return isPreHost() || isBetaHost();
    }

    /**
     * True for the alpha channel or whenever DebugFlags reports a debug build.
     */
    public static boolean isInternalBuild() {
        return (isAlphaChannel() || DebugFlags.isDebug());
    }

    public static APIEnviron getApiEnviron() {
        // Checked in order: an empty host gives PRE, an exact match of the default host gives NEW,
        // a host containing "beta" gives BETA, and any other host gives PRE.
        if (TextUtils.isEmpty(host)) {
            return APIEnviron.PRE;
        }
        if (host.equals(HOST_NEW)) {
            return APIEnviron.NEW;
        } else if (host.contains("beta")) {
            return APIEnviron.BETA;
        }
        return APIEnviron.PRE;
    }

    private void loadConfig() {
        // The asset file must come first, because the alpha check below reads the channel_id it
        // sets.
        loadAssetConfig();

        if (isAlphaChannel()) {
            // Runs after the asset load, so any key present in the test file overwrites the asset
            // value.
            loadTestConfigFromSdcard();
        }
    }

    private void loadTestConfigFromSdcard() {
        // A fixed file name at the top of external storage.
        File file = new File(Environment.getExternalStorageDirectory() + "/ConfigForTest_YOUYAN" + ".xml");
        if (file.exists()) {
            testConfigLoaded = true;
            FileInputStream inputStream = null;
            BufferedInputStream bufferedInputStream = null;
            try {
                inputStream = new FileInputStream(file);
                // An 80 KB buffer, 8 × 10 × 1024 = 81,920 bytes.
                bufferedInputStream = new BufferedInputStream(inputStream, 8 * 10 * 1024);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(bufferedInputStream, "UTF-8");
                parseXml(parser);
            } catch (Exception e) {
                Debug.logError(e);
            } finally {
                // Both streams are closed on every path, each in its own try, so a failure closing
                // one still lets the other close.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        Debug.logThrowable(e);
                    }
                }
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        Debug.logThrowable(e);
                    }
                }
            }
        }
    }

    private void loadAssetConfig() {
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            AssetManager assetManager = BaseApplication.getApplication().getAssets();
            // If the asset is missing, the exception is logged and every field keeps its default.
            inputStream = assetManager.open(CHANNEL_FILE_NAME);
            bufferedInputStream = new BufferedInputStream(inputStream, 8 * 10 * 1024);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(bufferedInputStream, "UTF-8");
            parseXml(pullParser);
        } catch (Exception t) {
            Debug.logError(t);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Debug.logThrowable(e);
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    Debug.logThrowable(e);
                }
            }
        }
    }

    public void loadVersionInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            // Flag 0 requests only the basic package info, which holds the version code and name.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Set outside the try, so a failed lookup leaves versionCode 0 and versionName null and is
        // not retried.
        initialized = true;
    }

}
