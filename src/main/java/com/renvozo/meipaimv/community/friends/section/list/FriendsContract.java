/*
 * Defines the two sides of the friends list. Presenter owns the user list and starts refresh,
 * paging and follow actions; View2 is the set of UI events it reports back. Every method is marked
 * for the main thread.
 */
package com.renvozo.meipaimv.community.friends.section.list;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.util.proxy.ProxyMethod;

import java.util.List;

class FriendsContract {

    interface Presenter {

        @MainThread
        UserBean getUser(int index);

        @MainThread
        List<UserBean> getUsers();

        @MainThread
        void register();

        @MainThread
        void unregister();

        @MainThread
        void refresh();

        @MainThread
        void loadMore();

        @MainThread
        void follow(@NonNull UserBean user);

    }

    interface View2 {

        @ProxyMethod
        @MainThread
        void onItemChanged(int index);

        @ProxyMethod
        @MainThread
        void onDataChanged();

        @ProxyMethod
        @MainThread
        void onItemsInserted(int start, int size);

        @ProxyMethod
        @MainThread
        void onRefreshFailed(boolean showError, String message);

        @ProxyMethod
        @MainThread
        void onRefreshSucceeded();

        @ProxyMethod
        @MainThread
        void onRefreshEnd();

        @ProxyMethod
        @MainThread
        void onRefreshStart();

        @ProxyMethod
        @MainThread
        void onLoadMoreFailed(String message);

        @ProxyMethod
        @MainThread
        void onLoadMoreStart();

        @ProxyMethod
        @MainThread
        void onLoadMoreEnd();

        @ProxyMethod
        @MainThread
        void onNetworkError();

        @ProxyMethod
        @MainThread
        void onShowFollowTips();

        @ProxyMethod
        @MainThread
        void onLoginRequired();
    }
}
