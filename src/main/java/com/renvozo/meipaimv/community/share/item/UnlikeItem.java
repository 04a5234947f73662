/*
 * Marks the shared media as unliked. The activity must be alive, the network up, the share data
 * must yield a MediaBean with an id, and params.func.unlikeParams must be set; otherwise the item
 * returns without doing anything. A logged-out user is sent to login instead. A logged-in user
 * gets the unlike request sent, the callback notified and a LongHolder carrying the media id
 * posted on the EventBus.
 */
package com.renvozo.meipaimv.community.share.item;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.api.RecommendApi;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UnlikeParams;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.icon.ShareItemRes;
import com.renvozo.meipaimv.community.share.util.ShareUtils;
import com.renvozo.meipaimv.event.LongHolder;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

public class UnlikeItem extends ShareItem<ShareItemRes> {

    private final FragmentActivity activity;
    private final ShareCallback shareCallback;

    public UnlikeItem(@NonNull FragmentActivity activity,
                      @NonNull ShareLaunchParams params,
                      @NonNull ShareItemRes res,
                      @NonNull ShareCallback callback) {
        super(params, res);
        this.shareCallback = callback;
        this.activity = activity;
    }

    @Override
    protected void onExecute(@NonNull ShareLaunchParams params) {
        if (ActivityUtils.isActivityAlive(activity)) {
            if (!NetworkUtils.isNetworkConnected(BaseApplication.getApplication())) {
                ToastUtils.showTextRes(R.string.error_network);
                return;
            }
            MediaBean mediaBean = ShareUtils.extractMediaBean(params.shareData);
            if (mediaBean == null || mediaBean.getId() == null) {
                return;
            }

            final UnlikeParams unlikeParams = params.func.unlikeParams;
            if (unlikeParams != null) {
                // The login path sends no request and does not call the callback, so the user has
                // to tap again after logging in.
                if (!AccessTokenKeeper.isLoggedIn()) {
                    LoginParams loginParams = new LoginParams.Builder().rightAligned().build();
                    LoginLauncher.launch(activity, loginParams);
                } else {
                    RecommendApi recommendApi = new RecommendApi(AccessTokenKeeper.getOauthBean());
                    // setUnlike takes no result callback here, so the share callback and the event
                    // below fire right away, without waiting for the server.
                    recommendApi.setUnlike(unlikeParams.getUnlikeParam());
                    shareCallback.onResult(false);

                    // The event is posted only after the callback, carrying the media id so
                    // subscribers can react to the unliked media.
                    EventBus.getDefault().post(new LongHolder(mediaBean.getId()));
                }
            }
        }
    }

    @Override
    public void onRelease() {

    }
}
