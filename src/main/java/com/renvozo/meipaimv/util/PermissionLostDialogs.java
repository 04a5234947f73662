/*
 * Shows alert dialogs that cannot be cancelled, telling the user that the storage, phone state or
 * camera permission was denied. Each offers a cancel button and a button that opens this app's
 * system settings page. Every method posts its work to the given handler, so the dialog is built
 * later on that handler's thread. It is skipped if by then the activity or fragment manager is
 * missing or the activity is finishing. Only the phone state dialog reports the cancel choice,
 * through PermissionCallback.
 */
package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;

/**
 * 用于当相关权限被用户拒绝之后，弹出提示让用户至设置中开启权限的对话框
 */
public class PermissionLostDialogs {

    /**
     * 显示读写磁盘权限被拒绝导致功能无法使用的提示对话框
     */
    public static void showExternalStorageLostDialog(final Handler handler, final Activity activity, final FragmentManager fragmentManager) {
        // With a null handler nothing is posted and no dialog appears.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This is checked when the runnable runs, not when it is posted, because the
                    // activity may start finishing in between.
                    if (activity != null && fragmentManager != null && !activity.isFinishing()) {
                        // setCancelable(false) forces the user to pick one of the two buttons.
                        new AlertDialogFragment.Builder(activity)
                                .setMessage(com.renvozo.meipaimv.res.AppResources.StringResIds.write_extenal_storage_permission_lost_tips).setCancelable(false)
                                .setNegativeButton(com.renvozo.meipaimv.res.AppResources.StringResIds.cancel, null)
                                .setPositiveButton(com.renvozo.meipaimv.res.AppResources.StringResIds.goto_open, new AlertDialogFragment.ItemClickListener() {
                                    @Override
                                    public void onItemSelected(int which) {
                                        // Opens the system details screen for this app. The
                                        // package name comes from the application, not from the
                                        // activity.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + BaseApplication.getApplication().getPackageName()));
                                        // The request code 1024 is shared by all three dialogs, so
                                        // onActivityResult cannot tell them apart by code.
                                        activity.startActivityForResult(intent, 1024);
                                    }
                                })
                                .create().show(fragmentManager, "EXTENAL_STORAGE_LOST_TAG");
                    }
                }
            });
        }
    }

    /**
     * 显示读取手机状态权限被拒绝时的提示对话框，点击取消时回调 callback
     */
    public static void showReadPhoneStateLostDialog(final Handler handler, final Activity activity, final FragmentManager fragmentManager, final PermissionCallback callback) {
        // Follows the same posting and checking path as the storage dialog, but reports the cancel
        // button to the callback.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && fragmentManager != null && !activity.isFinishing()) {
                        new AlertDialogFragment.Builder(activity)
                                .setMessage(com.renvozo.meipaimv.res.AppResources.StringResIds.read_phone_state_permission_lost_tips).setCancelable(false)
                                .setNegativeButton(com.renvozo.meipaimv.res.AppResources.StringResIds.cancel, new AlertDialogFragment.ItemClickListener() {
                                    @Override
                                    public void onItemSelected(int which) {
                                        // The callback is optional; with null, the cancel button
                                        // triggers nothing here.
                                        if (callback != null) {
                                            callback.onDismissed();
                                        }
                                    }
                                })
                                .setPositiveButton(com.renvozo.meipaimv.res.AppResources.StringResIds.goto_open, new AlertDialogFragment.ItemClickListener() {
                                    @Override
                                    public void onItemSelected(int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + BaseApplication.getApplication().getPackageName()));
                                        // Uses the same settings screen and request code 1024 as
                                        // the other dialogs.
                                        activity.startActivityForResult(intent, 1024);
                                    }
                                })
                                .create().show(fragmentManager, "READ_PHONE_STATE_LOST_TAG");
                    }
                }
            });
        }
    }

    /**
     * 显示摄像头权限被拒绝时，当前功能无法使用的提示对话框
     */
    public static void showCameraLostDialog(final Handler handler, final Activity activity, final FragmentManager fragmentManager) {
        // Follows the same path as the storage dialog, with the camera message and its own tag.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && fragmentManager != null && !activity.isFinishing()) {
                        new AlertDialogFragment.Builder(activity)
                                .setMessage(com.renvozo.meipaimv.res.AppResources.StringResIds.camera_permission_lost_tips).setCancelable(false)
                                .setNegativeButton(com.renvozo.meipaimv.res.AppResources.StringResIds.cancel, null)
                                .setPositiveButton(com.renvozo.meipaimv.res.AppResources.StringResIds.goto_open, new AlertDialogFragment.ItemClickListener() {
                                    @Override
                                    public void onItemSelected(int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + BaseApplication.getApplication().getPackageName()));
                                        // Uses the same settings screen and request code 1024 as
                                        // the other dialogs.
                                        activity.startActivityForResult(intent, 1024);
                                    }
                                })
                                .create().show(fragmentManager, "CAMERA_LOST_TAG");
                    }
                }
            });
        }
    }

    /**
     * Invoked from the negative (cancel) button of the phone state dialog, when it is dismissed.
     */
    public interface PermissionCallback {
        /**
         * Called only from the cancel button of the phone state dialog.
         */
        void onDismissed();
    }
}
