package com.renvozo.library.util.ui.toast;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtils {
    /**
     * Null until bindContext runs; the show methods then do nothing visible.
     */
    private static Toast toast = null;
    private static WeakReference<Context> contextRef = null;


    /**
     * The 0 and 1 match Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
     */
    public static int shortDuration = 0;

    public static int longDuration = 1;

    /**
     * show text
     *
     * @param stringId Message id
     */
    public static void showTextRes(int stringId) {
        try {
            toast.setText(stringId);
            toast.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Bind Context For ToastUtil
     *
     * @param context: Will Should Show Toast Context
     */
    public static void bindContext(Context context) {
        // The toast is rebuilt only for a new or collected context, so repeated calls with the
        // same context reuse it.
        if (contextRef == null || contextRef.get() != context || toast == null) {
            contextRef = new WeakReference<>(context);
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
    }

    /**
     * show text
     *
     * @param text the show text
     */
    public static void showText(String text) {
        try {
            toast.setText(text);
            toast.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * show toast by Duration <br />
     * Duration range: [0, 1],<br />
     * otherwise will set 0
     *
     * @param text
     * @param duration
     */
    public static void showTextWithDuration(String text, int duration) {
        // Out-of-range durations fall back to short, e.g. 5 becomes 0.
        if (duration < 0 || duration > 1)
            duration = 0;
        // Unlike the other show methods, this one checks for null instead of catching the
        // exception.
        if (toast != null) {
            toast.setDuration(duration);
            toast.setText(text);
            toast.show();
        }
    }
}
