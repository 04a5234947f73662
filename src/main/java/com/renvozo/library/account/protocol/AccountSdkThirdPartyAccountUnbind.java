/*
 * Removes an unbound third-party account from the stored login history and announces it. The
 * script's raw JSON reply supplies uid and type. A history bean built from them goes to
 * UserHistoryStore.removeUserHistory, and then a ThirdPlatformUnbindEvent is posted with the type
 * as the platform name. The script is invoked without checking hasHandler, and there is no
 * query-parameter fallback.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.event.ThirdPlatformUnbindEvent;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.UserHistoryStore;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSdkThirdPartyAccountUnbind extends JsProtocolHandler {

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, final Activity activity, CommonWebView webView) {
        AccountJsBridge scriptHandler = new AccountJsBridge(activity, webView, uri);
        scriptHandler.invokeScript(scriptHandler.new ModelCallback<Model>(Model.class) {
            @Override
            protected void parseJson(String json) {
                AccountSdkLog.debug("unbind platform message:" + json);
                try {
                    JSONObject obj = new JSONObject(json);
                    AccountSdkUserHistoryBean userHistory =
                            new AccountSdkUserHistoryBean();
                    userHistory.setUid(obj.optString("uid"));
                    // Missing keys yield empty strings from optString, so the bean may hold an
                    // empty uid or platform.
                    String platformName = obj.optString("type");
                    userHistory.setPlatform(platformName);
                    UserHistoryStore.removeUserHistory(userHistory);
                    EventBus.getDefault().post(new ThirdPlatformUnbindEvent(activity, platformName));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onModelParsed(Model model) {

            }
        });
        return true;
    }

    @Override
    public void onRelease(Uri uri) {

    }

    public static class Model implements UnProguard {

    }
}
