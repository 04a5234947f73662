/*
 * Drives a paged list of users for the friends screen: refresh reloads page 1 and loadMore appends
 * further pages from a FriendsDataSource, and each outcome is reported to FriendsContract.View2.
 * Both paths share the users list, the page counter and the loading and noMore flags, and loading
 * keeps a second request from starting while one is in flight. A follow tap marks the row at once;
 * FollowActions then calls the server, and its UserFlags event sets the final follow state. That
 * event reaches the EventBus handlers here only between register and unregister.
 */
package com.renvozo.meipaimv.community.friends.section.list;

import android.app.Activity;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.friends.FriendsLaunchParams;
import com.renvozo.meipaimv.community.friends.section.list.follow.FollowActions;
import com.renvozo.meipaimv.community.friends.section.list.source.FriendsDataSource;
import com.renvozo.meipaimv.community.friends.section.list.source.MyFriendsSource;
import com.renvozo.meipaimv.community.messages.MessageCategory;
import com.renvozo.meipaimv.event.UserFlags;
import com.renvozo.meipaimv.event.UserHolder;
import com.renvozo.meipaimv.event.UserState;
import com.renvozo.meipaimv.push.PushNotifier;
import com.renvozo.meipaimv.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendsPresenter implements FriendsContract.Presenter {

    private final Activity activity;
    private final FriendsContract.View2 view;
    private final FriendsDataSource dataSource;
    private final int type;
    private final List<UserBean> users;
    /**
     * Last page requested; refresh resets it to 1 and loadMore moves it forward by one.
     */
    private int page;
    private boolean loading = false;
    /**
     * Set once a page comes back empty; loadMore does nothing until a refresh clears it.
     */
    private boolean noMore = false;
    private final FriendsLaunchParams launchParams;

    public FriendsPresenter(@NonNull Activity activity, @NonNull FriendsContract.View2 view, @NonNull FriendsDataSource dataSource, int type, @NonNull FriendsLaunchParams launchParams) {
        this.activity = activity;
        this.view = view;
        this.dataSource = dataSource;
        this.type = type;
        this.page = 1;
        this.launchParams = launchParams;
        this.users = new ArrayList<>();
    }

    public static FriendsContract.Presenter create(@NonNull Activity activity, @NonNull FriendsContract.View2 view, @NonNull FriendsDataSource dataSource, int type, @NonNull FriendsLaunchParams params) {
        return new FriendsPresenter(activity, view, dataSource, type, params);
    }

    /**
     * Finds the first entry with the given id, sets its follow flag and tells the view to redraw
     * that row; ids not in the list are ignored.
     */
    private void updateFollowState(long userId, boolean following) {
        for (int i = 0; i < users.size(); i++) {
            UserBean user = users.get(i);
            if (user.getId() != null && user.getId() == userId) {
                user.setFollowing(following);
                view.onItemChanged(i);
                break;
            }
        }
    }

    /**
     * Replaces the matching entry with the given bean itself, so the row shows all of the new user
     * data; a bean without an id, or one not in the list, changes nothing.
     */
    private void updateUser(@NonNull UserBean user) {
        if (user.getId() == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < users.size(); i++) {
            UserBean currentUser = users.get(i);
            if (user.getId().equals(currentUser.getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            users.set(index, user);
            view.onItemChanged(index);
        }
    }

    @Override
    public UserBean getUser(int position) {
        if (position >= 0 && position < users.size()) {
            return users.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void register() {
        // Must be paired with unregister so that the @Subscribe handlers below stop receiving
        // events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void follow(@NonNull UserBean user) {
        // Login is checked before the network; only when both checks pass is the row marked as
        // followed, before the server answers.
        if (!AccessTokenKeeper.isLoggedIn()) {
            view.onLoginRequired();
        } else if (!NetworkUtils.isNetworkConnected(activity)) {
            view.onNetworkError();
        } else {
            view.onShowFollowTips();
            if (user.getId() != null) {
                updateFollowState(user.getId(), true);
                FollowActions.follow(user, type == 0 ? 7 : 6);
            }
        }
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    @MainThread
    public void refresh() {
        // A refresh while a request is running just ends the refresh indicator instead of starting
        // a second request.
        if (loading) {
            view.onRefreshEnd();
        } else if (!NetworkUtils.isNetworkConnected(activity)) {
            // The first argument is whether the list is empty at the time of the failure.
            view.onRefreshFailed(users.isEmpty(), activity.getResources().getString(R.string.error_network));
        } else {
            loading = true;
            page = 1;
            noMore = false;
            view.onRefreshStart();
            dataSource.fetchFriends(launchParams.userId, page, new ApiRequest<UserBean>() {
                @Override
                public void onError(APIException exception) {
                    loading = false;
                    view.onRefreshFailed(users.isEmpty(), exception.errorType);
                }

                @Override
                public void onServerError(ErrorBean bean) {
                    loading = false;
                    view.onRefreshFailed(users.isEmpty(), bean.getError());
                }

                @Override
                public void onListParsed(int response, ArrayList<UserBean> userBeans) {
                    // When the source is MyFriendsSource, the push notifier handles the FOLLOW
                    // message category.
                    if (dataSource instanceof MyFriendsSource && page < 3) {
                        PushNotifier.getInstance().handleCategory(MessageCategory.FOLLOW);
                    }
                    // The list is cleared only once a page arrives, so the earlier rows remain
                    // through a failed refresh.
                    users.clear();
                    if (userBeans == null || userBeans.isEmpty()) {
                        // An empty first page marks the list as finished and reports onDataChanged
                        // instead of onRefreshSucceeded.
                        noMore = true;
                        view.onDataChanged();
                    } else {
                        users.addAll(userBeans);
                        view.onRefreshSucceeded();
                    }
                    loading = false;
                }
            });
        }
    }

    @Override
    @MainThread
    public void loadMore() {
        if (!loading && !noMore) {
            if (!NetworkUtils.isNetworkConnected(activity)) {
                view.onLoadMoreFailed(activity.getResources().getString(R.string.error_network));
            } else {
                loading = true;
                // Page is advanced before the request and rolled back on error, so a failed
                // page is requested again by the next loadMore.
                page += 1;
                view.onLoadMoreStart();
                dataSource.fetchFriends(launchParams.userId, page, new ApiRequest<UserBean>() {
                    @Override
                    public void onError(APIException exception) {
                        loading = false;
                        page -= 1;
                        view.onLoadMoreFailed(exception.errorType);
                    }

                    @Override
                    public void onServerError(ErrorBean bean) {
                        loading = false;
                        page -= 1;
                        view.onLoadMoreFailed(bean.getError());
                    }

                    @Override
                    public void onListParsed(int response, ArrayList<UserBean> userBeans) {
                        if (userBeans == null || userBeans.isEmpty()) {
                            noMore = true;
                            view.onLoadMoreEnd();
                        } else {
                            // start is the old size; for example, 20 existing users and 15 new
                            // ones report 15 rows inserted at position 20.
                            int start = users.size();
                            users.addAll(userBeans);
                            view.onItemsInserted(start, userBeans.size());
                        }
                        loading = false;
                    }
                });
            }
        }
    }

    @Override
    public List<UserBean> getUsers() {
        // Returns the presenter's own list, so later changes are visible through it.
        return users;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventLogin(UserState state) {
        // Acts only when the list is at its first page and shows the logged-in user's own list:
        // every row is marked as followed and the list is reloaded.
        if (page == 1 && launchParams.userId == AccessTokenKeeper.getLoginUserId()) {
            for (UserBean user : users) {
                user.setFollowing(true);
            }
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventUpdateMyInfo(UserHolder userHolder) {
        if (userHolder != null && userHolder.getUser() != null) {
            updateUser(userHolder.getUser());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFollowChange(UserFlags flags) {
        UserBean user = flags.getUser();
        if (user != null && user.getId() != null) {
            // Following is true when the event's status flag is set or when the user's own follow
            // flag is true; a null flag counts as false.
            boolean following = flags.isStatusFlag() || (user.getFollowing() != null && user.getFollowing());
            updateFollowState(user.getId(), following);
        }
    }
}
