/*
 * Fragment that fills the header of a user homepage: avatar, blurred cover, nickname, id,
 * signature, four count tabs and a follow button. The shown user lives in a HomepageView that the
 * host activity supplies when it implements HomepageVisitorProvider, and updateUser pushes that
 * user into the views. toggleFollow changes the user and the button before a FriendshipApi request
 * is made, and its FollowCallback then confirms or rolls back that change. The flags
 * followActionEnabled and followRequesting are shared by toggleFollow, the confirm dialog and the
 * callback, and they block repeated taps. Follow changes go out as UserFlags events on EventBus,
 * and on3EventFollowChange rereads the stored user to refresh the counts and the button.
 */
package com.renvozo.meipaimv.community.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.FriendshipApi;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.api.ListRefreshHandler;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.editor.UserInfoEditActivity;
import com.renvozo.meipaimv.community.feedline.tag.RoundedBitmapCache;
import com.renvozo.meipaimv.community.friends.FriendsLaunchParams;
import com.renvozo.meipaimv.community.friends.FriendsNavigator;
import com.renvozo.meipaimv.community.homepage.profile.UserProfileLabelController;
import com.renvozo.meipaimv.community.homepage.view.HomepageView;
import com.renvozo.meipaimv.community.share.ShareHelper;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.bean.ShareUserData;
import com.renvozo.meipaimv.community.widget.FollowAnimButton;
import com.renvozo.meipaimv.community.widget.ScrollableTextView;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.event.UserFlags;
import com.renvozo.meipaimv.event.UserHolder;
import com.renvozo.meipaimv.glide.GlideHelper;
import com.renvozo.meipaimv.statistics.StatisticsTracker;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.CopyOnLongClickListener;
import com.renvozo.meipaimv.util.NotificationTipsUtil;
import com.renvozo.meipaimv.util.TextFormatUtil;
import com.renvozo.meipaimv.util.ThumbnailUrlUtils;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.transform.BlurTransformation;
import com.renvozo.meipaimv.util.transform.RoundedCornersTransformation;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户主页头部
 */
