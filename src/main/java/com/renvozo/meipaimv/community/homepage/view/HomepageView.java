package com.renvozo.meipaimv.community.homepage.view;

import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.homepage.HomepageFragment;
import com.renvozo.meipaimv.community.homepage.profile.UserProfileLabelController;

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

    HomepageFragment getHomepage();

    /**
     * The header's profile labels; null while the header is not shown.
     */
    UserProfileLabelController getProfileController();

    void onMediaListEmpty();
}
