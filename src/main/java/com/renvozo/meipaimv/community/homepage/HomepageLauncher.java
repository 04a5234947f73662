/*
 * Builds the homepage activity intent with the launch params as its "params" extra and starts it,
 * through ActivityStackManager for a FragmentActivity and with startActivity for any other
 * context.
 */
package com.renvozo.meipaimv.community.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.community.feedline.tag.ActivityStackManager;
import com.renvozo.meipaimv.util.ActivityUtils;

/**
 * Class for opening {@link HomepageActivity}.
 */
public class HomepageLauncher {

    /**
     * Starts nothing when createIntent returns null.
     */
    public static void launch(Context context, HomepageLaunchParams params) {
        Intent intent = createIntent(context, params);
        if (intent != null) {
            if (context instanceof FragmentActivity) {
                ActivityStackManager.startActivityWithOpenType((Activity) context, intent);
            } else {
                context.startActivity(intent);
            }
        }
    }

    public static Intent createIntent(Context context, HomepageLaunchParams params) {
        // Returns null for an invalid context or null params.
        if (!ActivityUtils.isContextValid(context) || params == null) {
            return null;
        }

        Intent intent = new Intent(context, HomepageActivity.class);
        intent.putExtra("params", params);
        if (context instanceof Application) {
            // Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
