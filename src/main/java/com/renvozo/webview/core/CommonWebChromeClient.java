/*
 * Extends the SDK's WebChromeClient to handle file uploads, full-screen custom views and
 * JavaScript prompt messages for a CommonWebView. When a page asks for a file, its ValueCallback
 * is stored and startFileChooser launches a chooser that offers camera capture apps alongside a
 * gallery picker. The host Activity must forward its results to onActivityResult, which delivers
 * the chosen Uri to the stored callback and then clears it. onJsPrompt treats certain prompt
 * messages as calls from the page to native code. The custom-view pair swaps the web view for a
 * full-screen view in the same parent. setCommonWebView must be called before file choosing or
 * custom views are used, because those paths dereference mCommonWebView without a check.
 */
package com.renvozo.webview.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.webview.ResourceIds;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.mtscript.SaveToClientScript;
import com.renvozo.webview.utils.CameraFileUtils;
import com.renvozo.webview.utils.WebViewUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonWebChromeClient extends WebChromeClient {

    /**
     * Request codes for the two chooser launches, so onActivityResult knows whether to answer the
     * single-Uri or the Uri-array callback. They must stay distinct from 680 and 681, which
     * onActivityResult also matches.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 693;
    private static final int FILE_CHOOSER_RESULT_CODE_L = 694;

    private static final String TAG = "CommonWebChromeClient";

    private CommonWebView mCommonWebView;

    /**
     * Non-null only while a full-screen view is shown; onShowCustomView refuses a second view
     * while it is set.
     */
    private View mCustomView;

    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * 上传文件内容
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * l以及l以上版本对应的内容
     */
    private ValueCallback<Uri[]> mUploadMessageL;

    /**
     * The file the camera intents were told to write to. onActivityResult falls back to it when
     * the result intent has no data, then clears it.
     */
    private String mCameraFilePath;

    /**
     * 判断该app是否有拍照权限
     *
     * @return true有拍照权限，false无权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasCameraPermissions(Context context) {
        // Before Android M, permissions are granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_PERMISSIONS);

            boolean isContainCameraPermission = false;
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                for (String permission : requestedPermissions) {
                    if ("android.permission.CAMERA".equals(permission)) {
                        isContainCameraPermission = true;
                        break;
                    }
                }
            }

            // An app that does not declare CAMERA skips the runtime check and gets true. An app
            // that declares it gets true only if the permission is granted.
            if (isContainCameraPermission) {
                int perm = context.checkPermission(Manifest.permission.CAMERA,
                        Process.myPid(), Process.myUid());
                if (perm != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        } catch (final Throwable t) {
            // Any failure, such as the package lookup throwing, falls through to false, so
            // startFileChooser builds no camera intents.
            t.printStackTrace();
        }

        return false;
    }

    public CommonWebView getCommonWebView() {
        return mCommonWebView;
    }

    /**
     * The hosting Activity must call this with its own results. Codes 693 and 694 answer the
     * stored file callbacks, while 680 and 681 pass results to the camera and album script
     * classes.
     */
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A result that arrives with no pending callback is dropped.
            if (null == mUploadMessage) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                Uri result = intent == null ? null : intent.getData();
                // When the intent has no data Uri, the capture file is used if it exists. For
                // example, a photo taken through a camera option arrives this way rather than as a
                // picked gallery Uri.
                if (result == null && mCameraFilePath != null) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        WebViewUtils.scanMediaFile(mCameraFilePath);
                    }
                }
                // Exceptions thrown by the page's callback are logged so they do not escape into
                // the Activity's result handling.
                try {
                    mUploadMessage.onReceiveValue(result);
                } catch (Exception e) {
                    WebViewUtils
                            .logWarn(TAG,
                                    "mUploadMessage.onReceiveValue failure");
                    e.printStackTrace();
                }
            } else {
                try {
                    // A cancelled or failed pick still answers null, so the page's pending request
                    // is completed.
                    mUploadMessage.onReceiveValue(null);
                } catch (Exception e) {
                    WebViewUtils
                            .logWarn(TAG,
                                    "mUploadMessage.onReceiveValue failure");
                    e.printStackTrace();
                }
            }
            // Clearing both fields means a repeated result for the same code returns early at the
            // null check above.
            mUploadMessage = null;
            mCameraFilePath = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_L) {
            if (null == mUploadMessageL) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                Uri result1 = intent == null ? null : intent.getData();
                if (result1 == null && mCameraFilePath != null) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result1 = Uri.fromFile(cameraFile);
                        WebViewUtils.scanMediaFile(mCameraFilePath);
                    }
                }
                try {
                    // The array callback gets an empty array rather than null when nothing was
                    // chosen.
                    if (result1 != null) {
                        mUploadMessageL.onReceiveValue(new Uri[]{result1});
                    } else {
                        mUploadMessageL.onReceiveValue(new Uri[0]);
                    }
                } catch (Exception e) {
                    WebViewUtils
                            .logWarn(TAG,
                                    "mUploadMessage.onReceiveValue failure");
                    e.printStackTrace();
                }
            } else {
                try {
                    mUploadMessageL.onReceiveValue(new Uri[0]);
                } catch (Exception e) {
                    WebViewUtils
                            .logWarn(TAG,
                                    "mUploadMessage.onReceiveValue failure");
                    e.printStackTrace();
                }
            }
            mUploadMessageL = null;
            mCameraFilePath = null;
        } else if (requestCode == 680) {
            // Only OK results are forwarded; the camera script receives null instead of intent
            // data.
            if (resultCode == Activity.RESULT_OK) {
                MTCommandOpenCameraScript
                        .processCameraResult(getCommonWebView(), null);
            }
        } else if (requestCode == 681) {
            // The album script needs the picked Uri, so a result without an intent is ignored.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                MTCommandOpenAlbumScript
                        .runWithUri(getCommonWebView(), intent.getData());
            }
        }
    }

    @Override
    public void onHideCustomView() {
        // Reverses onShowCustomView: it removes the full-screen view from the parent, tells the
        // callback the view is hidden and shows the web view again. With no custom view showing,
        // it does nothing.
        if (mCustomView != null) {
            mCustomView.setVisibility(View.GONE);
            onWebViewRequestFullScreen(false);
            final ViewGroup parent = (ViewGroup) mCommonWebView.getParent();
            parent.removeView(mCustomView);
            mCustomView = null;
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }
            mCommonWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result) {

        // Matched messages are consumed and the prompt is cancelled, so no dialog appears and true
        // is returned. Any other message goes to the default handling.
        if (JavascriptExecutor.isJsExecuteUrl(message)) {
            // Without an attached executor the result is dropped, but the prompt is still
            // cancelled.
            if (mCommonWebView != null && mCommonWebView.mJavascriptExecutor
                    != null) {
                mCommonWebView.mJavascriptExecutor
                        .handleResult(message, defaultValue);
            }
            result.cancel();
        } else if ("MTJs:saveToClient".equals(message)) {
            SaveToClientScript.saveToClient(defaultValue);
            result.cancel();
        } else if ("MTJs:saveShareImage".equals(message)) {
            MTCommandSharePhotoScript.saveShareImage(defaultValue);
            result.cancel();
        } else {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        return true;
    }

    @Override
    public void onShowCustomView(View view,
            IX5WebChromeClient.CustomViewCallback callback) {
        // Only one custom view can show at a time; a second request is answered by hiding it at
        // once.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
        } else {
            // The web view is hidden and the new view is added to the same parent, which must
            // therefore be a ViewGroup.
            mCommonWebView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            onWebViewRequestFullScreen(true);
            final ViewGroup parent = (ViewGroup) mCommonWebView.getParent();
            parent.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            parent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // The array callback is stored before launching. Returning true tells the WebView that the
        // request is being handled.
        mUploadMessageL = filePathCallback;
        startFileChooser(FILE_CHOOSER_RESULT_CODE_L);
        return true;
    }

    /**
     * Hook for subclasses to enter or leave full screen; this class only logs the request.
     */
    protected void onWebViewRequestFullScreen(boolean fullscreen) {
        WebViewUtils.logInfo(TAG, "onWebViewRequestFullScreen " + fullscreen);
    }
    
    /**
     * The single-Uri form; both other overloads pass their callback here and share
     * FILE_CHOOSER_RESULT_CODE.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        startFileChooser(FILE_CHOOSER_RESULT_CODE);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
            String acceptType) {
        openFileChooser(uploadMsg);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg,
            String acceptType, String capture) {
        openFileChooser(uploadMsg);
    }

    /**
     * Must be called before file choosing or custom views are used.
     */
    public void setCommonWebView(CommonWebView commonWebView) {
        mCommonWebView = commonWebView;
    }

    /**
     * 启动文件选择相关
     */
    protected void startFileChooser(int requestCode) {
        final Context context = mCommonWebView.getContext();
        // Only an Activity can start a chooser for a result, so any other context ends here
        // without launching anything.
        if (!(context instanceof Activity)) {
            return;
        }

        List<Intent> cameraIntentList = null;
        // 处理相机
        if (hasCameraPermissions(context)) {
            cameraIntentList = new ArrayList<Intent>();
            Intent captureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(captureIntent, 0);
            if (resolveInfoList != null && resolveInfoList.size() > 0) {
                // A single save path is shared by all capture intents, so whichever camera app is
                // chosen writes where onActivityResult later looks.
                mCameraFilePath = CameraFileUtils.getCameraSavePath();
                for (ResolveInfo resolveInfo : resolveInfoList) {
                    final String packageName = resolveInfo.activityInfo.packageName;
                    Intent intent = new Intent(captureIntent);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(mCameraFilePath)));
                    intent.setComponent(new ComponentName(
                            resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name));
                    intent.setPackage(packageName);
                    cameraIntentList.add(intent);
                }
            }
        }

        // 处理相册
        Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // The gallery picker is the chooser's main target, limited to openable image content.
        photoIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoIntent.setType("image/*");

        final Intent chooser = Intent.createChooser(photoIntent,
                context.getString(ResourceIds.StringResources.meitu_webview_choose_file));
        // Camera intents are added as extra initial choices beside the gallery apps. With none
        // found, only the gallery choice remains.
        if (cameraIntentList != null && cameraIntentList.size() > 0) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    cameraIntentList
                            .toArray(new Parcelable[0]));
        }
        Activity activity = (Activity) context;
        // requestCode comes back to onActivityResult and decides which callback receives the
        // result.
        activity.startActivityForResult(chooser, requestCode);
    }
}
