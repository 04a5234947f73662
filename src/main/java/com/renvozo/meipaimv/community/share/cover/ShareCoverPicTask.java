/*
 * Builds a local image file to share either a media item or a user, doing the file and network
 * work off the main thread as an AsyncTask. For a media item it finds the cover in the cache
 * directory under a hashed URL name and downloads it if absent. It then writes a cropped, shrunk
 * copy with a play icon drawn at its center, named by share type. For a user it downloads the
 * share picture, or falls back to a default icon copied from assets. A progress dialog is shown
 * before the work and dismissed through the main-thread handler, and the final path goes to the
 * listener with the share type; coverPath, coverUrl and needsDownload carry state from one
 * background step to the next.
 */
package com.renvozo.meipaimv.community.share.cover;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtils;
import com.renvozo.library.util.io.FileUtils;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.api.net.ApiNetClient;
import com.renvozo.meipaimv.api.net.RequestConfig;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.dialog.ProgressDialogFragment;
import com.renvozo.meipaimv.util.NetworkUtils;
import com.renvozo.meipaimv.util.StoragePathUtil;
import com.renvozo.meipaimv.web.util.CacheKeyHasher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Instances run once as an AsyncTask; the only constructor takes an activity, so the progress
 * dialog and liveness checks go through activityRef.
 */
public final class ShareCoverPicTask extends AsyncTask<Serializable, Void, String> {
    /**
     * Receives the final path in handleResult; a null listener only logs.
     */
    private OnCoverPicLoadListener listener;
    private MediaBean mediaBean;
    private UserBean userBean;
    /**
     * Stays null when no application context exists, and prepareCover then returns null at once.
     */
    private File cacheDir = null;
    /**
     * Starts true and is not reassigned here; it gates both showing the dialog in onPreExecute and
     * dismissing it in handleResult.
     */
    private boolean showProgress = true;
    private String coverUrl;
    private Context context;
    /**
     * Result path; written by the load methods, then replaced by the overlay copy for media
     * shares.
     */
    private String coverPath = null;
    /**
     * Set only when the hashed cache file for the cover is missing, which triggers the synchronous
     * download.
     */
    private boolean needsDownload;

