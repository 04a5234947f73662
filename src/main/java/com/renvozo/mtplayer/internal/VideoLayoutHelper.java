/*
 * Computes the on-screen width and height for a video from the layout mode, the view or screen
 * size, the frame size and the sample aspect ratio. When the caller passes a negative display
 * size, the screen's pixel size is looked up, using getRealMetrics from API 17 and reflection on
 * older versions. The result is a two-element array {width, height}, or null when the frame size
 * is not positive.
 */
package com.renvozo.mtplayer.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

@SuppressWarnings("WeakerAccess")
public class VideoLayoutHelper {

    private static final String TAG = VideoLayoutHelper.class.getSimpleName();

    /**
     * Returns width then height of the default display in pixels.
     */
    public static Pair<Integer, Integer> getDisplaySize(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            return getRealDisplaySize(context);
        } else {
            return getLegacyDisplaySize(context);
        }
    }

    @SuppressWarnings({"SuspiciousNameCombination", "UnnecessaryLocalVariable"})
    public static int[] computeVideoLayout(Context context,
                                           int videoLayout,
                                           int displayWidth,
                                           int displayHeight,
                                           int videoWidth,
                                           int videoHeight,
                                           int sarNum,
                                           int sarDen) {

        int result[] = null;

        // A negative value in either dimension replaces both with the screen size.
        if (displayWidth < 0 || displayHeight < 0) {
            Pair<Integer, Integer> displaySize = getDisplaySize(context);
            displayWidth = displaySize.first;
            displayHeight = displaySize.second;
        }

        float displayWidthD = displayWidth;
        float displayHeightD = displayHeight;
        // Float division, so a zero height gives an infinite or NaN ratio rather than an
        // exception.
        float displayAspectRatio = (float) displayWidthD / (float) displayHeightD;
        int width = 0;
        int height = 0;

        if (videoWidth > 0 && videoHeight > 0) {

            float videoWidthD = videoWidth;
            float videoHeightD = videoHeight;
            float videoAspectRatio = videoWidthD / videoHeightD;

            // The sample aspect ratio scales the frame ratio, e.g. 720x576 with 16:15 gives 1.25 *
            // 16 / 15 ≈ 1.333.
            if (sarNum > 0 && sarDen > 0) {
                videoAspectRatio = videoAspectRatio * sarNum / sarDen;
            }

            // 0: origin, 3: zoom, 2: stretch
            if (videoLayout == 0 && videoWidth < displayWidth && videoHeight < displayHeight) {
                Log.d(TAG, "setVideoLayout to VIDEO_LAYOUT_ORIGIN");
                width = (int) (videoHeight * videoAspectRatio);
                height = videoHeight;
            } else if (videoLayout == 3) {
                if (displayAspectRatio > videoAspectRatio) {
                    width = displayWidth;
                } else {
                    width = (int) (displayHeight * videoAspectRatio);
                }
                if (displayAspectRatio < videoAspectRatio) {
                    height = displayHeight;
                } else {
                    height = (int) (displayWidth / videoAspectRatio);
                }
                Log.d(TAG, "setVideoLayout to VIDEO_LAYOUT_ZOOM");
            } else {

                // Mode 2 stretches to the exact display size; any other mode keeps the ratio and
                // fits inside, e.g. 640x480 in 1920x1080 gives 1080 * 1.333 = 1440 by 1080.
                boolean full = (videoLayout == 2);

                if (full || displayAspectRatio < videoAspectRatio) {
                    width = displayWidth;
                } else {
                    width = (int) (displayHeight * videoAspectRatio);
                }
                if (full || displayAspectRatio > videoAspectRatio) {
                    height = displayHeight;
                } else {
                    height = (int) (displayWidth / videoAspectRatio);
                }
                Log.d(TAG, "setVideoLayout to VIDEO_LAYOUT_STRETCH");
            }

            Logger.debugFormat(TAG,
                    "",
                    videoWidth,
                    videoHeight,
                    videoAspectRatio,
                    sarNum,
                    sarDen,
                    width,
                    height,
                    displayWidth,
                    displayHeight,
                    displayAspectRatio);

            result = new int[2];
            result[0] = width;
            result[1] = height;
        }
        return result;
    }

    /**
     * Calls getRawWidth and getRawHeight by reflection; any failure, including a missing method,
     * falls back to the resources' display metrics.
     */
    private static Pair<Integer, Integer> getLegacyDisplaySize(Context context) {
        try {
            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Method getRawWidth = Display.class.getMethod("getRawWidth");
            Method getRawHeight = Display.class.getMethod("getRawHeight");
            return new Pair<>((Integer)getRawWidth.invoke(display), (Integer)getRawHeight.invoke(display));
        } catch (Exception e) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return new Pair<>(metrics.widthPixels, metrics.heightPixels);
        }
    }

    /**
     * Real metrics give the full display size without subtracting system decorations.
     */
    @TargetApi(17)
    private static Pair<Integer, Integer> getRealDisplaySize(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

}
