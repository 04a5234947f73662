/*
 * Lets the page pick an image and get it back. openAlbum stores the size limits and handler in
 * static fields, offers the request to jsCallback.handleUrl, and otherwise opens a system image
 * chooser. Later, runWithUri resolves the picked file's path, and evaluateInBackground builds the
 * reply scripts off the main thread from the stored values and then resets them.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.renvozo.library.util.file.UriUtils;
import com.renvozo.webview.ResourceIds;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public class MTCommandOpenAlbumScript extends ScriptHandler {
    /**
     * Static state links the request to its later result, so only one pick can be pending; a
     * second request overwrites the first.
     */
    private static String callbackId = "0";
    private static int maxWidth = 0;
    private static int maxHeight = 0;

    public MTCommandOpenAlbumScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public boolean runCommand() {
        sendResult(new ModelCallback<Model>(Model.class) {
            @Override
            public void onModelParsed(Model model) {
                openAlbum(model);
            }

        });
        return true;
    }

    private void openAlbum(Model model) {
        maxHeight = model.height;
        maxWidth = model.width;
        callbackId = getHandler();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // When the host handles the request, no chooser is shown.
        boolean isAppHandle = (jsCallback != null) && jsCallback.handleUrl(activity, toJson(model.data));

        if (!isAppHandle) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // The chosen image comes back through the activity's onActivityResult under this
            // request code; this class answers the page only when runWithUri or
            // evaluateInBackground is called.
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(ResourceIds.StringResources.meitu_webview_choose_file)), 0x2a9);
        }
    }

    /**
     * Resolves the picked image's path and posts it back to the page.
     */
    public static void runWithUri(WebView webView, Uri uri) {
        String picPath = UriUtils.getFilePath(webView.getContext(), uri);
        evaluateInBackground(webView, picPath);
    }

    public static void evaluateInBackground(final WebView webView, final String picPath) {
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... voids) {

                return MTJavaScriptFactory.getCameraDataScripts(callbackId, picPath, maxWidth, maxHeight);
            }

            @Override
            protected void onPostExecute(String[] scripts) {
                // State is reset only after the scripts were built, restoring the "0" handler and
                // zero limits for the next pick.
                maxWidth = maxHeight = 0;
                callbackId = "0";
                if (webView != null) {
                    // The array must hold at least two scripts, which are loaded in this order.
                    webView.loadUrl(scripts[0]);
                    webView.loadUrl(scripts[1]);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class Model implements UnProguard {
        public int width;
        public int height;

        public HashMap data;
    }
}
