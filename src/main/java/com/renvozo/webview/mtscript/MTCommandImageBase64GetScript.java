/*
 * Returns an image to a trusted page as the script built by
 * MTJavaScriptFactory.getImageShareScript, and resolves the file off the main thread. The page's
 * pic is tried first as a path and then relative to the module root directory. Any failure sends
 * the prepared code 110 reply.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.io.FileUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebH5ModuleUtils;
import com.renvozo.webview.utils.WebViewUtils;

public class MTCommandImageBase64GetScript extends ScriptHandler {
    public MTCommandImageBase64GetScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public boolean runCommand() {
        if (!isTrustedUrl()) {
            WebViewUtils.logError("MTScript", "current url is not in WHITE LIST.");
        } else {
            sendResult(new ModelCallback<Model>(Model.class) {
                @Override
                public void onModelParsed(Model model) {
                    encodeImageAsync(model);
                }

            });
        }
        return true;
    }

    private void encodeImageAsync(final Model model) {
        // A new named thread is started for every request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The failure reply is prepared first, so an empty path, a missing file or an
                // exception all send it.
                String result = MTJavaScriptFactory.getCodeScript(getHandler(), 110);

                try {
                    String imgPath = model.pic;
                    if (!TextUtils.isEmpty(imgPath)) {
                        if (!FileUtils.fileExists(imgPath)) {
                            // Falls back to the module directory: pic "img/a.png" becomes the
                            // getModuleDir("") result plus "/img/a.png".
                            imgPath = WebH5ModuleUtils.getModuleDir("") + "/" + model.pic;
                        }

                        if (FileUtils.fileExists(imgPath)) {
                            result = MTJavaScriptFactory.getImageShareScript(getHandler(), imgPath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // loadUrl is called from this worker thread, not from the main thread.
                loadUrl(result);
            }
        }, "CommonWebView-MTCommandImageBase64GetScript").start();
    }

    public static class Model implements UnProguard {
        public String pic;
    }

}
