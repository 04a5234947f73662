package com.renvozo.meipaimv.community.homepage.presenter;

/**
 * What a homepage request asks of the page below the header: load the media list (from the
 * start or the next page) and turn pulling on or off.
 */
public interface HomepageHeadCallback {

    /**
     * @param refresh true loads the list from the start, false loads its next page
     */
    void setRefreshing(boolean refresh);

    void setPullEnabled(boolean enabled);
}
