/*
 * Records a banner's id by appending it, in brackets, to one string in the "SUGGESTION_CONFIG"
 * preferences.
 */
package com.renvozo.meipaimv.config;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.meipaimv.bean.HotBannerBean;

public class HotBannerConfig {
    public static void saveBannerId(HotBannerBean bannerBean){
        if (bannerBean != null){
            try {
                // For example, a stored "[12]" plus id 34 becomes "[12][34]"; the same id is
                // appended again if saved twice, and a null id throws inside the try and leaves
                // the string as it was.
                String str = SharedPrefsUtils.getString("SUGGESTION_CONFIG", "BANNER_ID", "") + "[" + bannerBean.getId().longValue() +"]";
                SharedPrefsUtils.putString("SUGGESTION_CONFIG", "BANNER_ID", str);
            }catch (Exception e){
                Debug.logError(e);
            }
        }
    }
}
