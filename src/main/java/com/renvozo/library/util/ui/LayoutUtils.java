/*
 * Controls whether touches on a container's empty space stop at it or pass on.
 */
package com.renvozo.library.util.ui;

import android.view.ViewGroup;

/**
 * Touches on a page's empty areas.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * With clickThrough false the root takes the touches that no child takes, so they don't reach
     * a page below it.
     */
    public static void setClickThrough(ViewGroup root, boolean clickThrough) {
        if (root != null) {
            // A clickable view consumes the touch events that reach it, which stops them at the
            // root.
            root.setClickable(!clickThrough);
        }
    }
}
