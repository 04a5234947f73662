/*
 * Handles a page's request to open the camera. The model's width and height and the call's handler
 * are kept in static fields, then a capture intent is started with an output file whose path is
 * also kept statically. processCameraResult later turns that path, or a url it is given, into two
 * scripts that it runs in the WebView. Because this pending state is static, only one capture can
 * be outstanding, and a second request overwrites the first one's size, handler and path.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvozo.library.util.storage.StorageUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.CameraFileUtils;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebViewUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;

public class MTCommandOpenCameraScript extends ScriptHandler {

    /**
     * Output file of the most recent capture; processCameraResult reads it and clears it when it
     * is given no url.
     */
    private static String imagePath = null;
    private static int pendingWidth = 0;
    private static int pendingHeight = 0;
    /**
     * "0" is both the starting value and the value deliverResults resets to after a result has
     * been sent.
     */
    private static String pendingHandler = "0";

    public MTCommandOpenCameraScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    private void openCamera(Model model) {
        pendingHeight = model.height;
        pendingWidth = model.width;
        // These are saved before the null-activity check, so the pending values change even when
        // the camera never opens.
        pendingHandler = getHandler();

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        //打开相机
        if (jsCallback != null) {
            // A true answer means the callback has taken over the request, so no camera intent is
            // started.
            boolean needInterrupt = jsCallback.isSchemeSupported(activity, decodeHash(model.data));
            if (needInterrupt) {
                return;
            }
        }

        if (StorageUtils.canRead()
                && StorageUtils.canWrite()) {
            try {
                imagePath = CameraFileUtils.getCameraSavePath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                // The request code 680 is the only link between this launch and the activity's
                // result handling.
                activity.startActivityForResult(intent, 680);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            WebViewUtils.logError("MTScript","无法读写存储卡, 不能启动相机");
        }
    }

    /**
     * Passes the captured photo back to the page.
     */
    public static void processCameraResult(final WebView webView, final String url) {

        new AsyncTask<Void, Void, String[]>() {

            protected String[] fetchResultUrls(Void... v) {
                String resultPath;
                // A null or empty url falls back to the stored capture path, which is cleared so
                // that it is used only once.
                if (TextUtils.isEmpty(url)) {
                    resultPath = imagePath;
                    imagePath = null;
                } else {
                    resultPath = url;
                }
                return MTJavaScriptFactory.getCameraDataScripts(pendingHandler, resultPath, pendingWidth, pendingHeight);
            }

            protected void deliverResults(String[] js) {
                // This runs on the main thread after the scripts were built in the background;
                // js[0] is loaded before js[1].
                pendingHeight = pendingWidth = 0;
                pendingHandler = "0";
                if (webView != null) {
                    webView.loadUrl(js[0]);
                    webView.loadUrl(js[1]);
                }
            }

            @Override
            protected String[] doInBackground(Void... params) {
                return fetchResultUrls(params);
            }

            @Override
            protected void onPostExecute(String[] js) {
                deliverResults(js);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
                openCamera(model);
            }
        });
        return true;
    }

    public static class Model implements UnProguard {
        public HashMap data;
        public int height;
        public int width;
    }
}
