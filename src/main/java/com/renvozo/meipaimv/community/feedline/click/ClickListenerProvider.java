/*
 * Supplies one View.OnClickListener for callers to attach to views.
 */
package com.renvozo.meipaimv.community.feedline.click;

import android.view.View;

public interface ClickListenerProvider {
    View.OnClickListener getOnClickListener();
}
