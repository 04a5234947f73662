/*
 * Receives EventBus events on the main thread and routes them into one homepage fragment. Media
 * deletions update the locally stored user counters and refresh the header, user-info updates
 * reach the presenter and head fragment, and login, logout and notch events call the fragment's
 * matching handlers. No state is kept beyond the fragment reference, so every handler reads the
 * presenter, its model and the list fragment afresh through it. register must run before events
 * can arrive and unregister before the fragment is gone; the fragment does this in onCreate and
 * onDestroy.
 */
package com.renvozo.meipaimv.community.homepage;

import android.app.Activity;

import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.MediaDeleteEvent;
import com.renvozo.meipaimv.event.PairHolder;
import com.renvozo.meipaimv.event.UserHolder;
import com.renvozo.meipaimv.event.UserCache;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.meipaimv.event.LogoutEvent;
import com.renvozo.meipaimv.event.FlagCount;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.homepage.presenter.HomepagePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomepageEventSubscriber {
    /**
     * Every read and update goes through this fragment. None of its state is copied here.
     */
    private final HomepageFragment fragment;

    public HomepageEventSubscriber(HomepageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The user shown on this homepage as held by the presenter's model. It may still be null while
     * the user is loading.
     */
    private UserBean getHostUser() {
        return fragment.getPresenter().getModel().getUser();
    }

    /**
     * The fragment exposes its media list fragment under this getter. It is null until the
     * fragment's initFragments has created it.
     */
    private BaseUserMediaFragment getMediaFragment() {
        return fragment.getHeadCallback();
    }

    private boolean isCurrentUserPage() {
        return fragment.getPresenter().isCurrentUser();
    }

    /**
     * Most handlers return early through this check, so they never touch views of an activity that
     * is detached or finishing.
     */
    private boolean isActivityAlive() {
        final Activity activity = fragment.getActivity();
        return null != activity && !activity.isFinishing();
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles deletions only when the page shows the signed-in user, and it does not check whether
     * the activity is alive. The stored current user is re-read after the delete and pushed into
     * both the model and the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventMVDelete(MediaDeleteEvent deletedId) {
        if (!isCurrentUserPage()) {
            return;
        }
        // A null id and the NO_ID sentinel both mean there is no media to remove.
        if (deletedId.id != null && deletedId.id.longValue() != MediaDeleteEvent.NO_ID.longValue()) {
            long mediaId = deletedId.id;
            LocalDataManager.getInstance().deleteMediaById(mediaId);
            UserBean userBean = LocalDataManager.getInstance().getCurrentUser();
            fragment.getPresenter().getModel().setUser(userBean);
            fragment.updateHeaderUser(userBean);

            //删除的是转发时，需要减少转发数
            if (getMediaFragment() != null) {
                // A positive count from the list fragment for this id is taken off repost_count,
                // floored at zero. For example, 3 and 1 give 2, and null and 2 give 0 - 2, which
                // is stored as 0.
                final int count = getMediaFragment().getMediaCount(mediaId);
                if (count > 0) {
                    int repostCount = userBean.getRepost_count() == null ? 0 : userBean.getRepost_count();
                    repostCount = repostCount - count;
                    userBean.setRepost_count(repostCount < 0 ? 0 : repostCount);
                    LocalDataManager.getInstance().updateUserCounts(userBean);
                }
            }
        }
    }

    /**
     * Runs for any homepage whose activity is alive, not just the user's own. The host user's row
     * is reloaded from the database, its counters are adjusted and written back, and the header is
     * redrawn from that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventMVHasDeleted(PairHolder holder) {
        if (!isActivityAlive()) {
            return;
        }
        // A null id becomes -1, so only positive ids go on.
        final long mediaId = holder.getId() == null ? -1 : holder.getId();
        if (mediaId > 0) {
            //删除数据库中的数据
            LocalDataManager.getInstance().deleteMediaById(mediaId);

            if (getMediaFragment() != null) {
                final int count = getMediaFragment().getMediaCount(mediaId);
                UserBean homepageUserBean = getHostUser();
                if (homepageUserBean != null && homepageUserBean.getId() != null) {
                    final UserBean userBeanFromDB = LocalDataManager.getInstance().getUserById(homepageUserBean.getId());
                    if (userBeanFromDB != null) {
                        //本身是我的主页，并且删除自己发的，则需要做video_count--
                        Integer videoCount = userBeanFromDB.getVideo_count();
                        // video_count always drops by exactly one. For example, 5 becomes 4, and
                        // null becomes 0 - 1, which is stored as 0.
                        videoCount = videoCount == null ? 0 : videoCount;
                        videoCount -= 1;
                        userBeanFromDB.setVideo_count(Math.max(0, videoCount));

                        //本身我的主页， 并且删除的是转发，则需要作转发数-1
                        if (count > 0) {
                            Integer repostCount = userBeanFromDB.getRepost_count();
                            repostCount = repostCount == null ? 0 : repostCount;
                            repostCount -= count;
                            userBeanFromDB.setRepost_count(Math.max(0, repostCount));
                        }
                        //将user更新到数据库中
                        LocalDataManager.getInstance().updateUserCounts(userBeanFromDB);
                    }
                    // This runs even when the database has no row. updateHeaderUser ignores a null
                    // user.
                    fragment.updateHeaderUser(userBeanFromDB);
                }
            }
        }
    }


    /**
     * The head fragment always receives the update. The presenter applies the user only on the
     * user's own page and only when the event carries a user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventUpdateMyInfo(UserHolder holder) {
        HomepageHeadFragment headFragment = fragment.getHeadFragment();
        if (headFragment != null) {
            headFragment.onLoginUserInfoUpdated(holder);
        }
        HomepagePresenter presenter = fragment.getPresenter();
        if (presenter.isCurrentUser()) {
            UserBean user = holder.getUser();
            if (user != null) {
                // 需要更新内容
                presenter.applyUser(user);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventUpdateUserBaseInfo(UserCache userEvent) {
        if (!isActivityAlive()) {
            return;
        }
        if (userEvent.getUser() == null) {
            return;
        }
        UserBean newUserBean = userEvent.getUser();
        UserBean homepageUserBean = getHostUser();

        //首先确保是当前个人主页用户的数据更改
        if (homepageUserBean != null && homepageUserBean.getId() != null
                && homepageUserBean.getId().longValue() == newUserBean.getId().longValue()) {
            // Only applied when the event's user id equals the homepage user's id.
            // setHeaderVisible(true) then redraws the action buttons and the header from the new
            // bean.
            fragment.getPresenter().getModel().setUser(newUserBean);
            fragment.setHeaderVisible(true);
        }
    }


    /**
     * Login, logout and notch events each delegate to one fragment method once the activity check
     * passes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogin(UserState userState) {
        if (!isActivityAlive()) {
            return;
        }
        fragment.handleLogin();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogout(LogoutEvent userState) {
        if (!isActivityAlive()) {
            return;
        }
        fragment.handleLogout();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotchScreenConfigChanged(FlagCount notchScreenConfigChanged) {
        if (!isActivityAlive()) {
            return;
        }
        fragment.applyNotchPadding();
    }
}
