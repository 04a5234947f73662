/*
 * Declares the callbacks a focus view receives for a focus on a rectangle: started, succeeded,
 * failed or cancelled, the last one carrying no rectangle.
 */
package com.renvozo.library.camera.component.focusmanager;

import android.graphics.Rect;
import android.support.annotation.NonNull;

/**
 * Focus on touch: a view showing the focus state implements {@link FocusCallback}.
 */
public class MTCameraFocusManager {

    public interface FocusCallback {
        void onFocusStart(@NonNull Rect focusRect);

        void onFocusSuccess(@NonNull Rect focusRect);

        void onFocusFailed(@NonNull Rect focusRect);

        void onFocusCanceled();
    }
}
