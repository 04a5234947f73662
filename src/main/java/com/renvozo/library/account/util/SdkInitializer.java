/*
 * Runs a data migration at SDK start, keyed on an integer stored in shared preferences. When the
 * stored version is below the target, a legacy login token is moved into the current store. The
 * unpacked web module directory is then deleted so it gets unpacked again, and the new version is
 * saved. An exception before the save is printed and leaves the stored version unchanged, so the
 * steps repeat on a later call.
 */
package com.renvozo.library.account.util;

import android.content.SharedPreferences;
import android.os.Environment;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.io.FileUtils;
import com.renvozo.webview.utils.WebH5ModuleUtils;

/**
 * 负责SDK启动相关工作
 */
public class SdkInitializer {
    protected static void checkModuleVersion() {
        try {
            // When external storage is not mounted nothing happens and the version stays as it
            // was, so the check repeats later.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }

            //检查Module数据的版本信息
            int moduleVersion = getDataVersion();

            int targetVersion = 2409;
            if (moduleVersion < targetVersion) {
                // Order matters: the stored login is saved through storeAccessToken before
                // clearLegacyToken runs.
                AccountSdkLoginConnectBean accountSdkLoginConnectBean = AccountTokenStore.restoreLegacyToken();
                if (accountSdkLoginConnectBean != null) {
                    AccountTokenStore.storeAccessToken(accountSdkLoginConnectBean, AccountSdk.loadClientId());
                    AccountTokenStore.clearLegacyToken();
                }

                //需要重新解压
                AccountSdkLog.debug("account module need reZip");
                // The directory is deleted even when no legacy token was found.
                FileUtils.deleteDirectory(WebH5ModuleUtils.getModuleDir("MTAccountWebUI"), true);

                //保存版本信息
                saveDataVersion(targetVersion);
            } else {
                AccountSdkLog.debug("account module version " + moduleVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存目前解压后的Module的数据版本
     *
     * @param nVersion 版本号
     */
    private static void saveDataVersion(int nVersion) {
        // Uses the same file name and mode as getDataVersion, which must match for the value to be
        // read back; apply writes asynchronously.
        SharedPreferences settings = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", 32768);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("PREFERENCES_DATA_VERSION", nVersion);
        editor.apply();
    }

    /**
     * 获取目前保存的Module的数据版本
     *
     * @return 版本号
     */
    private static int getDataVersion() {
        SharedPreferences msp = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_DATA_TABLE", 32768);
        return msp.getInt("PREFERENCES_DATA_VERSION", 0);
    }
}
