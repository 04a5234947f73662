/*
 * Receives one page of friends-feed results from an API request, stores it locally and forwards it
 * to a listener that is held only weakly. On success a refresh clears the unread friend-feed
 * markers for logged-in users, saves whole feeds and records the first feed's creation time, while
 * a later page saves only its media beans. onListParsed hands the list to the listener together
 * with the refresh and login flags fixed at construction. Both error paths show any message as a
 * toast before notifying the listener.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.text.TextUtils;

import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.bean.FeedUtils;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.media.PlayTimeRecorder;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.MessageUpdateEvent;
import com.renvozo.meipaimv.push.PushInfoStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

final class FeedLoadCallback extends ApiRequest<FeedMVBean> {

    private final boolean isRefresh;
    private final boolean isLoggedIn;

    /**
     * Once the listener has been garbage collected, get() returns null and results and errors are
     * dropped without notice.
     */
    final private WeakReference<Listener> callbackRef;

    FeedLoadCallback(Listener callback, boolean isRefresh, boolean isLoggedIn) {
        this.callbackRef = new WeakReference<>(callback);
        this.isRefresh = isRefresh;
        this.isLoggedIn = isLoggedIn;
    }

    @Override
    public void onListSuccess(int arg0, ArrayList<FeedMVBean> mvList) {
        // Only a logged-in refresh resets the three unread friend-feed markers and posts a
        // MessageUpdateEvent of type 4.
        if (isRefresh && isLoggedIn) {
            PushInfoStore.setUnreadFriendFeedCount(MeiPaiApplication.getInstance(), 0);
            PushInfoStore.setUnreadFeedUserType(MeiPaiApplication.getInstance(), 0);
            PushInfoStore.setUnreadFeedUserId(MeiPaiApplication.getInstance(), 0L);
            EventBus.getDefault().post(new MessageUpdateEvent(4));
        }
        //保存feed到数据库，并替换本地关注列表
        if (isRefresh) {
            //执行保存媒体及关联数据的操作
            LocalDataManager.getInstance().saveFeeds(mvList);
            // Only the first item's creation time is stored, under the last-friends-media
            // created-at key in the meitu_data preferences; an empty list or a null first item
            // leaves the stored value as it was.
            if (mvList != null && mvList.size() > 0) {
                FeedMVBean mv = mvList.get(0);
                if (mv != null) {
                    long millisecond = FeedUtils.getFeedCreatedAt(mv);
                    SharedPrefsUtils.put("meitu_data",
                            "SP_KEY_LAST_FRIENDS_MEDIA_CREATEAT", millisecond);
                }
            }
        } else {
            if (mvList != null && !mvList.isEmpty()) {
                List<MediaBean> dataList = new ArrayList<>();
                for (FeedMVBean mv : mvList) {
                    //仅保存媒体数据
                    if (mv.getMediaBean() != null) {
                        dataList.add(mv.getMediaBean());
                    }
                }
                LocalDataManager.getInstance().saveMediaList(dataList, true);
            }
        }
    }

    @Override
    public void onError(APIException exception) {
        if(!TextUtils.isEmpty(exception.getErrorType())) {
            ToastUtils.showText(exception.getErrorType());
        }
        // onError sends the exception with a null ErrorBean and onServerError does the reverse, so
        // the listener can tell which kind of failure occurred.
        Listener callback = callbackRef.get();
        if(callback!=null) {
            callback.onError(null, exception);
        }
    }

    @Override
    public void onServerError(ErrorBean errorBean) {
        if(!TextUtils.isEmpty(errorBean.getError())) {
            ToastUtils.showText(errorBean.getError());
        }
        Listener callback = callbackRef.get();
        if(callback!=null) {
            callback.onError(errorBean, null);
        }
    }

    @Override
    public void onListParsed(int arg0, ArrayList<FeedMVBean> mvList) {
        PlayTimeRecorder.recordTime(1);
        Listener callback = callbackRef.get();
        if(callback!=null) {
            callback.onResult(isRefresh, isLoggedIn, mvList);
        }
    }

    /**
     * Implemented by FriendsFeedPresenter; in each onError call exactly one of the two arguments
     * is non-null.
     */
    interface Listener {

        void onError(ErrorBean errorBean, APIException exception);

        void onResult(boolean isRefresh, boolean isLoggedIn, ArrayList<FeedMVBean> mvList);
    }
}
