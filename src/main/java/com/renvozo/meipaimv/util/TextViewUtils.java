/*
 * Toggles bold on a text view by changing its paint in place.
 */
package com.renvozo.meipaimv.util;

import android.widget.TextView;

/**
 * Text view helpers.
 */
public final class TextViewUtils {

    private TextViewUtils() {
    }

    /**
     * Draws the text bold (or not) with the view's own typeface, so fonts with no bold face work too.
     */
    public static void setBold(TextView textView, boolean bold) {
        if (textView != null) {
            textView.getPaint().setFakeBoldText(bold);
            // The view does not watch its paint for changes, so the new weight shows only after
            // this invalidate.
            textView.invalidate();
        }
    }
}
