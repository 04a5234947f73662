/*
 * Handles the end of a safety verification page. It posts a SafetyVerifiedEvent whose type comes
 * from the script's data when a handler exists, or from the URI's type parameter otherwise, and
 * then finishes the activity. A static helper also builds a safety dispatch URL from an action, op
 * type and result.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.event.SafetyVerifiedEvent;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.ScriptHandler;
import com.renvozo.webview.utils.UnProguard;

import org.greenrobot.eventbus.EventBus;

public class AccountSdkJsSafetyVerified extends JsProtocolHandler {

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public boolean handle(Uri uri, Activity activity, CommonWebView webView) {
        AccountJsBridge scriptHandler = new AccountJsBridge(activity, webView, uri);
        if (scriptHandler.hasHandler()) {
            scriptHandler.invokeScript(scriptHandler.new ModelCallback<Model>(Model.class) {
                @Override
                protected void onModelParsed(Model model) {
                    if (model != null) {
                        postResultAndFinish(activity, model.type);
                    }
                }
            });
        } else {
            postResultAndFinish(activity, getQueryParam(uri, "type"));
        }
        return true;
    }

    /**
     * Builds base + "#!/safety/dispatch?" + params, with an optional message. For example, action
     * "x", opType 2, a common ticket and result "ok" give
     * "action=x&op_type=2&ignore=1&message=ok". The web view activity's base URL takes priority
     * over verifyH5Domain, and null is returned when both are empty.
     */
    public static String buildDispatchUrl(String action, boolean isCommonClientTicket, String result,
                                          int opType, String verifyH5Domain, Context context) {
        int ignore = 0;
        if (isCommonClientTicket) {
            ignore = 1;
        }

        String message = "";
        if (!TextUtils.isEmpty(result)) {
            message = "&message=" + result;
        }

        String param = "action=" + action + "&op_type=" + opType + "&ignore=" + ignore + message;
        if (!TextUtils.isEmpty(AccountSdkWebViewActivity.getBaseUrl())) {
            return AccountSdkWebViewActivity.getBaseUrl() + "#!/safety/dispatch?" + param;
        } else if (!TextUtils.isEmpty(verifyH5Domain)) {
            return verifyH5Domain + "#!/safety/dispatch?" + param;
        }
        return null;
    }

    /**
     * The event is posted before the finish, and a null activity skips only the finish.
     */
    private void postResultAndFinish(Activity activity, String type) {
        EventBus.getDefault().post(new SafetyVerifiedEvent(type));

        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onRelease(Uri uri) {

    }

    public static class Model implements UnProguard {
        public String type;
    }
}
