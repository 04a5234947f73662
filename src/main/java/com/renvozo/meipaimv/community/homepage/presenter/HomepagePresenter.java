package com.renvozo.meipaimv.community.homepage.presenter;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.homepage.data.HomepageUserLoader;
import com.renvozo.meipaimv.community.homepage.data.UserLoadListener;
import com.renvozo.meipaimv.community.homepage.dependencies.HomepageDependencies;
import com.renvozo.meipaimv.community.homepage.view.HomepageHostView;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;

/**
 * Loads the homepage's user (by id or screen name) and shows it. While unregistered, load results
 * are dropped.
 */
public class HomepagePresenter implements UserLoadListener {

    private final HomepageDependencies dependencies;
    private boolean registered;

    public HomepagePresenter(HomepageDependencies dependencies) {
        this.dependencies = dependencies;
    }

    public HomepageUserLoader getModel() {
        return dependencies.getUserLoader();
    }

    private HomepageView getView() {
        return dependencies.getView();
    }

    /**
     * Starts taking results again and loads the user afresh.
     */
    public void register() {
        registered = true;
        getModel().loadUser(this);
    }

    public void unregister() {
        registered = false;
    }

    public void loadUser(String screenName) {
        getModel().setScreenName(screenName);
        registered = true;
        getModel().loadUser(this);
    }

    public void applyUser(UserBean user) {
        getModel().setUser(user);
        HomepageHostView hostView = getView().getHostView();
        hostView.showContent();
        hostView.setHeaderVisible(true);
    }

    public boolean isCurrentUser() {
        UserBean user = getModel().getUser();
        long loginUserId = AccessTokenKeeper.getLoginUserId();
        return user != null && user.getId() != null && loginUserId > 0 && user.getId() == loginUserId;
    }

    @Override
    public void onUserLoaded(UserBean user) {
        if (registered && user != null) {
            applyUser(user);
        }
    }

    @Override
    public void onLoadFailed() {
        if (registered) {
            getView().getHostView().getPullRefreshView().onRefreshComplete();
            dependencies.getHeadCallback().setPullEnabled(true);
            if (getModel().getUser() == null) {
                getView().hideHeader();
            }
        }
    }

    @Override
    public void onLoadError(int errCode, String errMsg) {
        if (registered) {
            getView().getHostView().getPullRefreshView().onRefreshComplete();
            getView().getHostView().showError(errMsg);
        }
    }
}
