/*
 * One boolean in the "MessageConfig" preferences telling whether old message data should be
 * cleared; it reads true until set, and writes commit synchronously.
 */
package com.renvozo.meipaimv.config;

import android.content.Context;

import com.renvozo.meipaimv.MeiPaiApplication;

public class MessageConfig {
    public static void setClearOldDatas(boolean value) {
        MeiPaiApplication.getInstance().getSharedPreferences("MessageConfig", Context.MODE_PRIVATE).edit().putBoolean("CLEAR_OLD_DATAS", value).commit();
    }

    public static boolean isClearOldDatas() {
        return MeiPaiApplication.getInstance().getSharedPreferences("MessageConfig", Context.MODE_PRIVATE).getBoolean("CLEAR_OLD_DATAS", true);
    }
}
