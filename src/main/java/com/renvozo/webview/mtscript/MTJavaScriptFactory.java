/*
 * Builds the javascript: URLs the web view loads. There are three kinds: the bridge that defines
 * MTJs, the init event with the web view's language and parameters, and the answers that post a
 * result back to a waiting callback by handler id. Answers are assembled as JavaScript source
 * text, so the data pieces must already be valid JavaScript values.
 */
package com.renvozo.webview.mtscript;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.FileEncoder;
import com.renvozo.webview.utils.WebH5ModuleUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * The JavaScript the web view runs in the page: the {@code MTJs} bridge and the answers to the
 * page's commands, {@code MTJs.postMessage({handler, data})}.
 */
public class MTJavaScriptFactory {

    /**
     * Defines {@code window.MTJs} unless the page has it: {@code callCommand(name, params, callback)}
     * sends {@code mtcommand://name?handler=id}, {@code getParams(id)} hands the parameters to the
     * command's script, {@code postMessage} answers the callback, {@code dispatchEvent} fires a
     * document event.
     */
    public static String getBridgeScript() {
        // Each callCommand gets a rising id. Its params wait in p until getParams fetches them,
        // and its callback waits in c until postMessage names that id; each is deleted after one
        // use. A hidden iframe loads the mtcommand URL and is removed on the next tick. The early
        // return keeps a second injection from wiping pending callbacks.
        return "javascript:(function(){if(window.MTJs){return;}var c={},p={},n=0;window.MTJs={"
                + "callCommand:function(cmd,params,cb){var h=++n;p[h]=params||{};c[h]=cb;"
                + "var f=document.createElement('iframe');f.style.display='none';"
                + "f.src='mtcommand://'+cmd+'?handler='+h;document.documentElement.appendChild(f);"
                + "setTimeout(function(){f.parentNode.removeChild(f);},0);return h;},"
                + "getParams:function(h){var r=p[h];delete p[h];return JSON.stringify(r||{});},"
                + "postMessage:function(m){var cb=c[m.handler];delete c[m.handler];if(cb){cb(m.data);}},"
                + "dispatchEvent:function(name,data){var e=document.createEvent('Events');"
                + "e.initEvent(name,true,true);e.data=data;document.dispatchEvent(e);}};"
                + "window.MTJs.dispatchEvent('MTJsReady');})();";
    }

    /**
     * The page's start data: the language, the extra data and the extra init parameters of the web
     * view.
     */
    public static String getInitScript(CommonWebView webView) {
        // Errors while filling the object are printed, and the partial object is still sent.
        JSONObject init = new JSONObject();
        try {
            init.put("language", webView.getWebLanguage());
            Map<String, String> params = webView.getExtraJsInitParams();
            if (params != null) {
                for (Map.Entry<String, String> each : params.entrySet()) {
                    // An extra parameter named language overwrites the language set above.
                    init.put(each.getKey(), each.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String json = init.toString();
        String data = webView.getExtraData();
        if (!TextUtils.isEmpty(data)) {
            // Valid JSON is inserted as it is; anything else becomes a quoted string, e.g. abc
            // becomes "abc".
            String value = WebH5ModuleUtils.isValidJson(data) ? data : JSONObject.quote(data);
            // Splices the data member in before the closing brace; e.g. {"language":"en"} with
            // data {"a":1} becomes {"language":"en","data":{"a":1}}, and an empty {} gets no
            // comma.
            json = json.substring(0, json.length() - 1) + (init.length() > 0 ? "," : "") + "\"data\":" + value + "}";
        }
        // The event _init_ carries the JSON object as its data.
        return "javascript:MTJs.dispatchEvent('_init_'," + json + ");";
    }

    /** Answers the command {@code handler} with {@code data}, a JavaScript value. */
    public static String getDataScript(String handler, String data) {
        // data is inserted unquoted, so callers pass a JavaScript literal.
        return "javascript:MTJs.postMessage({handler:" + handlerValue(handler) + ",data:" + data + "});";
    }

    /** Answers the command {@code handler} with a status code only, e.g. 110 for a failure. */
    public static String getCodeScript(String handler, int code) {
        // E.g. handler 5 and code 110 give
        // javascript:MTJs.postMessage({handler:5,data:{code:110}});
        return getDataScript(handler, "{code:" + code + "}");
    }

    /**
     * The bridge, then the answer with the picture at {@code path}, scaled into maxWidth x
     * maxHeight (0 for no limit), as a JPEG data URL; code 110 when it can't be read.
     */
    public static String[] getCameraDataScripts(String handler, String path, int maxWidth, int maxHeight) {
        // The failure answer is the default and is replaced only when the picture loads.
        String answer = getCodeScript(handler, 110);
        if (!TextUtils.isEmpty(path)) {
            // Scaling needs both limits positive; if either is zero, the picture loads at full
            // size.
            Bitmap bitmap = maxWidth > 0 && maxHeight > 0 ? BitmapUtils.loadBitmap(path, maxWidth, maxHeight)
                    : BitmapUtils.loadBitmap(path);
            if (BitmapUtils.isAvailable(bitmap)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // JPEG quality 90; the bitmap is recycled right after compressing because only the
                // bytes are needed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                BitmapUtils.recycleBitmap(bitmap);
                // NO_WRAP keeps the Base64 on one line, which the single-quoted literal below
                // requires.
                String image = "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                // The path is JSON-quoted to escape its characters; the image needs no escaping in
                // single quotes because the prefix and Base64 contain no quote.
                answer = getDataScript(handler, "{code:0,path:" + JSONObject.quote(path) + ",image:'" + image + "'}");
            }
        }
        // The bridge comes first, so MTJs exists when the answer runs.
        return new String[]{getBridgeScript(), answer};
    }

    /** Answers with the file at {@code path} in Base64; code 110 when it can't be read. */
    public static String getImageShareScript(String handler, String path) {
        try {
            // Any encoding failure, e.g. a missing file, becomes code 110.
            return getDataScript(handler, "{code:0,data:'" + FileEncoder.encodeFile(path) + "'}");
        } catch (Exception e) {
            e.printStackTrace();
            return getCodeScript(handler, 110);
        }
    }

    /** Run when the page comes back from the background. */
    public static String getOnResumeScript() {
        return "MTJs.dispatchEvent('_resume_');";
    }

    public static String getClearWebpageUrl() {
        return "about:blank";
    }

    /** A numeric handler stays a number, any other is a quoted string. */
    private static String handlerValue(String handler) {
        if (handler == null) {
            handler = "0";
        }
        // E.g. 12 and -3 stay bare, abc becomes "abc", and null is treated as 0.
        return handler.matches("-?\\d+") ? handler : JSONObject.quote(handler);
    }
}
