/*
 * Serves the "SettingFragment" key; globalLogout is static and calls SettingsFragment.logout
 * without needing a fragment instance.
 */
package com.renvozo.meipaimv.lotus;

import android.support.annotation.Keep;

import com.renvozo.library.lotus.base.LotusProxy;
import com.renvozo.meipaimv.community.settings.SettingsFragment;

@Keep
@LotusProxy("SettingFragment")
public class SettingFragmentProxy {

    public static void globalLogout() {
        SettingsFragment.logout();
    }
}
