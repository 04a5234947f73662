/*
 * Shares an image from a page through the callback's image chooser and, when asked, copies it to
 * the album. Types other than 2 share model.image directly. Type 2 instead shows progress, stores
 * this instance in the static pendingInstance and asks the page to call back; saveShareImage then
 * decodes the page's Base64 data, saves it as a JPEG and shares the saved file as type 3. The
 * static lock lets only one decode run at a time, and pendingInstance is cleared after each
 * attempt so that a late reply reaches no instance.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.io.FileUtils;
import com.renvozo.webview.callback.WebViewHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.DownloadHelper;
import com.renvozo.webview.utils.CameraFileUtils;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebViewUtils;

public class MTCommandSharePhotoScript extends ScriptHandler {
    private String title;
    private boolean shareSaveAlbum;
    /**
     * Shared by all instances, so only one saveShareImage decode and pendingInstance lookup runs
     * at a time.
     */
    private static final Object lock = new Object();
    private static MTCommandSharePhotoScript pendingInstance = null;
    private boolean loadingShown = false;

    public MTCommandSharePhotoScript() {
        super(null, null, null);
    }

    public MTCommandSharePhotoScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    public static void saveShareImage(final String data) {

        // With empty data the waiting instance is dropped and nothing is shared.
        if (!TextUtils.isEmpty(data)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        try {
                            byte[] decode = Base64.decode(data, Base64.NO_WRAP);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                            // If the bytes do not decode to a usable bitmap, nothing is saved or
                            // shared, but the finally block still clears pendingInstance.
                            if (BitmapUtils.isAvailable(bitmap)) {
                                String imageSavePath = CameraFileUtils.getWebViewImagePath();
                                BitmapUtils.saveBitmap(bitmap, imageSavePath, Bitmap.CompressFormat.JPEG);
                                WebViewUtils.scanMediaFile(imageSavePath);
                                if (pendingInstance != null) {
                                    // Type 3 marks a file this class saved, so saveImage copies it
                                    // instead of treating it as a download.
                                    pendingInstance.sharePhoto(imageSavePath, 3);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            pendingInstance = null;
                        }
                    }
                }
            }, "CommonWebView-MTCommandSharePhotoScript-saveShareImage").start();
        } else {
            pendingInstance = null;
        }
    }


    /**
     * 分享图片
     */
    private void sharePhoto(final String imgPath, final int type) {
        // Posted to the UI thread because saveShareImage calls this from its worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsCallback != null) {
                    // This hides only the progress that handleModel showed for type 2.
                    if (loadingShown) {
                        jsCallback.showProgress(getActivity(), false);
                    }
                    WebViewUtils.logInfo("MTScript", "onWebViewSharePhoto [title]" + title + " [img]" + imgPath + " [type]" + type);
                    Activity activity = getActivity();
                    if (activity != null) {
                        jsCallback.openImageChooser(activity,
                                title,
                                imgPath,
                                type,
                                new WebViewHandler.DialogCallback() {
                                });
                    }
                }
                // This runs even without a callback or activity, so saving to the album does not
                // depend on the chooser opening.
                if (shareSaveAlbum) {
                    saveImage(imgPath, type);
                }
            }
        });


    }

    public static void reset() {
        pendingInstance = null;
    }

    /**
     * title, loadingShown and shareSaveAlbum are instance state that sharePhoto reads later on the
     * UI thread, so they are all set before either path starts.
     */
    protected void handleModel(Model model) {
        title = model.title;
        loadingShown = false;

        final String imgPath = model.image;
        int type = model.type;
        // a local file is only copied to the album from a trusted page, or when this script wrote it (type 2)
        shareSaveAlbum = model.saveAlbum && (type == 1 || type == 2 || isTrustedUrl());
        if (type == 2) {
            if (jsCallback != null) {
                loadingShown = true;
                jsCallback.showProgress(getActivity(), true);
            }
            pendingInstance = this;

            // the page answers with the image data, handled by saveShareImage
            loadUrl("javascript:window.postImageData()");
        } else {
            sharePhoto(imgPath, type);
        }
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
                handleModel(model);
            }
        });
        return true;
    }

    protected void saveImage(final String imgPath, final int type) {

        WebViewUtils.logInfo("MTScript", "saveImageAlbum type:" + type);
        // For type 1, imgPath goes to DownloadHelper. Any other type copies the local file to a
        // new camera path and scans it so it appears in the gallery.
        if (type == 1) {
            DownloadHelper.saveImage(imgPath);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String newImgPath = CameraFileUtils.getCameraSavePath();
                        FileUtils.copyFile(imgPath, newImgPath);
                        WebViewUtils.scanMediaFile(newImgPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "CommonWebView-MTCommandSharePhotoScript-saveImageAlbum").start();
        }

    }

    public static class Model implements UnProguard {
        public int type;
        public String title;
        public String image;
        public boolean saveAlbum;
    }
}
