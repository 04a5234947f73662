/*
 * Common base for the app's activities, built on TypeOpenFragmentActivity with auto-close turned
 * on. onCreate fills in open type 3 when the launching intent carried none, turns on cutout mode
 * and creates a notch detector. The lifecycle overrides keep the resumed and destroyed flags,
 * report pauses and resumes to MobclickAgent, log each start to CrashReporter and scroll to the
 * top through the ActivityScrollOperator. The remaining helpers show toasts, place fragments
 * through the app's ToastUtils, manage a single progress dialog and check the network through
 * NetworkUtils.
 */
package com.renvozo.meipaimv;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.dialog.ProgressDialogFragment;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.statistics.CrashReporter;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NotchScreenSupportDetector;
import com.renvozo.meipaimv.util.NotchScreenUtil;
import com.renvozo.meipaimv.util.ScreenUtils;
import com.renvozo.meipaimv.util.scroll.ActivityScrollOperator;
import com.renvozo.meipaimv.util.scroll.ScrollOperator;
import com.renvozo.meipaimv.util.volume.AudioVolumeHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的基类，{@link TypeOpenFragmentActivity}
 */
public class BaseActivity extends TypeOpenFragmentActivity implements NotchScreenSupportDetector.NotchSupportListener, ScrollOperator.ScrollOperatorProvider {

    /**
     * 页面打开类型启动参数
     */
    public static String openMessageTypeExtra = "EXTRA_OPEN_MESSAGE_TYPE";
    /**
     * 私信用户id
     */
    public static String directMsgUidExtra = "EXTRA_DIRECT_MSG_UID";
    /**
     * 私信未读消息数
     */
    public static String directMsgCountExtra = "EXTRA_DIRECT_MSG_COUNT";

    /**
     * 启动上传
     */
    public static String uploadExtra = "EXTRA_UPLOAD";

    /**
     * 启动通过微博好友的推荐关注
     */
    public static String weiboFriendsRecommendExtra = "EXTRA_WEIBO_FRIENDS_RECOMMEND";

    /**
     * 启动通过通讯录推荐关注
     */
    public static String contactFriendsRecommendExtra = "EXTRA_CONTACT_FRIENDS_RECOMMEND";

    /**
     * 显示登录/注册弹窗
     */
    public static String showLoginDialogExtra = "EXTRA_SHOW_LOGIN_DIALOG";

    /**
     * Runtime simple class name of the subclass, used as the crash log message on start and as the
     * tag for startService errors.
     */
    protected String tag = getClass().getSimpleName();
    /**
     * 是否已销毁
     */
    public boolean destroyed = false;

    /**
     * 当前页面的状态
     */
    protected volatile int state = 1;

    /**
     * 是否已经显示
     */
    protected boolean resumed;
    /**
     * 加载框
     */
    protected ProgressDialogFragment progressDialog;
    /**
     * 滚动控制器
     */
    private ScrollOperator scrollOperator = new ActivityScrollOperator(this);

    /**
     * 显示Toast
     *
     * @param resId    文本资源id
     * @param duration 显示时间
     */
    public void showToastRes(int resId, int duration) {
        // Resolves the text here, then takes the showToastWithDuration path, which calls
        // ToastUtils.showToast without this activity, unlike showShortToast.
        String text = getResources().getString(resId);
        showToastWithDuration(text, duration);
    }

    /**
     * 创建并显示加载框
     *
     * @param resID      文本资源id
     * @param cancelable 是否可以取消
     */
    protected void showProgressDialog(final int resID, final boolean cancelable) {
        final FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        // Ids of 0 or below mean no message, so the dialog is built with a null text.
        final String msg = resID > 0 ? getString(resID) : null;
        // Only one dialog is tracked in progressDialog, so the previous one is dismissed before
        // the field is overwritten; otherwise it would stay on screen with no reference left to
        // close it.
        dismissProgressDialog();
        progressDialog = ProgressDialogFragment.newInstance(msg, true);
        progressDialog.setDimEnabled(false);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show(fm, "CommonProgressDialogFragment");
    }

    public void addFragment(FragmentActivity act, Fragment fragment, String tag, int id) {
        addFragmentWithOptions(act, fragment, tag, id, false, false);
    }

    /**
     * Both flags pass unchanged to ToastUtils.replaceFragment; addFragment uses false for each.
     */
    public void addFragmentWithOptions(FragmentActivity act, Fragment fragment, String tag, int id, boolean addToBackStack, boolean allowStateLoss) {
        ToastUtils.replaceFragment(act, fragment, tag, id, addToBackStack, allowStateLoss);
    }


