/*
 * Reports a submitted safety verification from a web page by posting a SafetyVerifySubmitEvent
 * with the activity and a type. The type comes from the script's data when the bridge has a
 * handler, or from the URI's type parameter otherwise. The activity is left open.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.SafetyVerifySubmitEvent;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

public class AccountSdkJsSafetyVerifiySubmited extends JsProtocolHandler {

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        AccountJsBridge scriptHandler = new AccountJsBridge(activity, webView, uri);
        if (scriptHandler.hasHandler()) {
            // Parses into AccountSdkJsSafetyVerified.Model, which has the same single type field
            // as this class's Model.
            scriptHandler.invokeScript(scriptHandler.new ModelCallback<AccountSdkJsSafetyVerified.Model>(AccountSdkJsSafetyVerified.Model.class) {
                @Override
                protected void onModelParsed(AccountSdkJsSafetyVerified.Model model) {
                    if (model != null) {
                        postSubmitted(activity, model.type);
                    }
                }
            });
        } else {
            postSubmitted(activity, getQueryParam(uri, "type"));
        }
        return true;
    }

    /**
     * activity may be null here; it is passed to the event without a check.
     */
    private void postSubmitted(Activity activity, String type) {
        EventBus.getDefault().post(new SafetyVerifySubmitEvent(activity, type));
    }

    @Override
    public void onRelease(Uri uri) {

    }

    public static class Model implements UnProguard {
        public String type;
    }
}
