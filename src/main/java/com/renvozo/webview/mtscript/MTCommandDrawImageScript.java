/*
 * Composes a JPEG from several local images for a page on the trusted list. The model gives the
 * canvas size and a list of draw operations. Each existing file is loaded, its source rectangle is
 * cut out and scaled into the destination rectangle, and the canvas is saved to a web-view image
 * path. The page gets code 0 with the path, or code 110 when saving fails; untrusted pages get no
 * reply, only a log line.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.io.FileUtils;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.CameraFileUtils;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.WebViewUtils;

import java.util.List;

/**
 * 合成图片命令<br>
 */
public class MTCommandDrawImageScript extends ScriptHandler {

    public MTCommandDrawImageScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public boolean runCommand() {
        // Untrusted URLs are refused before any parsing, and runCommand still returns true.
        if (!isTrustedUrl()) {
            WebViewUtils.logError("MTScript", "current url is not in WHITE LIST.");
        } else {
            sendResult(new ModelCallback<Model>(Model.class) {
                @Override
                public void onModelParsed(Model model) {
                    drawImage(model);
                }

            });
        }
        return true;
    }

    protected void drawImage(Model model) {
        // width and height must be positive, because createBitmap throws on zero or negative
        // sizes.
        Bitmap bitmap = Bitmap.createBitmap(model.width, model.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<Model.DrawImageModel> dataModel = model.data;
        Paint paint = new Paint();
        // A null or empty list still saves a blank canvas and reports it as success.
        if (!(dataModel == null || dataModel.isEmpty())) {
            for (Model.DrawImageModel drawImageModel : dataModel) {
                String url = drawImageModel.url;
                // Missing files are skipped, so a partly drawn image can still be reported as
                // success.
                if (FileUtils.fileExists(url)) {
                    Bitmap resourceBitmap = BitmapUtils.loadBitmap(drawImageModel.url);
                    if (resourceBitmap != null) {
                        float sLeft = ((float) (drawImageModel.sx));
                        float sTop = ((float) (drawImageModel.sy));
                        // Rectangles are built from origin plus size: sx=10 with swidth=100 gives
                        // left 10 and right 110.
                        float sRight = ((float) (drawImageModel.sx + drawImageModel.swidth));
                        float sBottom = ((float) (drawImageModel.sy + drawImageModel.sheight));
                        RectF srcRectF = new RectF(sLeft, sTop, sRight, sBottom);

                        float dLeft = ((float) (drawImageModel.dx));
                        float dTop = ((float) (drawImageModel.dy));
                        float dRight = ((float) (drawImageModel.dx + drawImageModel.dwidth));
                        float dBottom = ((float) (drawImageModel.dy + drawImageModel.dheight));
                        RectF dstRectF = new RectF(dLeft, dTop, dRight, dBottom);

                        // The source region is scaled to fill the destination, so a 100x100 source
                        // drawn into a 200x50 destination is stretched unevenly.
                        canvas.drawBitmap(resourceBitmap, new Rect((int) srcRectF.left, (int) srcRectF.top, (int) srcRectF.right, (int) srcRectF.bottom), dstRectF, paint);
                        // Each source is recycled right after drawing, so only one decoded image
                        // is alive beside the canvas.
                        BitmapUtils.recycleBitmap(resourceBitmap);
                    }
                }
            }
        }
        String path = CameraFileUtils.getWebViewImagePath();
        boolean compressSuccessed = BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
        // The canvas is recycled after saving, whatever the result.
        BitmapUtils.recycleBitmap(bitmap);
        String result = "";
        if (compressSuccessed) {
            result = "{code: 0, img:'" + path + "'}";
            result = MTJavaScriptFactory.getDataScript(getHandler(), result);
        } else {
            result = MTJavaScriptFactory.getCodeScript(getHandler(), 110);
        }
        loadUrl(result);
    }

    public static class Model implements UnProguard {
        public int width;
        public int height;
        public List<DrawImageModel> data;

        public static class DrawImageModel implements UnProguard {
            public String url;
            public int sx;
            public int sy;
            public int swidth;
            public int sheight;
            public int dx;
            public int dy;
            public int dwidth;
            public int dheight;
        }
    }
}