    /**
     * 显示提示
     *
     * @param msg
     */
    public void showToast(String msg) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            showToastWithDuration(msg, Toast.LENGTH_SHORT);
        }
    }

    public void showToastWithDuration(String msg, int duration) {
        ToastUtils.showToast(msg, duration);
    }

    /**
     * {@link NotchScreenSupportDetector.NotchSupportListener}
     * @param isNotchSupport 是否支持异形屏
     * @param notchHeight    适配边距
     */
    @Override
    public void onNotchSupportChanged(boolean isNotchSupport, int notchHeight) {
        // Padding is applied only when ActivityUtils reports that this activity needs notch
        // adaptation and a window exists; the listener's two arguments are not used.
        if (ActivityUtils.isNotchAdaptationRequired(this) && this.getWindow() != null) {
            //根据异形屏的检测结果给根布局加padding
            ScreenUtils.applyNotchPadding(this.getWindow().getDecorView(), true, true);
        }
    }

    /**
     * 显示Toast
     *
     * @param resId 文本资源id
     */
    public void showShortToastRes(int resId) {
        showToastRes(resId, Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast
     *
     * @param text 显示Toast
     */
    public void showShortToast(String text) {
        // Goes through showToastWithContext, which passes this activity to
        // ToastUtils.showToastOnUi; showToastFromRes and showNoNetwork also end here.
        showToastWithContext(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast
     *
     * @param text     toast内容
     * @param duration 显示时间
     */
    public void showToastWithContext(String text, int duration) {
        ToastUtils.showToastOnUi(this, text, duration);
    }

    /**
     * 是否启用自动关闭此Activity
     *
     * @return true:启用 false:不启用
     */
    @Override
    public boolean isAutoCloseEnabled() {
        // Returning true makes TypeOpenFragmentActivity register the auto-close receiver, so any
        // subclass that does not override this with false can be finished by an auto-close
        // broadcast.
        return true;
    }


    public void showNoNetwork() {
        showToastFromRes(AppResources.StringResIds.error_network);
    }

    /**
     * 判断是否正在处理操作
     */
    protected boolean isProcessing() {
        // The result comes entirely from ToastUtils.isFastClick; no state of this activity is
        // consulted.
        return ToastUtils.isFastClick();
    }

    /**
     * 显示Toast
     *
     * @param resId 显示资源信息
     */
    public void showToastFromRes(int resId) {
        showShortToast(getString(resId));
    }

    /**
     * 显示可取消的加载框
     *
     * @param id 文本资源id
     */
    protected void showCancelableProgressDialog(int id) {
        showProgressDialog(id, true);
    }

    protected boolean isNetworkAvailable() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            return true;
        } else {
            return false;
        }
    }

    public void showProgressing() {
        // Nothing is shown once finish has been called; otherwise the dialog is cancelable and
        // uses the progressing string.
        if (!this.isFinishing())
            showCancelableProgressDialog(AppResources.StringResIds.progressing);
    }

    /**
     * 关闭对话框
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            // Allowing state loss lets this run after onSaveInstanceState without the
            // FragmentManager throwing IllegalStateException. The field still holds the dismissed
            // dialog afterwards.
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * 是否检测异形屏信息
     * @return
     */
    protected boolean isNotchSupportEnabled() {
        return true;
    }

    @Override
    public ScrollOperator getScrollOperator() {
        return scrollOperator;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        destroyed = false;
        // super.onCreate has already read the intent extra or saved state, so -1 here means
        // neither supplied a type. It becomes 3, which this activity then passes on to the
        // activities it starts.
        if (this.getOpenType() == -1) {
            this.setOpenType(3);
        }

        NotchScreenUtil.enableCutoutMode(getWindow());

        /** Request deformed screen information */
        if (isNotchSupportEnabled()) {
            // Created with this activity as both arguments and not kept in a field.
            new NotchScreenSupportDetector(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key event that AudioVolumeHelper reports as handled is consumed here and skips the
        // default handling.
        if (AudioVolumeHelper.handleKeyDown(this, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CrashReporter.logMessage(tag);

        // Runs on every start, including returns from other screens, not only the first one.
        scrollOperator.scrollToTop();
    }

    @Override
    protected void onStop() {
        // Closed before super.onStop on every stop, so the helper's window is not left showing
        // while the activity is hidden.
        AudioVolumeHelper.dismissWindow();
        super.onStop();
    }

    @Override
    public ComponentName startService(Intent service) {
        // Any Throwable from starting the service, including errors, is logged with the class tag
        // and turned into a null return, so callers must handle null.
        try {
            return super.startService(service);
        } catch (Throwable t) {
            Debug.logTaggedError(tag, t);
        }
        return null;
    }

}
