/*
 * Sizes a view to a requested width-to-height ratio inside a container. The container is either a
 * target size set by the caller or, when none is set, the full device screen. setRatio and
 * setTargetSize store their values and call updateLayout, which reads the view's current layout
 * params, computes a new width and height, and writes them back. The screen size comes from the
 * real display metrics on API 17 and above, and on older releases from reflected raw-size methods
 * or the plain display metrics.
 */
package com.renvozo.meipaimv.community.feedline.player.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renvozo.meipaimv.MeiPaiApplication;

import java.lang.reflect.Method;

/**
 * @Description 宽高的布局适配引擎，可以控制宽高比和动态目标窗口大小
 */
public class AspectRatioLayouter {
    /**
     * The two ratio parts only matter as a pair; updateLayout does nothing while either is zero or
     * negative.
     */
    private int ratioWidth;
    private int ratioHeight;
    private final View view;
    /**
     * A target size applies only when both parts are positive; otherwise the screen size is used.
     */
    private int targetWidth;
    private int targetHeight;


    AspectRatioLayouter(@NonNull View view) {
        this.view = view;
    }

    @SuppressWarnings({"SuspiciousNameCombination", "deprecation"})
    private static Pair<Integer, Integer> getScreenSize(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            return getRealScreenSize(context);
        } else {
            return getLegacyScreenSize(context);
        }
    }

    @SuppressWarnings({"SuspiciousNameCombination", "deprecation"})
    private static Pair<Integer, Integer> getLegacyScreenSize(Context context) {
        Pair<Integer, Integer> pair;

        // Any failure of the reflective lookup or call, including the methods not existing on this
        // release, falls back to the app's display metrics.
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            Integer realWidth = (Integer) mGetRawW.invoke(display);
            Integer realHeight = (Integer) mGetRawH.invoke(display);
            pair = new Pair<>(realWidth, realHeight);
        } catch (Exception ignored) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            pair = new Pair<>(metrics.widthPixels, metrics.heightPixels);
        }

        return pair;
    }

    @SuppressWarnings({"SuspiciousNameCombination"})
    @TargetApi(17)
    private static Pair<Integer, Integer> getRealScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    private void updateLayout() {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        int containerWidth;
        int containerHeight;
        if (targetWidth > 0 && targetHeight > 0) {
            containerWidth = targetWidth;
            containerHeight = targetHeight;
        } else {
            Pair<Integer, Integer> pair = getScreenSize(MeiPaiApplication.getApplication());
            containerWidth = pair.first;
            containerHeight = pair.second;
        }

        // This is computed before the ratio check, so setTargetSize with no ratio yet still looks
        // up the screen size before returning. The view must already have layout params, because
        // they are edited in place.
        float screenRatio = (float) containerWidth / (float) containerHeight;

        if (ratioHeight <= 0 || ratioWidth <= 0) {
            return;
        }

        float ratio = (float) ratioWidth / (float) ratioHeight;

        int width, height;
        // Example: a 1080x1920 container and a 16:9 ratio (1.78) give screenRatio 0.5625, so width
        // stays 1080 and height becomes 1080 / 1.78 = 607.
        if (screenRatio < ratio) {
            width = containerWidth;
        } else {
            width = (int) (containerHeight * ratio);
        }
        if (screenRatio > ratio) {
            height = containerHeight;
        } else {
            height = (int) (containerWidth / ratio);
        }

        params.width = width;
        params.height = height;

        // A non-square result shorter than the container is scaled up to the container height,
        // keeping its proportions, so it can overflow sideways. In the example k = 1920 / 607 ≈
        // 3.16, giving 3416x1920. A 1:1 ratio keeps its fitted size, for example 1080x1080 in that
        // container.
        if (ratio != 1 && params.height < containerHeight) {
            float k = (float) containerHeight / params.height;
            params.width = (int) (k * params.width);
            params.height = containerHeight;
        }

        view.setLayoutParams(params);
    }

    public int getRatioWidth() {
        return ratioWidth;
    }

    public int getRatioHeight() {
        return ratioHeight;
    }

    /**
     * 设置宽高比
     *
     * @param width  宽度
     * @param height 高度
     */
    void setRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        if (ratioWidth != 0 && ratioHeight != 0) {
            updateLayout();
        }
    }

    /**
     * 设置目标窗口
     *
     * @param width  宽度
     * @param height 高度
     */
    public void setTargetSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        updateLayout();
    }
}
