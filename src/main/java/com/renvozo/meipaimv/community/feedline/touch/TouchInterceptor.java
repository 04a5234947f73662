/*
 * Reports through a boolean whether a given MotionEvent should be intercepted.
 */
package com.renvozo.meipaimv.community.feedline.touch;

import android.view.MotionEvent;

public interface TouchInterceptor {
    boolean intercept(MotionEvent event);
}
