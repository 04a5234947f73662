/*
 * Base fragment that records its lifecycle both to a watchdog and into an integer state, and on
 * start scrolls its host and its own scroll operator to the top. It also offers shared helpers for
 * toasts, one reusable progress dialog and fragment replacement. Each lifecycle callback calls the
 * superclass, then logs and sets mFragmentState, so getFragmentState reflects the last callback
 * seen. showProcessingDialog and closeProcessingDialog both act on the instance held in
 * mProgressFragment. The static toast helpers resolve text from the application resources, so they
 * need no attached fragment; toastOnUIThread needs the activity only when called off the main
 * thread.
 */
package com.renvozo.meipaimv;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.ui.fragment.TypeOpenFragment;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.dialog.ProgressDialogFragment;
import com.renvozo.meipaimv.statistics.CrashReporter;
import com.renvozo.meipaimv.util.scroll.FragmentScrollOperator;
import com.renvozo.meipaimv.util.scroll.ScrollOperator;
import com.renvozo.meipaimv.util.scroll.ScrollOperator.ScrollOperatorProvider;
import com.renvozo.meipaimv.util.watchdog.FragmentWatchDog;

public class BaseFragment extends TypeOpenFragment implements ScrollOperatorProvider {

    /**
     * Logged to CrashReporter in every onStart; subclasses may assign their own value.
     */
    protected String TAG = "BaseFragment";

    /**
     * The single progress dialog this fragment shows; it is replaced on each new message and left
     * set after closeProcessingDialog, so a later show dismisses it again first.
     */
    private ProgressDialogFragment mProgressFragment = null;
    /**
     * Built with this fragment as its target and handed out by getScrollOperator, so child
     * fragments reach it through their parent; onStart scrolls it to the top.
     */
    private ScrollOperator mScrollOperator = new FragmentScrollOperator(this);
    /**
     * Changed only through setParentHiddenChange.
     */
    private boolean mParentHidden = false;
    /**
     * Stays -1 until the first callback; after that it is 0 after onResume or becoming visible, 1
     * after onPause, 2 after onStop, 3 after onDestroy and 4 while hidden.
     */
    private int mFragmentState = -1;

    public static void showToast(int msgId) {
        // Uses the library's short duration.
        showToast(msgId, ToastUtils.shortDuration);
    }

    /**
     * Resolves the id against the application resources, not the fragment's context, so it works
     * while detached; an unknown id makes getString throw.
     */
    public static void showToast(int msgId, int duration) {
        com.renvozo.meipaimv.base.ToastUtils.showToast(BaseApplication.getApplication().getResources().getString(msgId), duration);
    }

    /**
     * Unlike the two-argument String overload, this one passes msg on without the empty check.
     */
    public static void showToast(String msg) {
        com.renvozo.meipaimv.base.ToastUtils.showToast(msg, ToastUtils.shortDuration);
    }

    public static void showToast(String msg, int duration) {
        // Null or empty messages are dropped, so no blank toast appears.
        if (!TextUtils.isEmpty(msg)) {
            com.renvozo.meipaimv.base.ToastUtils.showToast(msg, duration);
        }
    }

