/*
 * Answers whether a UI owner can still be used. An activity counts as alive while it is neither
 * finishing nor destroyed. A context is checked by unwrapping ContextWrapper layers down to the
 * activity it wraps, if there is one. The remaining methods are aliases of these checks, or
 * combine the activity check with the notch test.
 */
package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Whether an activity, fragment or context can still show something.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** Not finishing and not destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The activity the context is (or wraps) is alive; see isContextValid. */
    public static boolean isActivityAlive(Context context) {
        return isContextValid(context);
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }

    public static boolean isAlive(Activity activity) {
        return isActivityAlive(activity);
    }

    /** A context that is (or wraps) an activity must be alive; any other context is valid. */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        // Unwraps layers such as a theme wrapper around an activity. It stops at the first
        // Activity, or when the base is null or is the wrapper itself, either of which would
        // otherwise loop forever.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        // A context that wraps no activity, such as the application, is always valid.
        return !(context instanceof Activity) || isActivityAlive((Activity) context);
    }

    /** The content needs the notch's padding when the screen has a notch. */
    public static boolean isNotchAdaptationRequired(Activity activity) {
        return isActivityAlive(activity) && NotchScreenUtil.hasNotchScreen();
    }
}
