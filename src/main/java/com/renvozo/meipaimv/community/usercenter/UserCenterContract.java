/*
 * Groups two callback interfaces: SimpleCallback only signals that work finished, while
 * UserInfoCallback both gates a user load through canLoad and receives its result on the main
 * thread.
 */
package com.renvozo.meipaimv.community.usercenter;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.UserBean;

public class UserCenterContract {

    public interface SimpleCallback {
        void onComplete();
    }

    public interface UserInfoCallback {
        /**
         * The loader checks canLoad before it starts a load, and onUserLoaded receives null when
         * no user was obtained.
         */
        boolean canLoad();

        @MainThread
        void onUserLoaded(@Nullable UserBean user);
    }
}
