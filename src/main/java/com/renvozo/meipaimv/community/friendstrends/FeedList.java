/*
 * Holds the friends-feed list that the adapter keeps in step with its items and edits it in place:
 * a page is appended or replaces the list, feeds with a given media id are dropped, and a changed
 * user's profile is copied into each feed whose media author has that user's id.
 */
package com.renvozo.meipaimv.community.friendstrends;

import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.FeedUtils;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.feedline.UserBeanCopier;

import java.util.Iterator;
import java.util.List;

class FeedList {
    private List<FeedMVBean> feeds;

    public List<FeedMVBean> getFeeds() {
        return feeds;
    }

    /**
     * Appends only when both the current list and the new one are non-empty; otherwise the
     * argument itself, even null or empty, becomes the list, so later appends change the caller's
     * list object.
     */
    public void updateFeeds(List<FeedMVBean> list, boolean append) {
        if(append && feeds!= null && !feeds.isEmpty()) {
            if(list!=null && !list.isEmpty()) {
                feeds.addAll(list);
            }
        } else {
            feeds = list;
        }
    }

    /**
     * Removes every matching feed, not just the first, through the iterator so the list is not
     * changed behind the loop; returns true if at least one was removed.
     */
    public boolean removeFeed(long mediaId) {
        boolean result = false;
        if(getFeeds()!=null && !getFeeds().isEmpty()) {
            Iterator<FeedMVBean> iterator = getFeeds().iterator();
            while (iterator.hasNext()) {
                FeedMVBean feed = iterator.next();
                if (feed != null && FeedUtils.getFeedMediaId(feed) == mediaId) {
                    iterator.remove();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns true when at least one feed's media author had a matching id and was updated; a null
     * user or an empty or null list gives false.
     */
    public boolean updateUser(UserBean user) {
        boolean result = false;
        if (user != null) {
            int count = 0;
            if(getFeeds()!=null && !getFeeds().isEmpty()) {
                for (FeedMVBean mv : getFeeds()) {
                    if (mv.getMediaBean() != null) {
                        UserBean mv_user = mv.getMediaBean().getUser();
                        if (mv_user != null) {
                            if (mv_user.getId() != null) {
                                if (mv_user.getId().longValue() == user.getId().longValue()) {
                                    UserBeanCopier.copyUserInfo(mv_user, user);
                                    count++;
                                }
                            }
                        }
                    }
                }
            }
            result = count > 0;
        }
        return result;
    }
}
