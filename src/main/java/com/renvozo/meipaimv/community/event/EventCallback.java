package com.renvozo.meipaimv.community.event;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.event.MediaState;
import com.renvozo.meipaimv.event.LikeChangeEvent;
import com.renvozo.meipaimv.event.UserFlags;
import com.renvozo.meipaimv.event.UserState;

/**
 * Callbacks that EventSubscriber forwards bus events to; every call arrives on the main thread.
 */
public interface EventCallback {
    void adjustForNotch(); // 适配全面屏

    void clearData(); // 用户退出登录，清空数据

    /**
     * Only called when the event carries a non-null user.
     */
    void handleLogin(UserState thisTimeState);

    void refreshData(boolean showProgressBar); // MV作品刷新开关

    /**
     * Called only with a non-null id; ids of zero or below from MediaDeleteEvent are dropped first.
     */
    void removeMedia(long mediaId); // 移除MV作品

    void scrollToTop(); // 回到Feed流顶部

    void showNewFeedHint();//提示有新的feed流内容

    void updateComment(MediaState mediaState); // 更新评论数

    void updateFollow(UserFlags userFlags); // 更新MV作品关注用户的关注状态

    void updateLike(LikeChangeEvent eventLikeChange); // 更新MV作品的喜欢状态

    void updateMedia(MediaBean mediaBean);

    void updateUser(UserBean user);
}
