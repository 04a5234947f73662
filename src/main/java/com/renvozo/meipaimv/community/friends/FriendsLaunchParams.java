/*
 * Fixed launch arguments for the followers/following screen, Serializable so they can travel in an
 * Intent extra and in fragment arguments. The page-type constants equal the pager positions of the
 * fans and follows tabs.
 */
package com.renvozo.meipaimv.community.friends;

import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.UserBean;

import java.io.Serializable;

public class FriendsLaunchParams implements Serializable {
    public static final int PAGE_TYPE_FANS = 0;
    public static final int PAGE_TYPE_FOLLOWS = 1;

    public final long userId;
    public final UserBean userBean;
    public final int initPageType;

    public FriendsLaunchParams(long userId, @Nullable UserBean userBean, int initPageType) {
        this.userId = userId;
        this.userBean = userBean;
        this.initPageType = initPageType;
    }

}
