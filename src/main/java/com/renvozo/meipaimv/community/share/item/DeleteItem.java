/*
 * Deletes the shared media after the user confirms. onExecute checks that the activity is alive
 * and the network is up, then pulls a MediaBean with an id from the share data and shows an
 * AlertDialogFragment. The positive button calls deleteMedia, which repeats both checks and sends
 * MediaApi.destroyMedia. The result goes to a MediaDeleteCallback, whose listener forwards to
 * shareCallback.onResult(false).
 */
package com.renvozo.meipaimv.community.share.item;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.MediaApi;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.tag.MediaCallbacks;
import com.renvozo.meipaimv.community.feedline.tag.MediaDeleteCallback;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.icon.ShareItemRes;
import com.renvozo.meipaimv.community.share.util.ShareUtils;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.NetworkUtils;

public class DeleteItem extends ShareItem<ShareItemRes> {

    private final FragmentActivity activity;
    private final ShareCallback shareCallback;

    public DeleteItem(@NonNull FragmentActivity activity,
                      @NonNull ShareLaunchParams params,
                      @NonNull ShareItemRes res,
                      @NonNull ShareCallback callback) {
        super(params, res);
        this.activity = activity;
        this.shareCallback = callback;
    }

    /**
     * The checks are repeated because time passes while the confirmation dialog is open: the
     * activity may have died or the connection may have dropped.
     */
    private void deleteMedia(@NonNull final MediaBean mediaBean,
                             @NonNull final FragmentManager fragmentManager) {
        if (ActivityUtils.isActivityAlive(activity)) {
            if (!NetworkUtils.isNetworkConnected(activity)) {
                ToastUtils.showToast(activity.getResources().getString(R.string.error_network));
            } else {
                MediaApi api = new MediaApi(AccessTokenKeeper.getOauthBean());
                // The request is sent with the current OAuth bean; the callback gets the activity
                // and fragment manager to act on the result.
                api.destroyMedia(mediaBean.getId(), new MediaDeleteCallback(activity, fragmentManager, mediaBean, new MediaCallbacks.OnMediaClickListener() {
                    @Override
                    public void onMediaClick(MediaBean mediaBean) {
                        shareCallback.onResult(false);
                    }
                }));
            }
        }
    }

    @Override
    protected void onExecute(@NonNull ShareLaunchParams params) {
        if (ActivityUtils.isActivityAlive(activity)) {
            if (!NetworkUtils.isNetworkConnected(activity)) {
                ToastUtils.showTextRes(R.string.error_network);
            } else {
                final MediaBean mediaBean = ShareUtils.extractMediaBean(params.shareData);
                final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // A null bean, a null id or a null fragment manager means no confirmation is shown
                // and nothing happens.
                if (mediaBean != null && mediaBean.getId() != null && fragmentManager != null) {
                    AlertDialogFragment dialog = new AlertDialogFragment.Builder(activity).
                            setMessage(R.string.ensure_delete).
                            setPositiveButton(R.string.button_sure, new AlertDialogFragment.ItemClickListener() {
                                @Override
                                public void onItemSelected(int itemId) {
                                    deleteMedia(mediaBean, fragmentManager);
                                }
                            }).create();
                    dialog.show(fragmentManager, AlertDialogFragment.TAG);
                }
            }
        }
    }

    @Override
    public void onRelease() {

    }
}
