/*
 * Clears the "tip shown" flag for the double-click-like tip in the "DoubleClickLikeMvConfig"
 * preferences, so the tip counts as unseen again; commit writes synchronously.
 */
package com.renvozo.meipaimv.config;

import android.content.Context;

import com.renvozo.meipaimv.MeiPaiApplication;

/**
 * 双击点赞配置文件类
 */
public abstract class DoubleClickLikeConfig {
    public static void resetSkillTip() {
        MeiPaiApplication.getInstance().getSharedPreferences("DoubleClickLikeMvConfig", Context.MODE_PRIVATE).edit().putBoolean("KEY_IS_SKILL_TIP_SHOWN", false).commit();
    }

    /**
     * Page type 0 uses the plain key; any other type has its own key with the type appended, e.g.
     * type 3 clears "KEY_IS_SKILL_TIP_SHOWN_3".
     */
    public static void resetSkillTip(int pageType) {
        if (pageType == 0) {
            resetSkillTip();
        } else {
            MeiPaiApplication.getInstance().getSharedPreferences("DoubleClickLikeMvConfig", Context.MODE_PRIVATE).edit().putBoolean("KEY_IS_SKILL_TIP_SHOWN_"+pageType, false).commit();
        }
    }
}
