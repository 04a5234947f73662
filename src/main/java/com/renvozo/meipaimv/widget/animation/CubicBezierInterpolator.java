/*
 * Easing curve for animations that passes each call on to a cubic Bézier path interpolator from
 * the support library.
 */
package com.renvozo.meipaimv.widget.animation;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * 三次贝塞尔曲线插值器，曲线由 (0,0)、(x1,y1)、(x2,y2)、(1,1) 四点确定
 */
public class CubicBezierInterpolator implements Interpolator {
    private final Interpolator curve;

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        // The curve is built once here and reused for every getInterpolation call.
        curve = PathInterpolatorCompat.create(x1, y1, x2, y2);
    }

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
