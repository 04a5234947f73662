/*
 * Builds the intent that opens MediaDetailActivity with the LaunchParams under the "params" extra,
 * preloading the cover first, and starts it from a fragment with a transition tied to an optional
 * view.
 */
package com.renvozo.meipaimv.community.mediadetail;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.mediadetail.section.media.cover.CoverLoader;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.AppUtils;

public class MediaDetailLauncher {

    /**
     * Returns null for an invalid activity, in which case neither the cover preload nor the intent
     * happens; callers must check for null.
     */
    public static Intent createIntent(@NonNull LaunchParams params, Activity activity) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return null;
        }
        CoverLoader.preloadCover(activity, params);
        Intent intent = new Intent(activity, MediaDetailActivity.class);
        intent.putExtra("params", params);
        return intent;
    }

    public static void launch(@Nullable View link, BaseFragment baseFragment, @NonNull LaunchParams launchParams) {
        if (baseFragment == null) {
            return;
        }

        Intent intent = createIntent(launchParams, baseFragment.getActivity());
        if (intent != null) {
            AppUtils.startActivityWithTransition(link, baseFragment, intent);
        }
    }

    /**
     * Launches with no view to tie the transition to.
     */
    public static void launch(BaseFragment baseFragment, @NonNull LaunchParams launchParams) {
        launch(null, baseFragment, launchParams);
    }
}
