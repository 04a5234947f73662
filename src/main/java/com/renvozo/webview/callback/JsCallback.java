/*
 * A single callback that receives a script call's context, URL, parameters and callback list.
 */
package com.renvozo.webview.callback;

import android.content.Context;

import java.util.HashMap;

public interface JsCallback {

    void onScriptResult(Context context, String url,
            HashMap<String, String> params, String callbackList);
}
