package com.renvozo.meipaimv.lotus;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.renvozo.library.lotus.base.LotusProxy;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

@Keep
@LotusProxy("WebLauncher")
public class WebLauncherProxy {

    /**
     * Public, as Lotus finds the proxy's methods with getMethod. It passes both arguments
     * unchanged to WebLauncher.launch.
     */
    public void openOnlineWebActivity(@NonNull Context context, @NonNull LaunchWebParams params){
        WebLauncher.launch(context,params);
    }
}
