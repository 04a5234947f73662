/*
 * Share menu entry described by Android resource ids: one drawable for the normal state, one for
 * the selected state, and a string title.
 */
package com.renvozo.meipaimv.community.share.icon;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class ShareItemRes implements ShareItem {
    public final int iconRes;
    public final int selectedIconRes;
    public final int titleRes;
    
    public ShareItemRes(@DrawableRes int iconRes, @DrawableRes int selectedIconRes, @StringRes int titleRes) {
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.titleRes = titleRes;
    }
}
