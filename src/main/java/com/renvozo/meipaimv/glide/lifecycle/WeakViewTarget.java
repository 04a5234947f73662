/*
 * Lifecycle target that holds its view through a weak reference, so the target itself does not
 * keep the view alive.
 */
package com.renvozo.meipaimv.glide.lifecycle;

import android.support.annotation.NonNull;
import android.view.View;

import java.lang.ref.WeakReference;

public class WeakViewTarget implements LifecycleTarget {
    private WeakReference<View> viewRef;

    public WeakViewTarget(@NonNull View view) {
        viewRef = new WeakReference<>(view);
    }
}