    private WeakReference<FragmentActivity> activityRef;
    private WeakReference<Fragment> fragmentRef;
    /**
     * Values 0, 1 and 2 choose the output file name, the crop, the target size and the icon
     * resource; other values skip the overlay.
     */
    private int shareType;
    /**
     * Lets background code post toasts and dialog changes to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created by showProgressRunnable on the main thread and read by the background load methods
     * and by dismissProgress.
     */
    private ProgressDialogFragment progressDialog;
    private String progressMessage;
    /**
     * Resolves a FragmentManager from the activity, or from the fragment's own manager, and does
     * nothing if the screen is gone or finishing. It dismisses any dialog under the shared tag and
     * the one this task holds before showing a new one, so at most one progress dialog from here
     * stays on screen.
     */
    private Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            FragmentManager fragmentManager = null;
            if (activityRef != null) {
                FragmentActivity activity = activityRef.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                fragmentManager = activity.getSupportFragmentManager();
            } else if (fragmentRef != null) {
                Fragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }
                FragmentActivity activity = fragment.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                fragmentManager = fragment.getFragmentManager();
            }
            if (fragmentManager != null) {
                Fragment oldProgressDialog = fragmentManager.findFragmentByTag("CommonProgressDialogFragment");

                if (oldProgressDialog instanceof ProgressDialogFragment) {
                    ((ProgressDialogFragment) oldProgressDialog).dismissAllowingStateLoss();
                }

                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                }

                // A null progressMessage falls back to the generic progressing string.
                progressDialog = ProgressDialogFragment.newInstance(
                        progressMessage == null ?
                        BaseApplication.getApplication().getString(R.string.progressing) :
                        progressMessage,
                        false);

                progressDialog.setDimEnabled(false);//不需要暗淡的背景
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show(fragmentManager, "CommonProgressDialogFragment");
            }
        }
    };

    private static final String logTag = ShareCoverPicTask.class.getSimpleName();

    /**
     * Called on the main thread with the image path and the share type passed to the constructor.
     */
    public static interface OnCoverPicLoadListener {
        void onCoverLoaded(String imageFileName, int sharer);
    }

    /**
     * The activity is held weakly so a running task does not keep a closed screen in memory;
     * setListener also resolves the cache directory.
     */
    public ShareCoverPicTask(FragmentActivity activity, int shareType, OnCoverPicLoadListener listener){
        this.shareType = shareType;
        this.activityRef = new WeakReference<FragmentActivity>(activity);
        setListener(listener);
    }

    /**
     * Returns the path of a share-ready copy, or the input path unchanged when any check, decode
     * or save fails. A copy that already exists under the computed name is reused without
     * rendering, so with useTimeNameForCache false each media id and share type is rendered once.
     */
    public static final String addPlayButtonToCoverPic(Resources resources, long mediaId, String imagePath, int shareType, boolean useTimeNameForCache){
        Bitmap bmpPlayButton = null;
        InputStream inputStream = null;
        // A negative id or an empty path returns the input as is, before any file access.
        if (mediaId < 0) {
            Debug.e(logTag, "error media id");
            return imagePath;
        }
        if (TextUtils.isEmpty(imagePath)) {
            Debug.e(logTag, "localImageFilePath is " + imagePath);
            return imagePath;
        }
        File coverFile = new File(imagePath);
        // A missing source file falls through to the final return with the path unchanged.
        if (!coverFile.exists()) {
            Debug.e(logTag, "addPlayButtonUponCoverPic-> file is not exsists!");
        } else {
            // For type 0 a landscape cover is shared unmodified, e.g. 1280x720 returns the
            // original path.
            if (shareType == 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, opts);
                int srcSourceWidth = opts.outWidth;
                int srcSourceHeight = opts.outHeight;
                if (srcSourceWidth > srcSourceHeight) {
                    return imagePath;
                }
            }

            String coverFileName = null;
            // A timestamp name changes every millisecond, so the existence check below seldom
            // finds a reused copy.
            if (useTimeNameForCache) {
                coverFileName = System.currentTimeMillis() + ".jpg";
            } else if (shareType == 2) {
                coverFileName = "qzone_share_mid_" + mediaId + ".jpg";
            } else if (shareType == 1) {
                coverFileName = "wechat_friends_share_mid_" + mediaId + ".jpg";
            } else if (shareType == 0) {
                coverFileName = "wechat_circle_share_mid_" + mediaId
                        + ".jpg";
            }
            // Any other share type without the timestamp flag gets no name and keeps the original.
            if (coverFileName == null) {
                return imagePath;
            }
            // The copy is written beside the source cover in the same directory.
            File destFileForSave = new File(coverFile.getParentFile(), coverFileName);
            if (!destFileForSave.exists()) {
                try {
                    // The empty file is created before rendering; if the render does not end with
                    // its path as the result, it is deleted in the finally block below.
                    destFileForSave.createNewFile();
                } catch (IOException e) {
                    Debug.logThrowable(logTag,e);
                    return imagePath;
                }

                Bitmap shareBmp = null;
                Bitmap tempBmp = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();

                try {
                    opts.inJustDecodeBounds = true;
                    // A bounds-only decode yields just the dimensions; no pixels are loaded at
                    // this point.
                    shareBmp = BitmapFactory.decodeFile(imagePath, opts);
                    int srcWidth = opts.outWidth;
                    int srcHeight = opts.outHeight;

                    // An undecodable file leaves zero or negative sizes; returning here leaves
                    // imagePath unchanged, so the finally block deletes the empty file.
                    if (srcWidth <= 0 || srcHeight <= 0) {
                        return imagePath;
                    }
                    // 将封面图读取为一个Bitmap对象
                    shareBmp = BitmapUtils.loadBitmap(imagePath);
                    if (!BitmapUtils.isAvailable(shareBmp)) {
                        Debug.e(logTag, "shareBmp is not available");
                        return imagePath;
                    }
                    // A mutable ARGB_8888 copy is needed because the Canvas below draws into this
                    // bitmap.
                    shareBmp = shareBmp.copy(Bitmap.Config.ARGB_8888, true);
                    if (!BitmapUtils.isAvailable(shareBmp)) {
                        Debug.e(logTag, "loading shareBmp failed!!");
                        return imagePath;
                    }

                    // 获得封面图的宽和高
                    int cropWidth = srcWidth;
                    int cropHeight = srcHeight;
                    // 微信好友分享要裁成1:1的图片
                    if (shareType == 1) {
                        int cropStartX = 0;
                        int cropStartY = 0;
                        // 如果封面的宽大于高，那么取封面的中心构成一个正方形裁剪，裁剪起始的x坐标就是距离封面图左边距(srcWidth - srcHeight) / 2的位置，y坐标是0
                        // 反之同理
                        if (srcWidth > srcHeight) {
                            cropWidth = cropHeight = srcHeight;
                            cropStartX = (srcWidth - srcHeight) / 2;
                        } else {
                            cropWidth = cropHeight = srcWidth;
                            cropStartY = (srcHeight - srcWidth) / 2;
                        }
                        // 按照制定的坐标剪切位图
                        shareBmp = BitmapUtils.cropBitmap(shareBmp, cropStartX, cropStartY, cropWidth, cropHeight);
                        cropWidth = shareBmp.getWidth();
                        cropHeight = shareBmp.getHeight();
                    }
                    // 将裁剪过的位图按比例缩小
                    int destSize = 280;
                    if (shareType == 1) {
                        destSize = 180;
                    } else if (shareType == 0) {
                        destSize = 120;
                    }
                    // Scaling uses the width only, so aspect ratio is kept: a 720x1280 type 0
                    // cover gives scale 120/720 and about 120x213. If either side is at most the
                    // target, the image is stretched to a destSize square instead, e.g. 100x150
                    // becomes 120x120.
                    if (cropWidth > destSize && cropHeight > destSize) {
                        tempBmp = shareBmp;
                        float scale = destSize * 1.0f / (cropWidth * 1.0F);
                        shareBmp = BitmapUtils.scaleBitmap(shareBmp, scale, false);
                        if (!tempBmp.isRecycled()) {
                            tempBmp.recycle();
                        }
                    } else {
                        shareBmp = Bitmap.createScaledBitmap(shareBmp, destSize, destSize, true);
                    }
                    if (shareBmp == null || shareBmp.isRecycled()) {
                        Debug.e(logTag, "cropped bitmap is recycled");
                        return imagePath;
                    }
                    // Final sizes used to center the icon.
                    cropWidth = shareBmp.getWidth();
                    cropHeight = shareBmp.getHeight();

                    opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;

                    // The first decode reads only the icon's size; the consumed stream is closed
                    // and the resource reopened below for the full decode.
                    switch (shareType) {
                        case 0:
                            inputStream = resources.openRawResource(R.drawable.ic_play_share_to_wechat_circle);
                            break;
                        case 1:
                            inputStream = resources.openRawResource(R.drawable.ic_wechat_share_play_btn);
                            break;
                        default:
                            inputStream = resources.openRawResource(R.drawable.ic_draft_play);
                            break;
                    }
                    bmpPlayButton = BitmapFactory.decodeStream(inputStream, null, opts);
                    srcWidth = opts.outWidth;
                    srcHeight = opts.outHeight;
                    if (srcWidth > 0 && srcHeight > 0) {
                        opts.inJustDecodeBounds = false;
                        opts.inDither = true;
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        opts.inPreferQualityOverSpeed = true;
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        switch (shareType) {
                            case 0:
                                inputStream = resources.openRawResource(R.drawable.ic_play_share_to_wechat_circle);
                                break;
                            case 1:
                                inputStream = resources.openRawResource(R.drawable.ic_wechat_share_play_btn);
                                break;
                            default:
                                inputStream = resources.openRawResource(R.drawable.ic_draft_play);
                                break;
                        }
                        bmpPlayButton = BitmapFactory.decodeStream(inputStream, null, opts);
                        if (bmpPlayButton != null && !bmpPlayButton.isRecycled()) {
                            Canvas canvas = new Canvas(shareBmp);
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setFilterBitmap(true);
                            // The icon is centered and clamped to the top-left edge: on a 180x180
                            // bitmap a 60x60 icon gives left = 90 - 30 = 60 and top = 60.
                            // canvasWidth is reused to hold half the height.
                            int canvasWidth = cropWidth >> 1;
                            int left = canvasWidth - (srcWidth >> 1);
                            left = Math.max(0, left);
                            canvasWidth = cropHeight / 2;
                            int top = canvasWidth - (srcHeight >> 1);
                            top = Math.max(0, top);
                            canvas.drawBitmap(bmpPlayButton, left, top, paint);
                            // Only a successful save makes the copy the result; otherwise the copy
                            // is removed.
                            if (BitmapUtils.saveBitmap(shareBmp, destFileForSave.getAbsolutePath(),
                                    Bitmap.CompressFormat.JPEG)) {
                                imagePath = destFileForSave.getAbsolutePath();
                            } else {
                                destFileForSave.delete();
                            }
                        } else {
                            imagePath = destFileForSave.getAbsolutePath();
                        }
                    } else {
                        Debug.e(logTag, "failed to decode resource..");
                    }
                } catch (OutOfMemoryError ome) {
                    Debug.printThrowable(ome);
                } catch (Exception e) {
                    Debug.logThrowable(logTag,e);
                } finally {
                    if (bmpPlayButton != null && !bmpPlayButton.isRecycled()) {
                        bmpPlayButton.recycle();
                    }
                    if (shareBmp != null && !shareBmp.isRecycled()) {
                        shareBmp.recycle();
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Debug.logThrowable(logTag,e);
                        }
                    }
                    if (!destFileForSave.getAbsolutePath().equals(imagePath)) {
                        destFileForSave.delete();
                    }
                }
            } else {
                // An existing copy is returned without checking its content.
                imagePath = destFileForSave.getAbsolutePath();
            }
        }
        return imagePath;
    }

    /**
     * Null media gives a null URL, which callers treat as no cover.
     */
    public static String getCoverUrl(MediaBean mediaBean) {
        return mediaBean != null ? mediaBean.getCover_pic() : null;
    }

    /**
     * Also captures the application context for network checks and resolves the cache directory,
     * which must be set before prepareCover runs.
     */
    private void setListener(OnCoverPicLoadListener listener) {
        this.listener = listener;
        this.context = BaseApplication.getApplication();
        if (context != null) {
            cacheDir = new File(StoragePathUtil.getCacheDir());
        }
    }

    /**
     * Copies the asset only when the file is absent; true means a copy was made on this call, so
     * false covers both already present and copy failed.
     */
    public static boolean ensureDefaultShareIcon() {
        boolean result = false;
        File defaultImage = new File(StoragePathUtil.getCacheDir(), "default_share_icon.png");
        if (!defaultImage.exists()) {
            result = FileUtils.copyAssetToFile(BaseApplication.getApplication(), "default_share_icon.png",
                    defaultImage.getAbsolutePath());
        }
        return result;
    }

    /**
     * Null when the icon was never copied, which then becomes a null user share result.
     */
    public static String getDefaultShareIconPath(){
        File f = new File(StoragePathUtil.getCacheDir(), "default_share_icon.png");
        return f.exists() ? f.getAbsolutePath() : null;
    }

    /**
     * Only these three types get the play overlay in prepareCover.
     */
    private boolean isValidShareType() {
        return shareType == 2 || shareType == 1 || shareType == 0;
    }

    /**
     * The cache key is the hash of the cover URL inside cacheDir. A cached file sets coverPath
     * directly; otherwise coverPath points at where the download will write and the download runs
     * synchronously on this background thread.
     */
    private void loadMediaCover() {
        if (mediaBean == null) {
            Debug.e(logTag, "initial error ! mediaBean is null");
            return;
        }
        final String originalUrl = getCoverUrl(mediaBean);
        if (!TextUtils.isEmpty(originalUrl)) {
            String fileSystemNameOfUrl = new CacheKeyHasher().hash(originalUrl);
            File originalPicFile = new File(cacheDir, fileSystemNameOfUrl);
            boolean isSaved = true;
            if (originalPicFile.exists()) {
                // 将作品封面存储路径保存起来
                coverPath = originalPicFile.getAbsolutePath();
            } else {
                Debug.e(logTag, "no exits");
                isSaved = false;
            }
            if (!isSaved) {
                String orignalUrl = getCoverUrl(mediaBean);
                if (TextUtils.isEmpty(orignalUrl)) {
                    return;
                }
                coverUrl = orignalUrl;
                fileSystemNameOfUrl = new CacheKeyHasher().hash(coverUrl);
                File originalPicFile1 = new File(cacheDir, fileSystemNameOfUrl);
                coverPath = originalPicFile1.getAbsolutePath();
                if (!originalPicFile1.exists()) {

                    // Dismissing the dialog cancels the request keyed by this URL; the listener is
                    // attached only if the main thread has already created the dialog.
                    if (progressDialog != null) {
                        progressDialog.setDismissListener(new ProgressDialogFragment.DismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ApiNetClient.getInstance().cancelRequest(coverUrl);
                            }
                        });
                    }
                    needsDownload = true;
                }
            }

            // 如果本地不存在已经下载好的原始封面图片，那么在这里下载封面图
            if (needsDownload && isActivityAlive()) {
                // When offline, a toast is posted and coverPath keeps a path with no file behind
                // it, so the overlay step returns it unchanged.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    showNetworkError();
                } else {
                    if (!TextUtils.isEmpty(coverUrl) && !TextUtils.isEmpty(coverPath)) {
                        RequestConfig downloadConfig = new RequestConfig.Builder(coverUrl, coverPath).build();
                        String result = ApiNetClient.getInstance().startDownload(downloadConfig);
                        // The download result is compared with a fixed success string; any other
                        // result shows a read error toast and drops the incomplete file and path.
                        if (!"成功".equals(result)) {
                            new File(coverPath).delete();
                            coverPath = null;
                            showCoverReadError();
                        }
                    }
                }
            }
        }
    }

    /**
     * The default icon is prepared first, so the fallback path exists for the three failure cases
     * below: no URL, no network or a failed download.
     */
    private void loadUserCover() {
        if (!isActivityAlive()) {
            return;
        }

        ensureDefaultShareIcon();
        //为用户分享时
        final String sharePicUrl = userBean.getShare_pic();
        if (!TextUtils.isEmpty(sharePicUrl)) {
            // Same hashed cache naming as media covers, so a picture downloaded once is reused.
            String fileSystemNameOfUrl = new CacheKeyHasher().hash(sharePicUrl);
            File originalPicFile = new File(cacheDir, fileSystemNameOfUrl);
            coverPath = originalPicFile.getAbsolutePath();

            // 如果本地不存在已经下载好的原始封面图片，那么在这里下载封面图
            if (!originalPicFile.exists()) {
                if (NetworkUtils.isNetworkConnected(context)) {
                     // Closing the dialog cancels the download of this share picture.
                     if (progressDialog != null) {
                        progressDialog.setDismissListener(new ProgressDialogFragment.DismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ApiNetClient.getInstance().cancelRequest(sharePicUrl);
                            }
                        });
                    }


                    RequestConfig downloadConfig = new RequestConfig.Builder(sharePicUrl, coverPath).build();
                    String result = ApiNetClient.getInstance().startDownload(downloadConfig);
                    // Any result other than the success string falls back to the default icon.
                    if (!"成功".equals(result)) {
                        coverPath = getDefaultShareIconPath();
                    }
                } else {
                    coverPath = getDefaultShareIconPath();
                }
            }
        } else {
            coverPath = getDefaultShareIconPath();
        }
    }

    /**
     * Without a fragment reference the activity must still be held and not finishing; with one,
     * its presence alone counts.
     */
    private final boolean isActivityAlive() {
        return fragmentRef == null ?
                (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) :
                fragmentRef != null;
    }

    /**
     * True for a user-only run; handleResult uses it to show the network toast when the result is
     * empty.
     */
    private final boolean isUserOnly() {
        return userBean != null && mediaBean == null;
    }

    /**
     * Posted because it is called from doInBackground and from handleResult.
     */
    private void showNetworkError() {
        if ( mainHandler != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showTextRes(R.string.error_network);
                }
            });
        }
    }

    /**
     * Posted so the toast appears on the main thread after a failed background download.
     */
    private void showCoverReadError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showTextRes(R.string.cover_pic_read_wrong);
            }
        });
    }

    /**
     * onPreExecute runs on the main thread, so the dialog is usually shown at once; from another
     * thread the runnable is posted.
     */
    private void showProgress() {
        if (!isActivityAlive()){
            return;
        }

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showProgressRunnable.run();
        } else {
            mainHandler.post(showProgressRunnable);
        }
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }

    /**
     * Posted to the main looper, so it runs after any pending show; exceptions from dismissal are
     * printed and swallowed.
     */
    private void dismissProgress() {
        if ( mainHandler != null){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Override
    protected String doInBackground(Serializable... params) {
        return prepareCover(params);
    }

    /**
     * Accepts exactly one argument, a MediaBean or a UserBean; anything else returns the current
     * coverPath, which is null. For media, a failed download leaves coverPath null, and the
     * overlay step returns it at once.
     */
    protected String prepareCover(Serializable... params) {
        if (cacheDir == null || params == null || params.length != 1) {
            Debug.e(logTag, "initial error !");
            return null;
        }

        Serializable beanSer = params[0];
        if (beanSer instanceof MediaBean) {
            mediaBean = (MediaBean) beanSer;
            loadMediaCover();
            // The overlay runs only while the screen is alive and the share type is 0, 1 or 2;
            // otherwise the plain cached cover path is returned.
            if (isActivityAlive() && isValidShareType()) {
                coverPath = addPlayButtonToCoverPic(BaseApplication.getApplication().getResources(),
                        mediaBean.getId(), coverPath, shareType, false);
            }
        } else if (beanSer instanceof UserBean) {
            userBean = (UserBean) beanSer;
            loadUserCover();
        }

        return coverPath;
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    /**
     * Runs on the main thread. An empty result only logs, adding a network toast for user-only
     * shares.
     */
    protected void handleResult(String result) {
        super.onPostExecute(result);
        if (showProgress) {
            dismissProgress();
        }

        if (TextUtils.isEmpty(result)) {
            if (isUserOnly()) {
                showNetworkError();
            }
            Debug.e(logTag, "error in onPostExecute!!");
            return;
        }
        // Existence is checked only while offline; when connected the path goes to the listener
        // without a file check.
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (!FileUtils.isFileExists(result)) {
                ToastUtils.showTextRes(R.string.error_network);
                return;
            }
        }
        if (listener != null) {
            listener.onCoverLoaded(result, shareType);
        } else {
            Debug.e(logTag, "you have not set OnLoadCoverPicTaskListener !!");
        }
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            showProgress();
        }
    }

}
