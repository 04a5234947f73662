/*
 * Runs the follow action on the media detail screen. follow() checks the activity, any pending
 * request, the media, its user id, its user, login and network in that order. It then switches the
 * follow button and avatar to the followed state before the server answers, and calls
 * FriendshipApi.createFriendship. The requesting flag is shared by follow() and the request
 * callbacks. It blocks a second request until onError, onServerError or onDataParsed clears it.
 * Failure callbacks restore the unfollowed UI through syncFollowButton.
 */
package com.renvozo.meipaimv.community.mediadetail.section.media.action;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.FriendshipApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail.helper.MediaPermissionChecks;
import com.renvozo.meipaimv.community.mediadetail.section.media.viewmodel.MediaInfoLayout;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.event.UserFlags;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NotificationTipsUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 关注
 */
public class FollowController {
    private final FragmentActivity activity;
    private final BaseFragment fragmentHost;
    private final LaunchParams launchParams;
    /**
     * Set just before the request goes out; while it is true, further follow() calls only show a
     * busy toast.
     */
    private boolean requesting = false;

    public FollowController(@NonNull FragmentActivity activity,
            @NonNull BaseFragment fragmentHost,
            @NonNull LaunchParams launchParams) {
        this.activity = activity;
        this.fragmentHost = fragmentHost;
        this.launchParams = launchParams;
    }

    /**
     * Resets the UI only if the layout still shows the media the request was made for; if the
     * layout has since been bound to another item, that item's button is left alone.
     */
    private void syncFollowButton(@NonNull final MediaBean bean, @NonNull final MediaInfoLayout infoLayout) {
        MediaData showMediaData = infoLayout.getShowMediaData();
        if (showMediaData != null && MediaPermissionChecks.isSameMedia(bean, showMediaData.getMediaBean())) {
            infoLayout.setFollowState(false);
        }
    }

    public void follow(@NonNull final MediaData mediaData, @NonNull final MediaInfoLayout infoLayout) {
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }

        if (requesting) {
            ToastUtils.showTextRes(R.string.request_busy);
            return;
        }

        final MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean == null) {
            return;
        }
        long follow_id = mediaBean.getUserId();
        if (follow_id <= 0) {
            return;
        }

        final UserBean mediaUser = mediaBean.getUser();
        if (mediaUser == null) {
            return;
        }

        // When not logged in, opens the login screen and drops this attempt; the user must tap
        // again after logging in.
        if (!AccessTokenKeeper.isLoggedIn()) {
            LoginParams loginParams = new LoginParams.Builder()
                    .rightAligned()
                    .build();
            LoginLauncher.launch(activity, loginParams);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showTextRes(R.string.error_network);
            return;
        }
        // From here on the UI shows the followed state optimistically, and each failure callback
        // below is what rolls it back.
        requesting = true;
        NotificationTipsUtil.showFollowTips(activity, fragmentHost.getChildFragmentManager());
        infoLayout.setFollowState(true);

        new FriendshipApi(AccessTokenKeeper.getOauthBean()).createFriendship(follow_id, launchParams.statistics.followFrom,
                new ApiRequest<UserBean>() {
                    @Override
                    public void onSuccess(int statusCode, UserBean result) {
                        // Copies following and followed_by from the response onto the media's user
                        // and saves that user locally, then posts UserFlags with the user captured
                        // before the request.
                        if (result != null && mediaBean.getUser() != null) {
                            mediaBean.getUser().setFollowing(result.getFollowing());
                            mediaBean.getUser().setFollowed_by(result.getFollowed_by());
                            LocalDataManager.getInstance().updateUserFollowInfo(mediaBean.getUser());
                            EventBus.getDefault().post(new UserFlags(mediaUser, true));
                        }
                    }

                    @Override
                    public void onError(APIException e) {
                        super.onError(e);
                        requesting = false;
                        syncFollowButton(mediaBean, infoLayout);
                    }

                    @Override
                    public void onServerError(ErrorBean errorBean) {
                        requesting = false;
                        if (errorBean != null) {
                            ToastUtils.showText(errorBean.getError());
                            // Error code 20506 leaves the button in the followed state, while
                            // every other server error restores the unfollowed UI.
                            if (errorBean.getError_code() != 20506) {
                                syncFollowButton(mediaBean, infoLayout);
                            }
                        }
                    }

                    @Override
                    public void onServerErrorReceived(ErrorBean errorBean) {
                        // For code 20506 the user is stored as following, so a later
                        // bindFollowButton on this media hides the button.
                        if (errorBean.getError_code() == 20506) {
                            mediaUser.setFollowing(true);
                            LocalDataManager.getInstance().updateUserFollowInfo(mediaUser);
                        }
                    }

                    @Override
                    public void onDataParsed(int statusCode, UserBean bean) {
                        // Clears the busy flag on the parsed-data path; onSuccess itself does not
                        // touch it.
                        requesting = false;
                    }
                });
    }
}
