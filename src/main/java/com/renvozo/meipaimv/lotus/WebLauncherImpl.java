/*
 * Lotus interface keyed "WebLauncher" for opening an online web page from a context with
 * LaunchWebParams; WebLauncherProxy supplies the matching method.
 */
package com.renvozo.meipaimv.lotus;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.renvozo.library.lotus.base.LotusImpl;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

@LotusImpl("WebLauncher")
@Keep
public interface WebLauncherImpl {

    void openOnlineWebActivity(@NonNull Context context, @NonNull LaunchWebParams params);

}