public class HomepageHeadFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = HomepageHeadFragment.class.getSimpleName();
    /**
     * Source of the shown user, set in onAttach or onCreateView; while it is null, getUser returns
     * null and most refreshes do nothing.
     */
    private HomepageView headController;
    /**
     * 头部View
     */
    private View headerView;
    /**
     * 背景图
     */
    private ImageView coverView;
    /**
     * Shows the edit icon on one's own profile and the menu icon otherwise; onClick opens the
     * editor or the share dialog to match.
     */
    private ImageView moreButton;
    /**
     * 头像
     */
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView meipaiIdView;
    private ScrollableTextView signatureView;
    /**
     * Its height limits how tall the signature view may grow; see the layout listener in
     * onCreateView.
     */
    private View signatureContainer;
    /**
     * Its tag holds a RelationTypeEnum that matches the state number passed to setState: 0
     * unfollowed, 1 following, 2 mutual.
     */
    private FollowAnimButton followButton;
    /**
     * 神点、我的作品、粉丝、好友
     */
    private TextView praisedCountView, videoCountView, friendsCountView, fansCountView;

    /**
     * Tab containers whose clicks go to onClick; hideActions removes those listeners again.
     */
    private View praisedTab, worksTab, fansTab, friendsTab;
    private Handler mainHandler = new Handler();

    // 控制关注事件只触发一次
    private boolean followActionEnabled = true;
    // 关注请求正在执行
    private volatile boolean followRequesting = false;
    /**
     * Bound to the main looper, so work posted by checkFollowStatus and results of FollowCallback
     * run on the UI thread; onDestroy drops anything still pending.
     */
    private ListRefreshHandler<UserBean> userResponseHandler = new ListRefreshHandler<>(Looper.getMainLooper());

    /**
     * One worker thread for the database read in onLoginUserInfoUpdated; it is shut down in
     * onDestroy, after which any new task would be rejected.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Created in onCreateView with the header view and the own-profile flag; refreshHeader hands
     * it each new user.
     */
    private UserProfileLabelController headerHelper;

    /**
     * The arguments bundle stays empty; the user is never passed in, but read from the host's
     * HomepageView.
     */
    public static HomepageHeadFragment newInstance() {
        HomepageHeadFragment fragment = new HomepageHeadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs headerView to be assigned already, because the praised count is looked up on
     * headerView rather than on v; onCreateView passes headerView as v, so both name the same
     * tree.
     */
    private void bindViews(View v) {
        fansCountView = (TextView) v.findViewById(R.id.tv_fans_count);
        friendsCountView = (TextView) v.findViewById(R.id.tv_friends_count);
        videoCountView = (TextView) v.findViewById(R.id.tv_tab_count);
        praisedCountView = (TextView) headerView.findViewById(R.id.tv_praised_count);
        friendsTab = v.findViewById(R.id.tab_friends);
        fansTab = v.findViewById(R.id.tab_fans);
        worksTab = v.findViewById(R.id.tab_works);
        praisedTab = v.findViewById(R.id.tab_praised);
        friendsTab.setOnClickListener(this);
        fansTab.setOnClickListener(this);
        worksTab.setOnClickListener(this);
        praisedTab.setOnClickListener(this);
    }

    /**
     * <p>设置tabbar的文字。</p>
     * 按最长的计数统一调整四个计数的字号。
     */
    private void setCountText(TextView tv, String value) {
        // The new text is set first so that the length check below includes the value just
        // written.
        tv.setText(value);
        // Font sizes are only adjusted once all four count views are bound.
        if (praisedCountView == null || videoCountView == null || friendsCountView == null |
                fansCountView == null) {
            return;
        }
        int count;
        final int countPraised = praisedCountView.getText().toString().length();
        final int countVideo = videoCountView.getText().toString().length();
        final int countFriends = friendsCountView.getText().toString().length();
        final int countFans = fansCountView.getText().toString().length();
        // The longest of the four texts picks a single size for all of them, so the tabs stay
        // uniform.
        count = Math.max(countPraised, countVideo);
        count = Math.max(count, countFriends);
        count = Math.max(count, countFans);

        // Up to 5 characters give 20dip, 6 give 16, 7 give 15, and 8 or more give 14; for example
        // "1234567" has length 7, so the size is 15.
        int suggestSize = 20;
        if (count > 7) {
            suggestSize = 14;
        } else if (count > 6) {
            suggestSize = 15;
        } else if (count > 5) {
            suggestSize = 16;
        }
        DisplayMetrics dm = tv.getResources().getDisplayMetrics();
        // 小屏设备上缩小字号
        if (dm.xdpi < 400.0F) {
            suggestSize = suggestSize - 2;
        }
        final int tvSize = TypedValue.COMPLEX_UNIT_DIP;
        praisedCountView.setTextSize(tvSize, suggestSize);
        videoCountView.setTextSize(tvSize, suggestSize);
        friendsCountView.setTextSize(tvSize, suggestSize);
        fansCountView.setTextSize(tvSize, suggestSize);
    }

    /**
     * 弹出一个只有确定按钮的提示对话框
     *
     * @param message 提示内容
     */
    private void showMessageDialog(String message) {
        // getChildFragmentManager needs the fragment to be attached, so no dialog appears after
        // detach; the builder gets the application context.
        if (isAdded()) {
            AlertDialogFragment dialog = new AlertDialogFragment.Builder(BaseApplication.getApplication())
                    .setMessage(message)
                    .setNeutralButton(R.string.ok, null)
                    .create();
            dialog.show(getChildFragmentManager(), "HomepageMessageDialog");
        }
    }

    /**
     * 打开粉丝列表或者关注列表。
     *
     * @param shouldOpenFollower 是否要打开粉丝列表。 true，粉丝列表，false，关注列表
     */
    private void openFriendsList(boolean shouldOpenFollower) {
        UserBean user = getUser();
        // Does nothing unless the activity is alive and the user has an id.
        if (ActivityUtils.isAlive(getActivity()) && user != null && user.getId() != null) {
            //传递具体类型
            int flag = shouldOpenFollower ? 0 : 1;
            FriendsLaunchParams friendsLaunchParams = new FriendsLaunchParams(user.getId(), user, flag);
            FriendsNavigator.start(getActivity(), friendsLaunchParams);
        }
    }


    /**
     * 更新关注、取关按钮的状态
     *
     * @param followedEachOhter 关注者是否为相互关注者，
     * @param isSuccess         是否处于已关注状态
     */
    private void updateFollowState(boolean followedEachOhter, boolean isSuccess) {
        // On true, the mutual flag chooses between the two followed states; on false, the button
        // goes to the unfollowed state whatever the mutual flag says.
        if (isSuccess) {
            setFollowedState(followedEachOhter);
        } else {
            setUnfollowedState();
        }
    }


    /**
     * 取消界面所有的按钮点击事件，防止死按钮
     *
     * @param views 需要取消点击事件的视图
     */
    private void clearClickListeners(View... views) {
        // A null array returns at once and null entries are skipped, so hideActions may pass views
        // that were never bound.
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(null);
            }
        }
    }

    /**
     * 更新用户关系和关注、粉丝计数。
     */
    private void syncUserRelation(UserBean user, boolean isSuccess) {
        // A missing id becomes 0 and blocks the update, and so does any id that differs from the
        // shown user's id; events about other users leave this header untouched.
        long userId = user.getId() == null ? 0 : user.getId();
        //只有和用户ID相等，才更新数据
        if (userId > 0 && getUser() != null && getUser().getId() != null && getUser().getId()
                .longValue() == userId) {
            if (getUser() != null) {
                // Copies the four relation fields onto the shown user, then tells the profile
                // controller so its labels redraw from the changed object.
                getUser().setFollowed_by(user.getFollowed_by());
                getUser().setFollowing(user.getFollowing());
                getUser().setFollower_count(user.getFollower_count());
                getUser().setFriend_count(user.getFriend_count());
                if (headController != null && headController.getProfileController() != null) {
                    headController.getProfileController().notifyUserChanged();
                }
            }
            // Counts are redrawn from the shown user after its fields have been overwritten.
            updateCounts(getUser());
        }
    }

    /**
     * 已关注状态
     *
     * @param followedEachOhter 双方关注
     */
    private void setFollowedState(boolean followedEachOhter) {
        // Leaves the button alone once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Mutual follow uses state 2 with the FOLLOWED_EACH_OTHER tag, one-way follow uses state 1
        // with FOLLOWING, and setUnfollowedState uses 0; false is always passed as the second
        // setState argument.
        if (followedEachOhter) {
            followButton.setTag(RelationTypeEnum.FOLLOWED_EACH_OTHER);
            followButton.setState(2, false);
        } else {
            followButton.setTag(RelationTypeEnum.FOLLOWING);
            followButton.setState(1, false);
        }
    }

    /**
     * Routed through setCountText so the shared font size also takes the praised count's length
     * into account.
     */
    private void updatePraisedCount(UserBean user) {
        if (praisedCountView == null || user == null) {
            return;
        }
        Integer praisedCount = user.getBe_liked_count();
        String formatRet = TextFormatUtil.formatCount(praisedCount);
        setCountText(praisedCountView, formatRet);
    }

    /**
     * 更新用户的头部显示，已关注、未关注等状态
     */
    private void refreshHeader(UserBean user) {
        // The label controller is only fed a non-null user; the more icon is chosen again on every
        // call because isSelfProfile depends on the user loaded at that time.
        if (user != null && headerHelper != null) {
            headerHelper.setUser(user);
        }
        moreButton.setImageResource(isSelfProfile() ? R.drawable.home_page_top_right_edit_ic
                : R.drawable.home_page_user_profile_menu_ic);

        if (!isSelfProfile()) {
            //关注的按钮
            if (followButton != null && user != null) {
                // A null following or followed_by value counts as false.
                boolean followed = user.getFollowing() == null ? false : user.getFollowing().booleanValue();
                boolean followedEachOther = user.getFollowed_by() == null ? false : user.getFollowed_by().booleanValue();
                updateFollowState(followedEachOther, followed);
                followButton.setVisibility(View.VISIBLE);
            }
        } else { //自己不显示关注按钮
            if (followButton != null) {
                followButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新各项计数值。
     */
    private void updateCounts(UserBean user) {
        // A null user leaves every count as it was.
        if (user == null)
            return;
        if (videoCountView != null) {
            Integer videoCount = user.getVideo_count();
            // A null video count is shown as 0, formatted by TextFormatUtil.
            int count = videoCount == null ? 0 : videoCount.intValue();
            String formatRet = TextFormatUtil.formatCount(count);
            setCountText(videoCountView, formatRet);
        }
        updatePraisedCount(user);
        //well, 好友就是关注
        if (friendsCountView != null) {
            // The friends tab shows friend_count, and the fans tab below shows follower_count;
            // both show 0 when null.
            int it = user.getFriend_count() == null ? 0 : user.getFriend_count().intValue();
            String formatRet = TextFormatUtil.formatCount(it);
            setCountText(friendsCountView, formatRet);
        }
        if (fansCountView != null) {
            int it = user.getFollower_count() == null ? 0 : user.getFollower_count().intValue();
            String formatRet = TextFormatUtil.formatCount(it);
            setCountText(fansCountView, formatRet);
        }
    }

    /**
     * 当前展示的用户，由headController维护
     */
    private UserBean getUser() {
        // Null when no HomepageView has been obtained.
        return headController != null ? headController.getUser() : null;
    }

    /**
     * 检查关注和取关状态
     */
    private void checkFollowStatus(final UserBean user) {
        // Skipped for one's own profile, a null user or a missing handler.
        if (user != null && userResponseHandler != null && !isSelfProfile()) {
            // Posting to the main-looper handler defers the button change; the activity is checked
            // again when the task runs, since it may have finished in between.
            userResponseHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    Boolean followed = user.getFollowing();
                    // Only Boolean.TRUE counts as following; null or false gives the unfollowed
                    // state.
                    if (Boolean.TRUE.equals(followed)) {
                        boolean followedEachOther = user.getFollowed_by() == null ? false : user.getFollowed_by().booleanValue();
                        setFollowedState(followedEachOther);
                    } else {
                        setUnfollowedState();
                    }
                }
            });
        }
    }

    private void bindFollowButton() {
        followButton.setOnClickListener(this);
    }

    /**
     * 我的主页，使用和登录用户一样的数据。尤其是关系。
     *
     * @param user 登录用户的数据
     */
    private void applyLoginUserRelation(UserBean user) {
        // The relation fields and the two counts are copied from AccessTokenKeeper's current user
        // onto the shown user; with no logged-in user, the counts are redrawn from the shown user
        // unchanged.
        UserBean currentUser = AccessTokenKeeper.getCurrentUser();
        if (currentUser != null) {
            if (getUser() != null) {
                getUser().setFollowed_by(currentUser.getFollowed_by());
                getUser().setFollowing(currentUser.getFollowing());
                getUser().setFriend_count(currentUser.getFriend_count()); // 朋友数量
                getUser().setFollower_count(currentUser.getFollower_count()); // 粉丝数量
            }
        }
        updateCounts(getUser());
    }

    /**
     * 启动登录模块
     */
    private void goToLogin() {
        // LoginLauncher is started from this fragment.
        LoginLauncher.launch(this);
    }

    /**
     * Uses reflection to set Fragment's private mFragmentManager field to null; if the field is
     * missing or not accessible, the stack trace is printed and the fragment is left as it is.
     * onDetach calls this after super.onDetach.
     */
    private void clearFragmentManager() {
        try {
            Field field = Fragment.class.getDeclaredField("mFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取关，切换按钮状态
     */
    private void setUnfollowedState() {
        // Unlike setFollowedState, this also returns early when no HomepageView is present.
        if (followButton == null || headController == null) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        followButton.setTag(RelationTypeEnum.UNFOLLOWED);
        followButton.setState(0, false);
    }


    /**
     * 是否是自己的Profile。
     */
    private boolean isSelfProfile() {
        // True only when logged in and the session uid equals the shown user's id; getUserId gives
        // 0 while no user or id is loaded.
        return AccessTokenKeeper.isLoggedIn() && AccessTokenKeeper.getOauthBean().getUid() == getUserId();
    }

    /**
     * 0 when there is no user or no id.
     */
    private long getUserId() {
        return getUser() != null && getUser().getId() != null ? getUser().getId().longValue() : 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host supplies the HomepageView; onCreateView tries again if this did not run first.
        if (activity instanceof HomepageVisitorProvider) {
            headController = ((HomepageVisitorProvider) activity).getVisitor();
        }
    }

    /**
     * Only acts on one's own profile. The handler is bound to the calling thread's looper, and the
     * executor reads the current user from LocalDataManager before sending the message.
     * handleMessage then puts the holder's user into the HomepageView and calls updateUser with
     * checkUnread true, so a null user shows the no-network state.
     */
    public void onLoginUserInfoUpdated(final UserHolder holder) {
        if (isSelfProfile()) {
            Handler uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    UserBean user = holder.getUser();
                    if (headController != null) {
                        headController.setUser(user);
                    }
                    updateUser(user, true);
                }
            };
            executor.execute(new NamedTask("updateLoginUserInfo") {
                @Override
                public void execute() {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = LocalDataManager.getInstance().getCurrentUser();
                    msg.sendToTarget();
                }
            });
        }
    }

    public UserProfileLabelController getProfileController() {
        return headerHelper;
    }

    /**
     * With checkUnread false, a null user only resets the avatar and cover to their defaults.
     */
    public void updateUser(UserBean user) {
        updateUser(user, false);
    }

    /**
     * 更新用户信息。
     */
    public void updateUser(UserBean user, boolean checkUnread) {
        // refreshHeader runs before the null check, so the more icon and the follow button
        // visibility are settled even on the early-return path.
        refreshHeader(user);
        // With checkUnread set, a null user is treated as a failed load: the no-network notice
        // appears, the follow button is hidden, and counts and images keep their old values.
        if (checkUnread && user == null) {
            showNoNetwork();
            if (followButton != null) {
                followButton.setVisibility(View.GONE);
            }
            return;
        }
        updateCounts(user);
        if (user != null) {
            // The avatar uses the 120 thumbnail URL, circle-cropped, with a circular placeholder.
            // The cover loads the full avatar URL, blurred, given corners rounded by 10dip and
            // faded in, and falls back to the default cover on error.
            String avatarUrl = ThumbnailUrlUtils.getThumbUrl120(user.getAvatar());
            GlideHelper.loadIntoWithOptions(avatarView.getContext(), avatarUrl, avatarView,
                    RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(RoundedBitmapCache.loadCircularDrawable(avatarView.getContext(),
                                    R.drawable.icon_avatar_large)));
            GlideHelper.loadIntoWithOptionsAndFade(coverView.getContext(), user.getAvatar(), coverView,
                    RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                            .error(R.drawable.bg_default_cover)
                            .transforms(new BlurTransformation(140),
                                    new RoundedCornersTransformation(DensityUtils.dip2px(10.0f))), true);

            if (meipaiIdView != null) {
                if (user.getId() != null) {
                    // The id is formatted into the meipai_id_2 string, and the view's tag keeps
                    // the id text; both are cleared when the user has no id.
                    String idStr = MeiPaiApplication.getApplication().getResources().getString(R.string.meipai_id_2, String.valueOf(user.getId().longValue()));
                    meipaiIdView.setText(idStr);
                    meipaiIdView.setVisibility(View.VISIBLE);
                    meipaiIdView.setTag(String.valueOf(user.getId()));
                } else {
                    meipaiIdView.setVisibility(View.GONE);
                    meipaiIdView.setTag(null);
                }
            }
            //名称
            if (nicknameView != null) {
                nicknameView.setText(user.getScreen_name());
            }
            // Queues a main-looper check of the follow button against this user.
            if (!isSelfProfile()) {
                checkFollowStatus(user);
            }
        } else {
            // Without a user, the avatar and cover go back to the default drawables.
            avatarView.setImageDrawable(RoundedBitmapCache.loadCircularDrawable(avatarView.getContext(), R.drawable.icon_avatar_large));
            coverView.setImageResource(R.drawable.bg_default_cover);
        }
        // On one's own profile an empty description is replaced by the default signature prompt
        // and the view always stays visible, keeping its click listener so onClick can open the
        // editor. For other users the listener is removed and the view is hidden when the
        // description is empty.
        if (isSelfProfile()) {
            if (user != null) {
                String signature = user.getDescription();
                if (TextUtils.isEmpty(signature)) {
                    signature = MeiPaiApplication.getApplication().getString(R.string.default_user_signature);
                }
                signatureView.setText(signature);
            }
            signatureView.setVisibility(View.VISIBLE);
        } else {
            signatureView.setOnClickListener(null);
            if (user != null && !TextUtils.isEmpty(user.getDescription())) {
                signatureView.setText(user.getDescription());
                signatureView.setVisibility(View.VISIBLE);
            } else {
                signatureView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏所有操作按钮和点击事件
     */
    public void hideActions() {
        // Null checks let this run before the views exist; avatar and tab listeners are removed as
        // well, so the header becomes read-only.
        if (followButton != null) {
            followButton.setVisibility(View.GONE);
            followButton.setOnClickListener(null);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.GONE);
            moreButton.setOnClickListener(null);
        }
        //清除头像和各个tab的点击事件
        clearClickListeners(avatarView, fansTab, friendsTab, worksTab, praisedTab);
    }

    /**
     * 更新作品数量
     */
    public void updateVideoCount(UserBean user) {
        // Updates only the video count, through setCountText, so the shared font size is
        // recomputed.
        if (user == null) {
            return;
        }
        if (videoCountView != null) {
            Integer videoCount = user.getVideo_count();
            int count = videoCount == null ? 0 : videoCount.intValue();
            String formatRet = TextFormatUtil.formatCount(count);
            setCountText(videoCountView, formatRet);
        }
    }

    /**
     * 关注或取消关注
     */
    public void toggleFollow() {
        // A disabled action or a running request turns the tap into a busy toast.
        if (!followActionEnabled || followRequesting) {
            showToast(R.string.request_busy);
            return;
        }
        final UserBean user = getUser();
        // Not logged in leads to login and no network shows a notice; both leave the action
        // enabled.
        if (!AccessTokenKeeper.isLoggedIn()) {
            followActionEnabled = true;
            goToLogin();
        } else if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
            followActionEnabled = true;
            showNoNetwork();
        } else if (user != null && user.getId() != null) {
            // Disabled before the dialog or request; it is enabled again by the dismiss listener,
            // by the callback or by the invalid-id branch below.
            followActionEnabled = false;
            final long userId = user.getId();
            if (userId > 0) {
                boolean isFollowing = user.getFollowing() == null ? false : user.getFollowing().booleanValue();
                // Unfollowing needs confirmation, while following is sent at once.
                if (isFollowing) { //如果是关注了，就弹出一个是否取消关注的提示
                    AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(getActivity());
                    dialogBuilder.setMessage(R.string.ensure_cancel_follow);
                    // 对话框消失时
                    dialogBuilder.setOnDismissListener(new AlertDialogFragment.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // Once the request has started, dismissing the dialog leaves the
                            // action disabled until FollowCallback resets it.
                            if (!followRequesting) {
                                followActionEnabled = true;
                            }
                        }
                    });
                    dialogBuilder.setNegativeButton(MeiPaiApplication.getApplication().getString(R.string.cancel),
                            new AlertDialogFragment.ItemClickListener() {
                                @Override
                                public void onItemSelected(int select) {
                                    followRequesting = false;
                                }
                            }).setPositiveButton(MeiPaiApplication.getApplication().getString(R.string.button_sure), new AlertDialogFragment.ItemClickListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Network is checked again on confirm, because time has passed since
                            // the first check.
                            if (!NetworkUtils.isNetworkAvailable(MeiPaiApplication.getApplication())) {
                                followActionEnabled = true;
                                showNoNetwork();
                                return;
                            }
                            // The user and button switch to unfollowed before the request;
                            // FollowCallback created with false restores the followed state if the
                            // request fails.
                            followRequesting = true;
                            user.setFollowing(false);
                            setUnfollowedState();
                            FriendshipApi friendshipApi = new FriendshipApi(AccessTokenKeeper.getOauthBean());
                            friendshipApi.destroyFriendship(userId, new FollowCallback(false, userId));
                        }
                    });
                    AlertDialogFragment frag = dialogBuilder.create();
                    frag.show(getChildFragmentManager(), AlertDialogFragment.TAG);
                } else {
                    // The follow path shows the tips, marks the user followed and updates the
                    // button before the request. It does not set followRequesting, so only
                    // followActionEnabled blocks repeats until the callback runs.
                    NotificationTipsUtil.showFollowTips(getActivity(), getChildFragmentManager());
                    user.setFollowing(true);
                    boolean followedEachOther = user.getFollowed_by() == null ? false : user.getFollowed_by().booleanValue();
                    setFollowedState(followedEachOther);
                    FriendshipApi friendshipApi = new FriendshipApi(AccessTokenKeeper.getOauthBean());
                    friendshipApi.createFriendship(userId, 3, new FollowCallback(true, userId));
                }
            } else {
                // An id of zero or less sends nothing and enables the action again.
                followActionEnabled = true;
            }
        } else {
            followActionEnabled = true;
        }
    }


    /**
     * 编辑自己的个人资料
     */
    public void openEditProfile() {
        final UserBean user = getUser();
        // A missing user or id is reported as no network; only one's own profile opens the editor,
        // with the user id as the userId extra.
        if (user == null || user.getId() == null) {
            showNoNetwork();
            return;
        }
        //只有是自己的时候，才能进入
        if (isSelfProfile()) {
            Intent intent = new Intent(getActivity(), UserInfoEditActivity.class);
            intent.putExtra("userId", getUser().getId());
            startActivity(intent);
        }
    }

    /**
     * 分享页面
     */
    public void showShareDialog() {
        FragmentActivity activity = getActivity();
        // Needs a live activity and a loaded user; the share window is anchored to the right, 8dip
        // in.
        if (ActivityUtils.isAlive(activity)) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager != null) {
                UserBean user = getUser();
                if (user != null) {
                    ShareUserData shareData = new ShareUserData(user);
                    ShareLaunchParams params = new ShareLaunchParams.Builder(shareData)
                            .setStatisticsPageFrom(3)
                            .setWindowGravity(Gravity.RIGHT)
                            .setWindowX(DensityUtils.dip2px(8.0F))
                            .build();
                    ShareHelper.showShareDialog(fragmentManager, params, null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores every click while BaseFragment reports processing.
        if (isProcessing()) {
            return;
        }
        final UserBean user;
        switch (v.getId()) {
            case R.id.tvw_leftmenu:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            // Tapping the avatar opens the editor only on one's own profile when no avatar is set.
            case R.id.ivw_homepage_avatar:
                if (isSelfProfile()) {
                    user = getUser();
                    if (user != null && TextUtils.isEmpty(user.getAvatar())) {
                        openEditProfile();
                    }
                }
                break;
            // Each tab logs under a different event name for one's own versus another profile,
            // then acts; the friends tab opens the following list and the fans tab the follower
            // list.
            case R.id.tab_friends://好友
                if (isSelfProfile()) {
                    StatisticsTracker.trackEvent("MyHomePageClick", "\u70b9\u51fb", "\u5173\u6ce8");
                } else {
                    StatisticsTracker.trackEvent("PersonalHomePageClick", "\u70b9\u51fb", "\u5173\u6ce8");
                }
                openFriendsList(false);
                break;
            case R.id.tab_fans://粉丝
                if (isSelfProfile()) {
                    StatisticsTracker.trackEvent("MyHomePageClick", "\u70b9\u51fb", "\u7c89\u4e1d");
                } else {
                    StatisticsTracker.trackEvent("PersonalHomePageClick", "\u70b9\u51fb", "\u7c89\u4e1d");
                }
                openFriendsList(true);
                break;
            // The works and praised tabs only show a dialog with the user's name and the formatted
            // count.
            case R.id.tab_works://作品
                if (isSelfProfile()) {
                    StatisticsTracker.trackEvent("MyHomePageClick", "\u70b9\u51fb", "\u4f5c\u54c1");
                } else {
                    StatisticsTracker.trackEvent("PersonalHomePageClick", "\u70b9\u51fb", "\u4f5c\u54c1");
                }
                user = getUser();
                if (user != null) {
                    String name = user.getScreen_name();
                    int videoCount = user.getVideo_count() == null ? 0 : user.getVideo_count().intValue();
                    String userWorks = v.getContext().getString(R.string.home_page_user_works_count, name,
                            TextFormatUtil.formatCount(videoCount));
                    showMessageDialog(userWorks);
                }
                break;
            case R.id.tab_praised://神点
                if (isSelfProfile()) {
                    StatisticsTracker.trackEvent("MyHomePageClick", "\u70b9\u51fb", "\u83b7\u8d5e");
                } else {
                    StatisticsTracker.trackEvent("PersonalHomePageClick", "\u70b9\u51fb", "\u83b7\u8d5e");
                }
                user = getUser();
                if (user != null) {
                    String userPraisedCount = v.getContext().getString(R.string.home_page_user_praised_count,
                            user.getScreen_name(),
                            TextFormatUtil.formatCount(user.getBe_liked_count()));

                    showMessageDialog(userPraisedCount);
                }
                break;
            case R.id.tv_friendship: //关注
                toggleFollow();
                break;
            // Edit on one's own profile, share dialog otherwise, matching the icon chosen in
            // refreshHeader.
            case R.id.iv_edit_or_more:
                if (isSelfProfile()) {
                    StatisticsTracker.trackEvent("MyHomePageClick", "\u70b9\u51fb", "\u7f16\u8f91");
                    openEditProfile();
                } else {
                    StatisticsTracker.trackEvent("PersonalHomePageClick", "\u70b9\u51fb", "\u66f4\u591a");
                    showShareDialog();
                }
                break;
            // Opens the editor only on one's own profile when the description is empty, that is,
            // while the default prompt is shown.
            case R.id.tv_user_signature:
                if (isSelfProfile()) {
                    user = getUser();
                    if (user != null && TextUtils.isEmpty(user.getDescription())) {
                        openEditProfile();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes on3EventFollowChange; onDestroy unsubscribes.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the existing header is detached from its old parent and returned as it
        // is, so listeners, bindings and the shown user are kept without being set up again.
        if (headerView != null) {
            ViewGroup parentViewGroup = (ViewGroup) headerView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(headerView);
            }
            return headerView;
        }
        // Inflated without attaching; the container only supplies layout parameters.
        headerView = inflater.inflate(R.layout.home_page_header_view, container, false);
        moreButton = (ImageView) headerView.findViewById(R.id.iv_edit_or_more);
        int resId = isSelfProfile() ? R.drawable.home_page_top_right_edit_ic
                : R.drawable.home_page_user_profile_menu_ic;
        moreButton.setImageResource(resId);
        moreButton.setOnClickListener(this);
        coverView = (ImageView) headerView.findViewById(R.id.iv_user_cover);
        meipaiIdView = (TextView) headerView.findViewById(R.id.tv_meipai_id);
        // Installs long-press copy on the id view.
        CopyOnLongClickListener.install(meipaiIdView, true);
        nicknameView = (TextView) headerView.findViewById(R.id.tv_user_nickname);
        avatarView = (ImageView) headerView.findViewById(R.id.ivw_homepage_avatar);
        avatarView.setOnClickListener(this);

        signatureView = (ScrollableTextView) headerView.findViewById(R.id.tv_user_signature);
        signatureContainer = headerView.findViewById(R.id.v_user_signature);
        signatureContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a new container height sizes the signature again: setMaxHeight lays the
                // container out anew, which would otherwise come back here on every frame.
                if (bottom - top == oldBottom - oldTop) {
                    return;
                }
                signatureView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the sizes are read after layout. The limit is 5.5 line heights
                        // when the container has room for that; otherwise containerHeight /
                        // lineHeight * lineHeight, computed in float, which gives about the
                        // container height. With 40px lines: a 300px container gives 220, a 180px
                        // one gives 180.
                        int containerHeight = signatureContainer.getHeight();
                        int lineHeight = signatureView.getLineHeight();
                        int maskHeight = (int) (lineHeight * 5.5f);
                        if (maskHeight <= containerHeight) {
                            signatureView.setMaxHeight(maskHeight);
                        } else {
                            signatureView.setMaxHeight((int) (containerHeight * 1.0f / lineHeight * lineHeight));
                        }
                    }
                });
            }
        });
        signatureView.setOnClickListener(this);
        signatureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {//消费长按事件
                return true;
            }
        });
        signatureView.setListener(new ScrollableTextView.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // Touches on the signature call setLoading(false) on the HomepageView while the
                // finger is down or moving, and setLoading(true) once it lifts or the gesture is
                // cancelled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (headController != null) {
                            headController.setLoading(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (headController != null) {
                            headController.setLoading(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        followButton = (FollowAnimButton) headerView.findViewById(R.id.tv_friendship);

        // Created before updateUser so that refreshHeader already has a controller to feed.
        headerHelper = new UserProfileLabelController(this, headerView, isSelfProfile());
        bindViews(headerView);
        bindFollowButton();

        FragmentActivity activity = getActivity();
        // Second chance to fetch the HomepageView if onAttach did not get it.
        if (headController == null && activity instanceof HomepageVisitorProvider) {
            headController = ((HomepageVisitorProvider) activity).getVisitor();
        }
        if (headController != null) {
            // First fill uses checkUnread false, so a user not yet loaded only shows the defaults.
            updateUser(headController.getUser());
        }
        return headerView;
    }

    @Override
    public void onDestroy() {
        // Unsubscribes, clears the handlers and stops the executor, so no queued result touches
        // the views of a destroyed fragment.
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdown();
        super.onDestroy();
        if (userResponseHandler != null) {
            userResponseHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs after the superclass detach; see clearFragmentManager.
        clearFragmentManager();
    }

    /**
     * 关注、取消关注请求的回调
     */
    private final class FollowCallback extends ListCallback<UserBean> {

        /**
         * True for a follow request and false for an unfollow; it decides which way a failure
         * rolls back.
         */
        private boolean isFollowAction = false;
        /**
         * The target id, written onto the response bean before it is stored.
         */
        private final long userId;

        public FollowCallback(boolean isFollowAction, long userId) {
            // Results are delivered on userResponseHandler; the unfollow request passes the child
            // fragment manager to ListCallback and the follow request passes null.
            super(userResponseHandler, isFollowAction ? null : getChildFragmentManager());
            this.userId = userId;
            this.isFollowAction = isFollowAction;
        }

        @Override
        public void onSuccess(int statusCode, UserBean bean) {
            // Maps the response to a relation for the button tag only; the visible state was
            // already set in toggleFollow. The shown user takes the new flags and the bean is
            // stored with the requested id. The UserFlags post then comes back here through
            // on3EventFollowChange.
            if (bean != null) {
                boolean following = bean.getFollowing() == null ? false : bean.getFollowing().booleanValue();
                boolean followedEachOther = bean.getFollowed_by() == null ? false : bean.getFollowed_by().booleanValue();
                RelationTypeEnum relationType;
                if (following) {
                    if (followedEachOther) {
                        relationType = RelationTypeEnum.FOLLOWED_EACH_OTHER;
                    } else {
                        relationType = RelationTypeEnum.FOLLOWING;
                    }
                } else {
                    relationType = RelationTypeEnum.UNFOLLOWED;
                }

                if (followButton != null) {
                    followButton.setTag(relationType);
                }
                if (getUser() != null) {
                    getUser().setFollowing(bean.getFollowing());
                    getUser().setFollowed_by(bean.getFollowed_by());
                }
                bean.setId(userId);
                LocalDataManager.getInstance().updateUserFollowInfo(bean);
                //发送关注事件
                EventBus.getDefault().post(new UserFlags(bean));
            }
            // Both flags reset even when the bean is null, so the button never stays locked after
            // a reply.
            followRequesting = false;
            followActionEnabled = true;
        }

        @Override
        public void onError(APIException e) {
            // Flags reset first, then the change made before the request is undone: a failed
            // follow goes back to unfollowed, and a failed unfollow back to followed with the
            // stored mutual flag.
            followRequesting = false;
            followActionEnabled = true;
            UserBean user = getUser();
            if (isFollowAction) {
                if (user != null) {
                    user.setFollowing(false);
                }
                setUnfollowedState();
            } else {
                if (user != null) {
                    getUser().setFollowing(true);
                    boolean followedEachOther = user.getFollowed_by() == null ? false : user.getFollowed_by().booleanValue();
                    setFollowedState(followedEachOther);
                }
            }
        }

        @Override
        public void onServerError(ErrorBean errorBean) {
            followRequesting = false;
            followActionEnabled = true;
            // The server message is shown as a toast, then the error code picks the outcome. 20506
            // marks the user as followed, 20508 marks them unfollowed and posts UserFlags, and any
            // other code rolls back as in onError.
            BaseFragment.showToast(errorBean.getError());
            if (errorBean.getError_code() == 20506) {
                if (getUser() != null) {
                    getUser().setFollowing(true);//已经关注了
                    Boolean isFollowedBy = getUser().getFollowed_by();
                    // A null followed_by becomes false before it is passed on.
                    isFollowedBy = isFollowedBy == null ? false : isFollowedBy.booleanValue();
                    updateFollowState(isFollowedBy.booleanValue(), true);
                }
            } else if (errorBean.getError_code() == 20508) {
                if (getUser() != null) {
                    getUser().setFollowing(false);
                    setUnfollowedState();
                    //发送关注事件
                    EventBus.getDefault().post(new UserFlags(getUser()));
                }
            } else {
                UserBean user = getUser();
                if (isFollowAction) {
                    if (user != null) {
                        user.setFollowing(false);
                    }
                    setUnfollowedState();
                } else {
                    if (user != null) {
                        user.setFollowing(true);
                        boolean followedEachOther = user.getFollowed_by() != null && user.getFollowed_by().booleanValue();
                        setFollowedState(followedEachOther);
                    }
                }
            }

        }
    }

    /**
     * Runs on the main thread. It first reloads the shown user from LocalDataManager by id and
     * redraws the counts, then reloads the event's user. One's own profile takes the login user's
     * relation; otherwise syncUserRelation applies the stored user only if its id matches the
     * shown one, and the follow button is checked again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on3EventFollowChange(UserFlags event) {
        if (headController != null) {
            UserBean user = headController.getUser();
            if (user != null && user.getId() != null) {
                UserBean userInfo = LocalDataManager.getInstance().getUserById(user.getId());
                if (userInfo != null) {
                    headController.setUser(userInfo);
                    updateCounts(userInfo);
                }
            }
        }
        UserBean user = event.getUser();
        if (user != null && user.getId() != null) {
            user = LocalDataManager.getInstance().getUserById(user.getId());
            if (user != null) {
                // Passed to syncUserRelation together with the reloaded user.
                boolean follow = user.getFollowing() == null ? false : user.getFollowing().booleanValue();
                if (isSelfProfile()) { //如果是自己，就要更新关注数量
                    applyLoginUserRelation(user);
                } else { //不是自己的时候，同步和该用户的关系
                    syncUserRelation(user, follow);
                }
                //更新关注按钮状态，只有不是自己的时候才做
                if (!isSelfProfile()) {
                    checkFollowStatus(user);
                }
            }
        }
    }

    /**
     * Values stored as followButton tags, kept in step with the state numbers given to setState.
     */
    public enum RelationTypeEnum {
        /**
         * 已关注（单向）
         */
        FOLLOWING,
        /**
         * 未关注（单向）
         */
        UNFOLLOWED,
        /**
         * 相互关注
         */
        FOLLOWED_EACH_OTHER

    }
}
