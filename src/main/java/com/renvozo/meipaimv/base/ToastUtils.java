/*
 * Static UI helpers that show toasts, swap a fragment into an activity's container and throttle
 * repeated clicks. Every toast goes through showToast, which drops empty text before handing it to
 * the library toast class. showToastOnUi moves that call onto the main thread when needed.
 * isFastClick asks nextTime for the next allowed moment and stores it in lastClickTime, so all
 * callers share one throttle window.
 */
package com.renvozo.meipaimv.base;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

public class ToastUtils {

    public static String EXTRA_GOHOME = "EXTRA_GOHOME";
    public static String EXTRA_OPEN_MESSAGE = "EXTRA_OPEN_MESSAGE";

    /**
     * Earliest elapsedRealtime at which the next click is accepted; starts at 0, so the first
     * click is never fast, and it is read and written only inside synchronized methods.
     */
    private static long lastClickTime;

    /**
     * 锁机制
     *
     * @param interval :间隔时间
     * @param last     :上次执行时间
     * @return 下次允许执行的时间，仍在间隔内时返回 last
     */
    public static synchronized long nextTime(long interval, long last) {
        // The clock is read twice, so the returned moment can be slightly later than the time that
        // was compared.
        return (SystemClock.elapsedRealtime() >= last ? SystemClock.elapsedRealtime() + interval : last);
    }

    /**
     * 显示资源文件Toast
     */
    public static void showTextRes(int resId) {
        showToast(BaseApplication.getContext().getResources().getString(resId), com.renvozo.library.util.ui.toast.ToastUtils.shortDuration);
    }

    public static void showToastOnUi(Activity activity, final String text, final int duration) {
        // On the main thread the toast is shown at once; from any other thread it is posted
        // through the activity, and with a null activity nothing is shown.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            showToast(text, duration);
        } else {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(text, duration);
                    }
                });
            }
        }
    }

    public static void replaceFragment(FragmentActivity act, Fragment fragment, String tag, int resId, boolean addToBackStack, boolean isCommitAllowState) {
        // Does nothing for a null activity or one that is finishing.
        if (act == null || act.isFinishing()) return;
        FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();
        ft.replace(resId, fragment, tag);
        if (addToBackStack)
            ft.addToBackStack(tag);
        // Commits even after the activity has saved its state, so the change can be lost if that
        // saved state is later restored.
        ft.commitAllowingStateLoss();
    }


    /**
     * Toast
     *
     * @param text 要显示的内容
     */
    public static void showToast(String text) {
        showToast(text, com.renvozo.library.util.ui.toast.ToastUtils.shortDuration);
    }

    /**
     * Toast
     *
     * @param text     要显示的内容
     * @param duration 显示的时间长短
     */
    public static void showToast(String text, int duration) {
        // Null or empty text is ignored.
        if (!TextUtils.isEmpty(text)) {
            com.renvozo.library.util.ui.toast.ToastUtils.showTextWithDuration(text, duration);
        }
    }

    public static synchronized boolean isFastClick() {
        // Uses a 300 ms window.
        return isFastClick(300L);
    }

    public static synchronized boolean isFastClick(long interval) {
        long _nextTime = nextTime(interval, lastClickTime);
        // nextTime returns last unchanged only while the window is open, so equality means the
        // click came too soon and the timestamp is kept. For example, a click at 1000 stores 1300;
        // a click at 1200 gets 1300 back and counts as fast; a click at 1400 stores 1700.
        if (_nextTime == lastClickTime) {
            return true;
        } else {
            lastClickTime = _nextTime;
            return false;
        }
    }
}
