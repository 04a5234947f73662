/*
 * Decodes the picture, saves it and optionally announces it, all on a new named background thread,
 * so both entry points return at once. The toast, if asked for, is handed to ThreadUtils.
 */
package com.renvozo.webview.mtscript;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.webview.ResourceIds;
import com.renvozo.webview.utils.CameraFileUtils;
import com.renvozo.webview.utils.ThreadUtils;
import com.renvozo.webview.utils.WebViewUtils;

/**
 * Saves a picture the page hands over in Base64 ({@code prompt('MTJs:saveToClient', data)}) into
 * the camera folder.
 */
public class SaveToClientScript {

    public static void saveToClient(String base64) {
        save(base64, false);
    }

    /** As {@link #saveToClient}, then tells the user where the picture went. */
    public static void saveToClientWithToast(String base64) {
        save(base64, true);
    }

    private static void save(final String base64, final boolean toast) {
        // Empty input starts no thread and gives no toast, even in the toast variant.
        if (TextUtils.isEmpty(base64)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    // Base64.DEFAULT accepts line breaks in the input; a malformed string throws
                    // and is caught below.
                    byte[] data = Base64.decode(base64, Base64.DEFAULT);
                    // decodeByteArray gives null for bytes that are not an image, and such input
                    // saves nothing.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (BitmapUtils.isAvailable(bitmap)) {
                        String target = CameraFileUtils.getCameraSavePath();
                        if (BitmapUtils.saveBitmap(bitmap, target, Bitmap.CompressFormat.JPEG)) {
                            // path is set only after a successful write, so it doubles as the
                            // success flag for the toast.
                            path = target;
                            // The media scan makes the new file visible to gallery apps.
                            WebViewUtils.scanMediaFile(path);
                        }
                        // Recycled whether or not the save worked.
                        BitmapUtils.recycleBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (toast) {
                    // On success the message is the saved-at text, a space and the path; otherwise
                    // it is the failure text.
                    final String message = path != null
                            ? BaseApplication.getApplication().getString(ResourceIds.StringResources.meitu_webview_pic_save_at) + " " + path
                            : BaseApplication.getApplication().getString(ResourceIds.StringResources.meitu_webview_download_failed);
                    // The toast goes through ThreadUtils instead of being shown from this worker
                    // thread.
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            WebViewUtils.showToast(message);
                        }
                    });
                }
            }
        }, "CommonWebView-SaveToClientScript").start();
    }
}
