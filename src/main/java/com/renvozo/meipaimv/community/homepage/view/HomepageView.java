package com.renvozo.meipaimv.community.homepage.view;

import com.renvozo.meipaimv.bean.UserBean;

/**
 * A user's homepage as its parts see it: the shown user, the header and the host page.
 */
public interface HomepageView {

    UserBean getUser();

    void setUser(UserBean user);

    String getUserName();

    boolean isSelf();

    boolean isLoggedIn();

    void setLoading(boolean enabled);

    void showMessage(int stringId);

    void showHeader();

    void hideHeader();

    void refreshHeader();

    HomepageHostView getHostView();
}
