package com.renvozo.meipaimv.community.homepage.presenter;

import com.renvozo.meipaimv.community.homepage.BaseUserMediaFragment;
import com.renvozo.meipaimv.community.homepage.HomepageFragment;

/**
 * Hands the head callback on to the homepage's media list, and to the homepage's pull control.
 */
public class HeadCallbackForwarder implements HomepageHeadCallback {

    private final HomepageFragment homepage;

    public HeadCallbackForwarder(HomepageFragment homepage) {
        this.homepage = homepage;
    }

    @Override
    public void setRefreshing(boolean refresh) {
        BaseUserMediaFragment mediaList = homepage.getHeadCallback();
        // Nothing to request (no list yet, or neither id nor name known): the refresh ends here.
        if (mediaList == null || !mediaList.isAdded() || !mediaList.shouldRefresh(refresh)) {
            homepage.onRefreshComplete();
        }
    }

    @Override
    public void setPullEnabled(boolean enabled) {
        homepage.setLoading(enabled);
    }
}
