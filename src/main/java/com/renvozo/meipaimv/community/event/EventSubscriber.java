/*
 * Receives EventBus events on the main thread and forwards each one to an EventCallback, after
 * filtering some of them. Most handlers pass the payload straight through. The login, deletion,
 * refresh, scroll-to-top and push handlers drop events that lack a user, an id, the matching page
 * name or new friend-feed items. The play-state and play handlers have empty bodies, so those
 * events arrive but do nothing here.
 */
package com.renvozo.meipaimv.community.event;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment2;
import com.renvozo.meipaimv.event.LikeChangeEvent;
import com.renvozo.meipaimv.event.LogoutEvent;
import com.renvozo.meipaimv.event.MediaDeleteEvent;
import com.renvozo.meipaimv.event.MediaPlayStateEvent;
import com.renvozo.meipaimv.event.PlayEvent;
import com.renvozo.meipaimv.event.FlagCount;
import com.renvozo.meipaimv.event.MediaHolder;
import com.renvozo.meipaimv.event.MediaState;
import com.renvozo.meipaimv.event.PairHolder;
import com.renvozo.meipaimv.event.PayloadHolder;
import com.renvozo.meipaimv.event.StatusHolder;
import com.renvozo.meipaimv.event.TextHolder;
import com.renvozo.meipaimv.event.UserFlags;
import com.renvozo.meipaimv.event.UserHolder;
import com.renvozo.meipaimv.event.UserState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventSubscriber {
    /**
     * The single sink for every forwarded event; it is set once in the constructor.
     */
    private final EventCallback callback;

    public EventSubscriber(final EventCallback callback) {
        this.callback = callback;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventCommentChange(MediaState mediaState) {
        callback.updateComment(mediaState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventFollowChange(UserFlags userFlags) {
        callback.updateFollow(userFlags);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventLikeChange(LikeChangeEvent eventLikeChange) {
        callback.updateLike(eventLikeChange);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventLogin(UserState userState) {
        // A login state without a user is ignored.
        if (userState.getUser() != null) {
            callback.handleLogin(userState);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventLogout(LogoutEvent eventLogout) {
        callback.clearData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventMVDelete(MediaDeleteEvent eventMVDelete) {
        if (eventMVDelete.id != null && eventMVDelete.id > 0) {
            callback.removeMedia(eventMVDelete.id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventMVHasDeleted(PairHolder pairHolder) {
        // Only null is filtered here, so zero or negative ids still reach removeMedia, unlike the
        // delete event above.
        if (pairHolder.getId() != null) {
            callback.removeMedia(pairHolder.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventMediaPlayState(MediaPlayStateEvent eventMediaPlayState) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventPlay(PlayEvent eventPlay) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventRequestNewData(StatusHolder statusHolder) {
        // Only requests addressed by FriendsTrendsFragment2's simple class name trigger a refresh;
        // isEnabled is passed on as the progress-bar flag.
        if (statusHolder != null && FriendsTrendsFragment2.class.getSimpleName().equals(statusHolder.getText())) {
            boolean showProgressBar = statusHolder.isEnabled();
            callback.refreshData(showProgressBar);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventScrollToTop(TextHolder holder) {
        // Same page-name filter as the refresh event; a null holder or any other text is ignored.
        if (holder != null && FriendsTrendsFragment2.class.getSimpleName().equals(holder.getText())) {
            callback.scrollToTop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventUnLockMedia(MediaHolder mediaHolder) {
        MediaBean newMedia = mediaHolder.getMedia();
        callback.updateMedia(newMedia);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventUpdateMyInfo(UserHolder holder) {
        callback.updateUser(holder.getUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotchScreenConfigChanged(FlagCount flagCount) {
        // The FlagCount payload is never read; any such event triggers the notch adjustment.
        callback.adjustForNotch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPushInfo(PayloadHolder holder) {
        RemindBean remindBean = holder.payload.getMessage();
        // The hint shows only when the push carries a message reporting at least one friend-feed
        // item.
        if (remindBean != null && remindBean.getFriendfeed() > 0) {
            callback.showNewFeedHint();
        }
    }
}
