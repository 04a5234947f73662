/*
 * Lotus interface keyed "SettingFragment" exposing only a global logout.
 */
package com.renvozo.meipaimv.lotus;

import android.support.annotation.Keep;

import com.renvozo.library.lotus.base.LotusImpl;

@LotusImpl("SettingFragment")
@Keep
public interface SettingFragmentImpl {

    void globalLogout();

}
