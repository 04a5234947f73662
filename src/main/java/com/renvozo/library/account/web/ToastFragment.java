/*
 * Base fragment that shows toasts from any thread and offers a shared fast-click check.
 */
package com.renvozo.library.account.web;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;

public class ToastFragment extends Fragment {

    /**
     * Shared across all instances and guarded by the class lock in isFastClick.
     */
    private static long lastClickTime;

    /**
     * Returns true when fewer than until milliseconds have passed since the previous call. Every
     * call resets the timestamp; for example, calls at 1000 and 1300 with until 500 give true for
     * the second.
     */
    public static synchronized boolean isFastClick(long until) {
        long time = System.currentTimeMillis();
        boolean isFast = ((time - lastClickTime) < until);
        lastClickTime = System.currentTimeMillis();
        return isFast;
    }

    public void showToastById(int stringId, int duration) {
        showToast(BaseApplication.getApplication().getString(stringId), duration);
    }

    /**
     * Shows the toast directly on the main thread and posts it to the UI thread otherwise. Nothing
     * is shown when the fragment is detached.
     */
    public void showToast(final String text, int duration) {
        final Activity activity = getActivity();
        if (activity != null) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                Toast.makeText(getActivity().getApplicationContext(),
                        text, duration).show();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplication(),
                                text, duration).show();
                    }
                });
            }
        }
    }

    public void showShortToastById(int stringId) {
        showToastById(stringId, Toast.LENGTH_SHORT);
    }
}
