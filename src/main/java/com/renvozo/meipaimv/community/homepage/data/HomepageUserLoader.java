/*
 * Keeps the homepage's user and screen name, fills gaps in them from the local user store, and
 * requests the user from the server. setUser or setScreenName chooses the target first. loadUser
 * then sends its id or, failing that, its name. The callback saves the parsed user locally before
 * it reports to the listener. clearCache removes the stored entry for the current screen name.
 */
package com.renvozo.meipaimv.community.homepage.data;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.UserRequest;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.library.util.net.NetworkUtils;

import java.lang.ref.WeakReference;

public class HomepageUserLoader {
    @Nullable
    private UserBean user;
    private String screenName;
    private int loadType;

    public String getScreenName() {
        return screenName;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    /**
     * 设置首页初始化的用户对象
     */
    public void setUser(UserBean user) {
        // Only the first non-null user that has an id but lacks an avatar or a screen name is
        // swapped for the stored copy. E.g. a user with id 5 and an empty avatar becomes the
        // stored user 5 if one exists, and otherwise stays as given.
        if (this.user == null && user != null
                && user.getId() != null
                && (TextUtils.isEmpty(user.getAvatar())
                || TextUtils.isEmpty(user.getScreen_name()))) {
            final UserBean localUser = LocalDataManager.getInstance().getUserById(user.getId());
            if (localUser != null) {
                user = localUser;
            }
        }
        this.user = user;
    }

    public void loadUser(UserLoadListener listener) {
        // Without a network the listener gets onLoadFailed at once and no request is made.
        if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
            listener.onLoadFailed();
            return;
        }

        // A missing user or id becomes -1, and any id of 0 or less counts as absent. If there is
        // no screen name either, the method returns without calling the listener.
        final long uid = user != null && user.getId() != null ? user.getId() : -1;
        if (uid <= 0) {
            if (TextUtils.isEmpty(screenName)) {
                return;
            }
        }
        final OauthBean oauthBean = AccessTokenKeeper.getOauthBean();
        new UserRequest(oauthBean)
                .showUser(uid, screenName, loadType, new UserLoadCallback(listener));
    }

    public void setScreenName(String screenName) {
        final String lastScreenName = this.screenName;
        this.screenName = screenName;
        // The stored lookup runs only when the name is non-empty and differs from the last one,
        // and its result replaces user.
        if (!TextUtils.isEmpty(screenName) && !screenName.equals(lastScreenName)) {
            user = LocalDataManager.getInstance().getUserByName(screenName);
        }
    }

    @Nullable
    public UserBean getUser() {
        return user;
    }

    public void clearCache() {
        if (!TextUtils.isEmpty(screenName)) {
            LocalDataManager.getInstance().deleteUserByName(screenName);
        }
    }

    private static final class UserLoadCallback extends ApiRequest<UserBean> {
        /**
         * Held weakly so a pending request does not keep the listener alive; once the listener is
         * collected, results are dropped.
         */
        private final WeakReference<UserLoadListener> listener;

        UserLoadCallback(UserLoadListener listener) {
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public void onDataParsed(int statusCode, UserBean user) {
            // Only users with an id are saved locally, and this happens before onSuccess reports
            // to the listener.
            if (user != null && user.getId() != null) {
                LocalDataManager.getInstance().saveUser(user);
            }
        }

        @Override
        public void onSuccess(int statusCode, UserBean user) {
            super.onSuccess(statusCode, user);

            final UserLoadListener listener = this.listener.get();
            if (listener != null) {
                listener.onUserLoaded(user);
            }
        }

        @Override
        public void onError(APIException ex) {
            super.onError(ex);

            final UserLoadListener listener = this.listener.get();
            if (listener != null) {
                listener.onLoadFailed();
            }
        }

        @Override
        public void onServerError(ErrorBean errorBean) {
            final UserLoadListener listener = this.listener.get();
            if (listener != null) {
                // Server errors go to onLoadError with their code and message, while transport
                // errors go to onLoadFailed.
                listener.onLoadError(errorBean.getError_code(), errorBean.getError());
            }
        }
    }
}
