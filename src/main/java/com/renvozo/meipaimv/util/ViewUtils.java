/*
 * Visibility helpers. show and hide are aliases for setVisible and setGone.
 */
package com.renvozo.meipaimv.util;

import android.view.View;

/**
 * Shows and hides views, changing the visibility only when it differs; null views are ignored.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setGone(View view) {
        // GONE also gives up the view's layout space, unlike INVISIBLE. Checking the current state
        // first skips the setVisibility call when nothing would change.
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public static void setVisible(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void show(View view) {
        setVisible(view);
    }

    public static void hide(View view) {
        setGone(view);
    }
}
