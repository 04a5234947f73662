/*
 * Lets the user pan and pinch a picture under a fixed crop frame, then returns the cropped file to
 * the caller. onCreate reads the source path, the target path and the output size from the intent,
 * wires the buttons and starts CompressTask. That task shrinks the source into a PNG at
 * compressedPath off the main thread. On success, loadImage decodes that copy at screen size into
 * the CropImageView, which onTouchEvent then drives. Confirm asks the view for a crop of
 * outputSize, writes it through saveClipBitmap and returns both paths.
 */
package com.renvozo.meipaimv.community.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.dialog.ProgressDialogFragment;
import com.renvozo.meipaimv.util.BitmapUtils;
import com.renvozo.meipaimv.util.StoragePathUtil;
import com.renvozo.meipaimv.widget.CropImageView;

import java.io.File;
import java.io.IOException;

/**
 * 剪切图片界面
 */
public class CropImageActivity extends BaseActivity {
    private CropImageView cropView;
    private String oriPath = null;//待剪切的图片地址
    /**
     * Fixed name in the cache directory, so each run overwrites the previous copy; it is returned
     * to the caller as compressed_path.
     */
    private String compressedPath = StoragePathUtil.getCacheDir() + "/compressed.avatar";//加载显示用的图片地址
    /**
     * Null when the caller passed no save_path; saveClipBitmap then fills in a default, and sets
     * it back to null if writing fails.
     */
    private String savePath = null;//剪切后的图片地址
    private int outputSize; //生成的图片大小
    /**
     * 10 while one finger drags, 11 once a second finger is down, 0 after a zoom ends; each move
     * event picks drag or zoom from it.
     */
    private int touchState;

