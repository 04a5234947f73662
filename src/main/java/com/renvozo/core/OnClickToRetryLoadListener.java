package com.renvozo.core;

import android.view.View;

/**
 * Called when the "tap to retry" footer is clicked; replaces the footer's default reload.
 */
public interface OnClickToRetryLoadListener extends View.OnClickListener {
}
