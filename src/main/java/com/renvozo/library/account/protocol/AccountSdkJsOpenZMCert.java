/*
 * Starts a certification flow for a web page by posting an OpenZMCertEvent on the default EventBus
 * with the activity, the web view and a biz number. With a script handler, the number is read from
 * the biz_no field of the raw JSON reply; without one, it comes from the URI's biz_no query
 * parameter. Requests with no activity are declined with false.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.event.OpenZMCertEvent;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AccountSdkJsOpenZMCert extends JsProtocolHandler{

    private static String handlerKey = "handler";

    private static String handlerValue;

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, final Activity activity, final CommonWebView webView) {
        if(activity == null){
            return false;
        }

        AccountJsBridge scriptHandler = new AccountJsBridge(activity, webView, uri);
        boolean hasHandler = scriptHandler.hasHandler();
        handlerValue = getQueryParam(uri, handlerKey);
        if (hasHandler) {
            scriptHandler.invokeScript(scriptHandler.new ModelCallback<Model>(Model.class) {
                @Override
                protected void parseJson(String json) {
                    String bizNo = null;

                    try {
                        JSONObject obj = new JSONObject(json);
                        // optString yields an empty string rather than null when biz_no is
                        // missing, so only a parse failure leaves bizNo null.
                        bizNo = obj.optString("biz_no");
                    } catch (Exception e) {
                        AccountSdkLog.warn(e.getMessage());
                    } finally {
                        // the event is posted even when parsing fails, then without a biz number
                        AccountSdkLog.debug("post AccountSdkOpenZMCertEvent1");
                        EventBus.getDefault().post(new OpenZMCertEvent(activity, webView, bizNo));
                    }
                }

                @Override
                protected void onModelParsed(Model model) {

                }
            });
        } else {
            // getQueryParam returns null when the parameter is absent, so the event can carry a
            // null number.
            String bizNo = getQueryParam(uri, "biz_no");
            AccountSdkLog.debug("post AccountSdkOpenZMCertEvent2");
            EventBus.getDefault().post(new OpenZMCertEvent(activity, webView, bizNo));
        }

        return true;
    }

    @Override
    public void onRelease(Uri uri) {

    }

    public static class Model implements UnProguard {

    }
}