    /**
     * <b>解码图片为Bitmap：大图按较长边自动缩放</b>
     *
     * @param filePath 图片路径
     * @param width    最大缩略图宽度
     * @param height   最大缩略图高度
     */
    public static Bitmap decodeSampledBitmap(String filePath, float width, float height) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
        // size is known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inJustDecodeBounds = false;
        int inSampleSize = 1;
        // Only the longer side is compared with its limit, and the ratio is truncated: a 4000x3000
        // file with width 1080 gives 4000/1080 = 3.7, so 3, while a 1000x800 file stays at 1.
        if (options.outWidth >= options.outHeight) {
            if (options.outWidth > width) {
                inSampleSize = (int) (options.outWidth / width);
            }
        } else {
            if (options.outHeight > height) {
                inSampleSize = (int) (options.outHeight / height);
            }

        }
        if (inSampleSize > 0) {
            options.inSampleSize = inSampleSize;
        } else {
            options.inSampleSize = 1;
        }
        Bitmap photoBitmap = BitmapFactory.decodeFile(filePath, options);
        //==================尝试读取Exif,修正选后照片角度===================
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            if (exif != null) {
                int degree = 0;
                // Only the three plain rotation tags are handled; a missing tag or any other
                // orientation value leaves degree at 0 and the bitmap as decoded.
                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
                if (degree != 0) {

                    // 旋转图片
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    // The rotated copy replaces the decoded bitmap; for 90 and 270 its width and
                    // height swap.
                    photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), m, true);
                }
            }
        } catch (IOException e) {
            // Unreadable Exif data is only logged, and the bitmap is still returned without
            // rotation.
            Debug.printException(e);
        }
        return photoBitmap;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        return new Point(screenWidth, screenHeight);
    }

    private String saveClipBitmap(Bitmap bitmap) {

        if (TextUtils.isEmpty(savePath))
            savePath = StoragePathUtil.getCacheDir() + "/clip.avatar";
        Boolean result = BitmapUtils.saveBitmap(savePath, bitmap, Bitmap.CompressFormat.JPEG);
        // On a failed write, null is both stored and returned, so the result intent then carries a
        // null save_path.
        if (!result) {
            savePath = null;
        }
        return savePath;

    }

    private void loadImage(String path) {
        File file = new File(path);
        if (file.exists()) {
            cropView = (CropImageView) findViewById(R.id.cimgview);
            Point point = getScreenSize(this);
            Bitmap bitmap = decodeSampledBitmap(file.getAbsolutePath(), point.x, point.y);
            if (point.x >= 720) {
                findViewById(R.id.imgView_foreground).setBackgroundResource(R.drawable.mm_capture_large);
            } else
                findViewById(R.id.imgView_foreground).setBackgroundResource(R.drawable.mm_capture);
            // An undecodable file finishes without setResult, so the caller gets the activity's
            // default RESULT_CANCELED.
            if (bitmap == null) {
                finish();
                return;
            }
            // The crop area is the screen height minus the status bar, e.g. 1920 - 72 = 1848 px on
            // a 1080x1920 screen.
            cropView.init(this, point.x, point.y - DensityUtils.getStatusBarHeight(getApplicationContext()), bitmap);

        } else {
            showShortToastRes(R.string.fail2loadpic_error);
            finish();
        }

    }

    private void setupButtons() {
        Button yesButton = (Button) findViewById(R.id.btn_confirm);
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Any exception here, including one from cropView never having been assigned
                    // because loading failed, lands in the catch branch, which shows a toast and
                    // cancels.
                    Bitmap bm = cropView.getCroppedBitmap(outputSize);
                    String path = saveClipBitmap(bm);
                    Intent intent = new Intent();
                    intent.putExtra("save_path", path);
                    intent.putExtra("compressed_path", compressedPath);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    showShortToastRes(R.string.error_crop_avatar);
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    Debug.printException(e);

                }
            }
        });

        Button noButton = (Button) findViewById(R.id.btn_cancel);
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the full layout runs out of memory, the lower-resolution 480 layout is
        // tried instead.
        try {
            setContentView(R.layout.activity_crop_image);
        } catch (OutOfMemoryError e) {
            Debug.printException(e);
            setContentView(R.layout.activity_crop_image_480);//试过小的分辨率节约内存
        }
        Bundle extras = getIntent().getExtras();
        // A missing outputSize defaults to 196 and is passed unchanged to getCroppedBitmap on
        // confirm.
        outputSize = extras.getInt("outputSize", 196);

        savePath = getIntent().getStringExtra("save_path");
        oriPath = getIntent().getStringExtra("ori_path");

        setupButtons();

        // The task's constructor shows the loading dialog, so it appears on the main thread before
        // the background work starts.
        new CompressTask().execute(oriPath);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // getAction() is not masked, so this case matches only the second pointer going down.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                if (cropView != null) {
                    cropView.onPointerDown(event);
                    touchState = 11;//两点触摸
                }
                break;
            case MotionEvent.ACTION_DOWN:

                if (cropView != null) {
                    touchState = 10;
                    cropView.onTouchDown(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (cropView != null) {
                    // In zoom mode, moves only zoom and still fall through to super.
                    if (touchState == 11) {//双指情况下不松开手时只能缩放
                        cropView.zoom(event);

                    }
                    // Drag moves are consumed here and never reach super.onTouchEvent.
                    if (touchState == 10) {
                        cropView.drag(event);
                        return true;

                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (cropView != null) {
                    // A zoom end resets the state to 0, so moves do nothing until the next
                    // ACTION_DOWN; a drag end leaves it at 10.
                    if (touchState == 11) {
                        cropView.onZoomEnd();
                        touchState = 0;
                        break;
                    }
                    if (touchState == 10)
                        cropView.onDragEnd();
                }
                break;

        }
        return super.onTouchEvent(event);
    }

    private class CompressTask extends AsyncTask<String, Void, Boolean> {
        String path;
        ProgressDialogFragment loadingDialog;

        CompressTask() {
            loadingDialog = ProgressDialogFragment.newInstance(getString(R.string.loadingpic));
            loadingDialog.show(getSupportFragmentManager(), "cropImage" + System.currentTimeMillis());

        }

        @Override
        protected Boolean doInBackground(String... params) {
            path = params[0];
            // Decodes within 960x960, passes the result to scaleBitmap with 480 by 480, and saves
            // it as PNG only if the bitmap is valid.
            Bitmap bm = BitmapUtils.decodeSampledBitmap(path, 960, 960);
            bm = BitmapUtils.scaleBitmap(bm, 480.0F, 480.0F, false, true);
            if (BitmapUtils.isBitmapValid(bm))
                return BitmapUtils.saveBitmap(compressedPath, bm, Bitmap.CompressFormat.PNG);
            else
                return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // A failing dismiss is only logged, so the result below is still handled.
                loadingDialog.dismiss();
            } catch (Exception e) {
                Debug.printException(e);
            }
            // On failure only a toast is shown; the activity stays open with no image loaded.
            if (result)
                loadImage(compressedPath);//显示已压缩的图片
            else
                showShortToastRes(R.string.fail2loadpic_error);

        }

    }

}
