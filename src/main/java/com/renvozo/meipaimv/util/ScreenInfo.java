/*
 * Creates one shared instance on first use, which reads the default display size once. It stores
 * the size as a long side and a short side, whatever the orientation, and keeps their ratio. The
 * values are never refreshed after construction. isTallScreen treats a display at least twice as
 * long as it is wide as tall.
 */
package com.renvozo.meipaimv.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

/**
 * 手机屏幕信息类
 */
public class ScreenInfo {
    public final static String TAG = ScreenInfo.class.getSimpleName();
    private int longSide;
    private int shortSide;
    private float ratio;
    /**
     * The field is volatile so that double-checked locking in getInstance never exposes a
     * half-built instance to another thread.
     */
    private volatile static ScreenInfo instance;

    private ScreenInfo() {
        initScreenSize();
    }

    public static ScreenInfo getInstance() {
        if (instance == null) {
            synchronized (ScreenInfo.class) {
                // The second check inside the lock stops two threads from each building an
                // instance.
                if (instance == null) {
                    instance = new ScreenInfo();
                }
            }
        }
        return instance;
    }

    public static boolean isTallScreen() {
        float height = ScreenInfo.getInstance().getShortSide();
        float width = ScreenInfo.getInstance().getLongSide();
        // Divides the long side by the short side; 2160 by 1080 gives 2.0, which counts as tall,
        // while 1920 by 1080 gives about 1.78, which does not.
        float screenRatio = width / height;
        return screenRatio >= 2.0F;
    }

    private void initScreenSize() {
        WindowManager wm = (WindowManager) BaseApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= 19) {
            // include navigation bar
            display.getRealSize(outPoint);
        } else {
            // exclude navigation bar
            display.getSize(outPoint);
        }
        // Ordering the sides makes portrait and landscape readings give the same values.
        if (outPoint.y > outPoint.x) {
            longSide = outPoint.y;
            shortSide = outPoint.x;
        } else {
            longSide = outPoint.x;
            shortSide = outPoint.y;
        }
        // With a zero short side the ratio stays 0, so no division by zero happens.
        if (shortSide != 0) ratio = (float) longSide / (float) shortSide;
        Debug.log(TAG, "Screen Real Size = " + shortSide + " * " + longSide + " mRealSizeHWRate = " + ratio);
    }

    public int getShortSide() {
        return shortSide;
    }

    public int getLongSide() {
        return longSide;
    }

    public float getRatio() {
        return ratio;
    }

}
