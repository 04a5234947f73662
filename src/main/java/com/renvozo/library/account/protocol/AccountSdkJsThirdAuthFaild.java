/*
 * Reports a failed third-party authorization from a web page by posting a ThirdAuthFailedEvent
 * with the activity, type, code and message. These values come from the script's data when the
 * bridge has a handler, otherwise from the URI's query parameters.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.ThirdAuthFailedEvent;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

public class AccountSdkJsThirdAuthFaild extends JsProtocolHandler {

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, final Activity activity, CommonWebView webView) {
        AccountJsBridge scriptHandler = new AccountJsBridge(activity, webView, uri);
        if (scriptHandler.hasHandler()) {
            scriptHandler.invokeScript(scriptHandler.new ModelCallback<Model>(Model.class) {
                @Override
                protected void onModelParsed(Model model) {
                    if (model != null) {
                        // The code here is whatever int the parsed Model holds; the -1 default
                        // applies only to the query-parameter path.
                        EventBus.getDefault().post(new ThirdAuthFailedEvent(activity, model.type, model.code, model.message));
                    }
                }
            });
        } else {
            String type = getQueryParam(uri, "type");
            String message = getQueryParam(uri, "message");
            String strCode = getQueryParam(uri, "code");
            // -1 stands for a missing or non-numeric code. For example, code=abc fails to parse
            // and the event carries -1, while code=401 gives 401; a null string also throws
            // NumberFormatException.
            int code = -1;
            try {
                code = Integer.parseInt(strCode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new ThirdAuthFailedEvent(activity, type, code, message));
        }
        return true;
    }

    @Override
    public void onRelease(Uri uri) {

    }

    public static class Model implements UnProguard {
        public int code;
        public String type;
        public String message;
    }
}
