/*
 * Opens the followers/following activity, passing the launch params under the "params" extra key
 * that the activity reads back, while ActivityStackManager performs the actual start.
 */
package com.renvozo.meipaimv.community.friends;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.community.feedline.tag.ActivityStackManager;

public class FriendsNavigator {

    public static void start(@NonNull FragmentActivity activity, @NonNull FriendsLaunchParams launchParams) {
        Intent intent = new Intent(activity, UserFollowOrFanActivity.class);
        intent.putExtra("params", launchParams);
        ActivityStackManager.startActivityWithOpenType(activity, intent);
    }
}