    /**
     * 关闭等待对话框
     */
    public void closeProcessingDialog() {
        // Exceptions from dismissal are caught and printed, so closing does not pass a failure on
        // to the caller.
        try {
            if (mProgressFragment != null) {
                // dismissAllowingStateLoss still works after the activity has saved its state,
                // where plain dismiss would throw.
                mProgressFragment.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getFragmentState() {
        return mFragmentState;
    }

    @Override
    public ScrollOperator getScrollOperator() {
        return mScrollOperator;
    }

    public boolean isParentHidden() {
        return mParentHidden;
    }

    /**
     * 判断是否正在处理操作
     */
    protected boolean isProcessing() {
        // The answer comes wholly from isFastClick in the app's ToastUtils, not from any state of
        // this fragment.
        return com.renvozo.meipaimv.base.ToastUtils.isFastClick();
    }

    /**
     * 判断是否正在处理操作
     */
    protected boolean isProcessing(int interval) {
        return com.renvozo.meipaimv.base.ToastUtils.isFastClick(interval);
    }

    /**
     * By default the back press is not claimed; subclasses return true to claim it.
     */
    public boolean onBack() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged after super, so the fragment is already created when the watchdog sees it.
        FragmentWatchDog.logFragmentCreate(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Logging and releasing the platform resources tied to the activity happen before
        // super.onDestroy, while getActivity can still return it.
        FragmentWatchDog.logFragmentDestroy(this);
        final FragmentActivity fa = getActivity();
        if (fa != null) {
            PlatformManager.releaseActivity(fa);
        }
        super.onDestroy();

        // The state is set after super.onDestroy, so during the superclass teardown it still holds
        // its earlier value.
        setFragmentState(3);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentWatchDog.logFragmentHiddenChanged(this, hidden);

        // Hiding sets 4; showing sets 0, the same value onResume sets.
        if (hidden) {
            setFragmentState(4);
        } else {
            setFragmentState(0);
        }
    }

    /**
     * Hook with no default behaviour, called by setParentHiddenChange after the flag is stored.
     */
    public void onParentHiddenChange(boolean hidden) {

    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentWatchDog.logFragmentPause(this);
        setFragmentState(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentWatchDog.logFragmentResume(this);
        setFragmentState(0);
    }

    @Override
    public void onStart() {
        super.onStart();

        // TAG is logged on every start, leaving a trail of shown fragments for crash reports.
        CrashReporter.logMessage(TAG);
        FragmentWatchDog.logFragmentStart(this);

        // A parent fragment takes priority; the activity is consulted only when there is no
        // parent, so a nested fragment never scrolls the activity directly.
        final Fragment parent = getParentFragment();

        if (parent != null) {
            // A parent that provides no operator, or a null one, is skipped silently.
            if (parent instanceof ScrollOperatorProvider) {
                ScrollOperator operator = ((ScrollOperatorProvider) parent).getScrollOperator();
                if (operator != null) {
                    operator.scrollToTop();
                }
            }
        } else {
            // 没有父Fragment交给Activity处理
            final Activity activity = getActivity();
            // A finishing activity is not scrolled.
            if (activity != null && activity instanceof ScrollOperatorProvider) {
                if (!activity.isFinishing()) {
                    ScrollOperator operator = ((ScrollOperatorProvider) activity).getScrollOperator();
                    if (operator != null) {
                        operator.scrollToTop();
                    }
                }
            }
        }

        //滚动自己的Host
        mScrollOperator.scrollToTop();
    }

    @Override
    public void onStop() {
        super.onStop();

        FragmentWatchDog.logFragmentStop(this);

        setFragmentState(2);
    }

    /**
     * Fills in the defaults: no tag, no back stack.
     */
    public void replaceFragment(final FragmentActivity activity, final Fragment fragment, final int resid) {
        replaceFragment(activity, fragment, null, resid, false, false);
    }

    public void replaceFragment(final FragmentActivity activity, final Fragment fragment, final String tag, final int resid) {
        replaceFragment(activity, fragment, tag, resid, false, false);
    }

    public void replaceFragment(final FragmentActivity activity, final Fragment fragment, final String tag, final int resid, boolean addToBackStack) {
        replaceFragment(activity, fragment, tag, resid, addToBackStack, false);
    }

    public void replaceFragment(final FragmentActivity activity, final Fragment fragment, final String tag, final int resid, boolean addToBackStack, boolean immediate) {
        // A null or finishing activity makes this a no-op, so a late call adds no transaction.
        if (null == activity || activity.isFinishing()) {
            return;
        }

        // Uses the activity's manager, not this fragment's child manager, so resid must be a
        // container in the activity's layout.
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(resid, fragment, tag);

        if (addToBackStack) {
            // The back stack entry is named with the same tag, which may be null.
            ft.addToBackStack(tag);
        }
        // commit runs asynchronously and throws if the activity has already saved its state.
        ft.commit();
    }

    /**
     * Protected so subclasses can record states beyond the lifecycle ones.
     */
    protected void setFragmentState(int state) {
        this.mFragmentState = state;
    }

    /**
     * The flag is stored before the hook runs, so the hook and isParentHidden agree.
     */
    public void setParentHiddenChange(boolean parentHidden) {
        this.mParentHidden = parentHidden;
        onParentHiddenChange(mParentHidden);
    }

    public void showNoNetwork() {
        // Goes through toastOnUIThread, so it may be called off the main thread.
        toastOnUIThread(AppResources.StringResIds.error_network);
    }

    /**
     * 显示等待对话框
     */
    public void showProcessingDialog(int msgId) {
        // The fragment's getString throws when the fragment is not attached; -1 means no image.
        showProcessingDialog(getString(msgId), -1);
    }

    /**
     * 显示等待对话框
     */
    public void showProcessingDialog(String msg) {
        showProcessingDialog(msg, -1);
    }

    /**
     * 显示等待对话框
     */
    protected void showProcessingDialog(String msg, int imageResId) {
        // No dialog is shown without a live activity or while the fragment is not added.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        // If the current dialog is showing the same non-null message, the call returns and keeps
        // it; e.g. showing "Loading" twice leaves one dialog, while a different message dismisses
        // it and builds a new one.
        if (mProgressFragment != null) {
            Dialog dialog = mProgressFragment.getDialog();
            if (dialog != null && dialog.isShowing()) {
                String oldMsg = mProgressFragment.getMessage();
                if (msg != null && msg.equals(oldMsg)) {
                    return;
                }
            }

            mProgressFragment.dismissAllowingStateLoss();
        }

        // An empty msg with image id -1 gives an empty instance; any text, or an image id of 0 or
        // more, gives a progress instance.
        if (TextUtils.isEmpty(msg) && imageResId < 0) {
            mProgressFragment = ProgressDialogFragment.newEmptyInstance();
        } else {
            mProgressFragment = ProgressDialogFragment.newProgressInstance(msg, true, imageResId);
        }

        // No dimming, and a touch outside does not close the dialog.
        mProgressFragment.setDimEnabled(false);
        mProgressFragment.setCanceledOnTouchOutside(false);

        mProgressFragment.show(getFragmentManager(), "CommonProgressDialogFragment");
    }

    /**
     * 提醒用户的所需的一段信息. <br>
     * Note:该方法可在 非 UI主线程调用.
     *
     * @param resId 需要提醒的信息
     */
    public void toastOnUIThread(final int resId) {
        toastOnUIThread(resId, ToastUtils.shortDuration);
    }

    /**
     * 提醒用户的所需的一段信息. <br>
     * Note:该方法可在 非 UI主线程调用.
     *
     * @param resId 需要提醒的信息
     */
    public void toastOnUIThread(final int resId, final int duration) {
        // The text is resolved on the calling thread before any hop, so the Runnable only has to
        // show it.
        final String text = BaseApplication.getApplication().getResources().getString(resId);
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            com.renvozo.meipaimv.base.ToastUtils.showToast(text, duration);
        } else {
            Activity activity = getActivity();
            // Off the main thread with no attached activity, the toast is silently dropped.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.renvozo.meipaimv.base.ToastUtils.showToast(text, duration);
                    }
                });
            }
        }
    }

}
