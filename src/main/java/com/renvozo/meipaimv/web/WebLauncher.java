/*
 * Builds and starts the intent that opens WebOnlineActivity with a LaunchWebParams extra, either
 * from a Context or from a Fragment's activity, and opens other scheme URIs through a view intent.
 * Both launch paths go through createIntent, so the extra key PARAMS matches the key that
 * WebOnlineActivity and WebOnlineFragment read back.
 */
package com.renvozo.meipaimv.web;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

public class WebLauncher {

    public static void launch(Context context, @NonNull LaunchWebParams params) {

        if (!ActivityUtils.isContextValid(context)) {
            return;
        }

        Intent intent = createIntent(context, params);

        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; an activity context starts into its current task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    public static void launchFromFragment(Fragment fragment, @NonNull LaunchWebParams params) {
        if (fragment == null) {
            return;
        }

        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = createIntent(activity, params);
        activity.startActivity(intent);
    }

    public static void openScheme(@NonNull BaseFragment fragment, @NonNull Uri uri) {
        try {
            fragment.startActivity(SchemeIntents.createViewIntent(uri));
        } catch (Exception e) {
            BaseFragment.showToast(R.string.illegal_url);
        }

    }

    public static Intent createIntent(@NonNull Context context, @NonNull LaunchWebParams params) {
        Intent intent = new Intent(context, WebOnlineActivity.class);
        intent.putExtra(WebOnlineFragment.PARAMS, params);
        return intent;
    }
}
