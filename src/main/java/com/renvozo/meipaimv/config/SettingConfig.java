/*
 * Static getters and setters over one preferences file, "setting_config". Some methods take a
 * Context and others use the application from BaseApplication, but both reach the same file.
 * Setters use apply, which updates the in-memory values at once and writes to disk later. The
 * auto-play flag is also cached in a static field: isAutoPlay fills it on first read, and
 * setAutoPlay updates it.
 */
package com.renvozo.meipaimv.config;

import android.app.Application;
import android.content.Context;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.community.settings.privacy.DirectMessagesLimit;

/**
 * 设置类
 */
public abstract class SettingConfig {
    public static final void setAppVersion(int version) {
        BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putInt("app_version", version).apply();
    }

    public static final void setDirectMessagesLimit(Context context,String value) {
        context.getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putString("KEY_DIRECT_MESSAGES_LIMIT", value).apply();
    }

    public static final void setAutoPlay(Context context, boolean value) {
        // The cache is updated along with the stored key, so later isAutoPlay calls return the new
        // value without reading preferences.
        autoPlayCache = value;
        context.getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putBoolean("autoPlay", value).apply();
    }

    /**
     * Null means not yet read; once filled, it is kept for the life of the process.
     */
    private static Boolean autoPlayCache = null;


    public static void setRollFriendAddressTimestamp(String roll_friend_address_timestamp) {
        BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putString("roll_friend_address_timestamp", roll_friend_address_timestamp).apply();
    }

    public static void setMeTabHasNewVersion(boolean hasNewVersion){
        BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putBoolean("SP_KEY_ME_TAB_HAS_NEW_VERSION", hasNewVersion).apply();
    }

    public static final boolean isAutoPlayAllowed() {
        Application app = BaseApplication.getApplication();
        // Off Wi-Fi this is always false whatever the setting; on Wi-Fi it is the stored choice.
        if (NetworkUtils.isWifiConnected(app)) {
            return isAutoPlay(app);

        } else {
            return false;
        }
    }

    public static final boolean isAutoPlay(Context context) {
        if (autoPlayCache == null) {
            // Defaults to true when the user never set it.
            autoPlayCache = context.getSharedPreferences("setting_config", Context.MODE_PRIVATE).getBoolean("autoPlay", true);
        }
        return autoPlayCache;
    }

    public static final int getAppVersion() {
        // 0 when no version has been stored.
        return BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).getInt("app_version", 0);
    }

    public static final void setAppVersionShowCount(int count) {
        BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putInt("app_version_show_count", count).apply();
    }

    public static final void setCanPush(Context context, boolean value) {
        context.getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putBoolean("canPush", value).apply();
    }

    public static void setRollFriendHistoryInfo(String info) {
        BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putString("roll_friend_history_info", info).apply();
    }


    public static final boolean isCanPush(Context context) {
        // Push is allowed by default until set to false.
        return context.getSharedPreferences("setting_config", Context.MODE_PRIVATE).getBoolean("canPush", true);
    }

    public static final int getAppVersionShowCount() {
        return BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).getInt("app_version_show_count", 0);
    }

    public static final String getDirectMessagesLimit(Context context) {
        // When nothing is stored, the value of DirectMessagesLimit.ALL is returned.
        return context.getSharedPreferences("setting_config", Context.MODE_PRIVATE).getString("KEY_DIRECT_MESSAGES_LIMIT", DirectMessagesLimit.ALL.getValue());
    }

    public static final void setBetaTipsCountNew(int count) {
        BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putInt("beta_tips_count_new", count).apply();
    }

    //设置「是否允许保存图片和视频」
    public static final void setAllowSaveMedias(Context context, boolean value) {
        context.getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putBoolean("KEY_ALLOW_SAVE_MEDIAS", value).apply();
    }

    public static void setSearchUnityHistoryInfo(String info) {
        BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putString("search_unity_history_info", info).apply();
    }

    //设其「是否不允许陌生人评论」
    public static final void setDisallowStrangerComment(Context context, boolean value) {
        context.getSharedPreferences("setting_config", Context.MODE_PRIVATE).edit().putBoolean("KEY_DISALLOW_STRANGER_COMMENT", value).apply();
    }

    public static final boolean hasBetaTips() {
        // True only for a stored count above 0; an unset, zero or negative count gives false.
        return BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).getInt("beta_tips_count_new", 0) > 0;
    }


    //默认是允许保存图片和视频
    public static final boolean isAllowSaveMedias(Context context) {
        return context.getSharedPreferences("setting_config", Context.MODE_PRIVATE).getBoolean("KEY_ALLOW_SAVE_MEDIAS", true);
    }

    public static String getSearchUnityHistoryInfo() {
        // "-1" when no history has been stored.
        return BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).getString("search_unity_history_info", "-1");
    }

    //默认不是不允许陌生人评论
    public static final boolean isDisallowStrangerComment(Context context) {
        return context.getSharedPreferences("setting_config", Context.MODE_PRIVATE).getBoolean("KEY_DISALLOW_STRANGER_COMMENT", false);
    }


    public static boolean hasMeTabNewVersion(){
        // False until setMeTabHasNewVersion stores true.
        return BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE).getBoolean("SP_KEY_ME_TAB_HAS_NEW_VERSION", false);
    }

}
