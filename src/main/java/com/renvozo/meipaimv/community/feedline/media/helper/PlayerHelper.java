/*
 * Static null-tolerant wrappers over VideoPlaybackView. stopPlayer calls refresh, pausePlayer
 * calls stop, and shouldPause decides from activity state whether a player should be paused.
 */
package com.renvozo.meipaimv.community.feedline.media.helper;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.renvozo.meipaimv.player.VideoPlaybackView;
import com.renvozo.meipaimv.util.AppUtils;

public class PlayerHelper {

    public static void stopPlayer(@Nullable final VideoPlaybackView currentPlayer) {
        if (currentPlayer != null) {
            currentPlayer.refresh();
        }
    }

    public static boolean shouldPause(@Nullable Activity topActivity, @Nullable VideoPlaybackView player, boolean allowDetachActivity) {
        // True only for a non-null player, and only when detaching is allowed or the activity's
        // class is not the app's top activity. With the flag false, topActivity is dereferenced,
        // so it must be non-null in that case.
        return player != null && (allowDetachActivity || !AppUtils.isAppTopActivityIn(new String[]{topActivity.getClass().getName()}));
    }

    public static boolean shouldPause(@Nullable Fragment fragment, @Nullable VideoPlaybackView player, boolean allowDetachActivity) {
        // A null fragment never pauses; a detached one pauses a present player.
        return fragment != null && shouldPause(fragment.getActivity(), player,
                allowDetachActivity || fragment.getActivity() == null);
    }

    public static void pausePlayer(@Nullable VideoPlaybackView currentPlayer) {
        if (currentPlayer != null) {
            currentPlayer.stop();
        }
    }
}
