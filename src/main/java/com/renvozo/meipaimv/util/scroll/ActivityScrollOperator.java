/*
 * Gives ScrollOperator an activity's window decor view as the root to search, holding the activity
 * only weakly.
 */
package com.renvozo.meipaimv.util.scroll;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;

public class ActivityScrollOperator extends ScrollOperator {
    private WeakReference<Activity> activityRef;

    public ActivityScrollOperator(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected View getRootView() {
        // activityRef is tested for null because the ScrollOperator constructor calls getRootView
        // before this subclass constructor has assigned the field.
        Activity activity = activityRef == null ? null : activityRef.get();
        Window window = activity == null ? null : activity.getWindow();
        return window == null ? null : window.getDecorView();
    }

}
