/*
 * A FrameLayout subclass with no behavior of its own. Its three constructors pass straight to
 * FrameLayout, so it can be created in code or inflated from XML with attributes and a default
 * style.
 */
package com.renvozo.library.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout holding the camera preview; its attributes are {@link R2.styleable#MTCameraLayout}.
 */
public class MTCameraLayout extends FrameLayout {

    public MTCameraLayout(Context context) {
        super(context);
    }

    public MTCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTCameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
