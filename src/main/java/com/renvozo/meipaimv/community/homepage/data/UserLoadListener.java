/*
 * Receives the outcome of a user load on the main thread: the loaded user, a failure, or a server
 * error code and message.
 */
package com.renvozo.meipaimv.community.homepage.data;

import android.support.annotation.MainThread;

import com.renvozo.meipaimv.bean.UserBean;

public interface UserLoadListener {
    @MainThread
    void onUserLoaded(UserBean user);

    @MainThread
    void onLoadFailed();

    @MainThread
    void onLoadError(int errCode, String errMsg);
}
