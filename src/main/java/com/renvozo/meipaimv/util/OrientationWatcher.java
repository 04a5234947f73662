/*
 * Turns device orientation events into a side code for a listener. The degree value passed by the
 * system is ignored, and each event reads the display rotation instead. The listener is called
 * only when that rotation differs from the last one seen. As with any OrientationEventListener,
 * events arrive only after enable() is called.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationWatcher extends OrientationEventListener {

    public interface OrientationListener {
        void onOrientation(int rotation);
    }

    private OrientationListener listener;
    private WindowManager windowManager;
    /**
     * -1 is below Surface.ROTATION_0, so the first event always counts as a change.
     */
    private int lastRotation = -1;
    /**
     * The last code sent to the listener; it is -1 until the first change.
     */
    private int orientation = -1;

    public OrientationWatcher(@NonNull Context context, @NonNull OrientationListener listener) {
        super(context);
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * @param orientation unused; the display rotation is read instead
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (null == windowManager
                || null == windowManager.getDefaultDisplay()) {
            return;
        }
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (lastRotation < Surface.ROTATION_0
                || lastRotation != rotation) {
            lastRotation = rotation;
            switch (rotation) {
                case Surface.ROTATION_0:
                    this.orientation = -1;
                    break;
                case Surface.ROTATION_90:
                    // 0 maps to -1 (no side, as in ScreenUtils.getDisplayRotationSide), 90 maps to 2
                    // and 270 maps to 1. Other rotations keep the previous value.
                    this.orientation = 2;
                    break;
                case Surface.ROTATION_270:
                    this.orientation = 1;
                    break;
                // ROTATION_180 lands here. The rotation is recorded, and the listener still gets a
                // call with the unchanged previous code.
                default:
                    break;
            }
            if (null != listener) {
                listener.onOrientation(this.orientation);
            }
        }
    }
}
