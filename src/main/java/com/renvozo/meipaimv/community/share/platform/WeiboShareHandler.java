/*
 * Shares to Weibo through the SSO share platform from PlatformManager. doShare() logs statistics.
 * Shares with a media bean go straight to shareToWeibo without an image; other shares first run a
 * cover task with type 3, whose callback calls shareToWeibo with the cover path. shareToWeibo
 * builds the text and an optional image path and submits them unless both are empty. shareListener
 * turns the result code into toasts and notifies the base callback on success.
 */
package com.renvozo.meipaimv.community.share.platform;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.i.PlatformBase;
import com.renvozo.libmtsns.framwork.i.ResultCallback;
import com.renvozo.libmtsns.framwork.result.ResultMsg;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccountEnum;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.ShareDictBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.statistics.ShareStatistics;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.bean.IShareData;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.bean.ShareUserData;
import com.renvozo.meipaimv.community.share.cover.ShareCoverPicTask;
import com.renvozo.meipaimv.community.share.util.ShareUtils;
import com.renvozo.meipaimv.util.ActivityUtils;

/**
 * 微博分享实现类
 */
public class WeiboShareHandler extends AbstractShareHandler {

    private final FragmentActivity activity;

    private ShareCoverPicTask.OnCoverPicLoadListener downloadCallback = new ShareCoverPicTask.OnCoverPicLoadListener() {
        @Override
        public void onCoverLoaded(String coverPath, int platform) {
            // Ignores an empty path or any type other than 3, then also needs a valid activity and
            // stored launch parameters; each failure returns without a toast.
            if (!TextUtils.isEmpty(coverPath) && platform == 3) {
                final FragmentActivity localHostActivity = activity;
                if (ActivityUtils.isActivityValid(localHostActivity)) {
                    ShareLaunchParams launchParams = getLaunchParams();
                    if (launchParams != null) {
                        shareToWeibo(localHostActivity, launchParams.shareData, true, coverPath);
                    }
                }
            }
        }
    };
    private ResultCallback shareListener = new ResultCallback() {
        @Override
        public void onActionProgress(PlatformBase platform, int state, int second) {

        }

        @Override
        public void onActionResult(PlatformBase platform, int state, ResultMsg result, Object... params) {
            ShareLaunchParams launchParams = getLaunchParams();
            if (launchParams != null) {
                if (PlatformWeiboSSOShare.class.getSimpleName().equals(platform.getClass().getSimpleName())) {
                    int errorCode = result.getCode();
                    // Switches on the result code rather than the action. 0 is success, -1001 is
                    // ignored silently, and -1006 and every other code show the platform message.
                    switch (errorCode) {
                        case -1006: {
                            ToastUtils.showToast(result.getMessage());
                            break;
                        }
                        case 0: {
                            ToastUtils.showTextRes(R.string.share_success);
                            notifyCallback();
                            break;
                        }
                        case -1001: {
                            //忽略弹框提醒
                            break;
                        }
                        default: {
                            ToastUtils.showToast(result.getMessage());
                        }
                    }
                }
            }
        }

        @Override
        public void onActionStarted(PlatformBase platform, int state) {

        }
    };


    public WeiboShareHandler(@NonNull FragmentActivity activity, @Nullable ShareCallback callback) {
        super(callback);
        this.activity = activity;
    }

    private void shareToWeibo(FragmentActivity activity, IShareData shareData, boolean withImage, String imagePath) {
        if(activity != null) {
            PlatformBase platformBase = PlatformManager.getPlatform(activity, PlatformWeiboSSOShare.class);
            PlatformWeiboSSOShare.ShareToWeiboParams weiboParams = new PlatformWeiboSSOShare.ShareToWeiboParams();
            MediaBean mediaBean = ShareUtils.extractMediaBean(shareData);
            if(mediaBean != null) {
                String shareUrl = mediaBean.getUrl();
                // The text is the Weibo caption, a space, then the media URL. An image is attached
                // only when withImage is true and the path is non-empty, so doShare's direct call
                // never attaches one.
                weiboParams.text = (mediaBean.getWeibo_share_caption() + " " + shareUrl);
                weiboParams.imagePath = (!withImage || TextUtils.isEmpty(imagePath)) ? null : imagePath;
            } else if(shareData instanceof ShareUserData) {
                UserBean userBean = ((ShareUserData) shareData).getUserBean();
                //设置微博分享
                ShareDictBean shareDict = userBean.getWeibo_share_dict();
                String param = shareDict == null ? null : shareDict.getTitle();
                // Without a dictionary title the text is just the profile URL; with title "T" and
                // URL "u" it is "T u".
                weiboParams.text = TextUtils.isEmpty(param) ? userBean.getUrl() : param + " " + userBean.getUrl();
                // This branch runs only when no media bean exists, so it is reached only from the
                // cover callback, which has already checked the path as non-empty.
                weiboParams.imagePath = imagePath;
            }
            // Any image is dropped when the Weibo client is not installed, leaving a text-only
            // share.
            if(!PlatformWeiboSSOShare.isClientInstalled(BaseApplication.getApplication())) {
                weiboParams.imagePath = null;
            }
            // If neither branch matched (no media bean and not a profile), both fields stay unset
            // and no request is made.
            if(!TextUtils.isEmpty(weiboParams.text) || !TextUtils.isEmpty(weiboParams.imagePath)) {   // 微博分享不能为空
                executeShare(platformBase, weiboParams);
            }
        }
    }

    private void executeShare(@NonNull PlatformBase shareBase, @NonNull PlatformBase.Request shareParams) {
        shareBase.setResultCallback(shareListener);
        shareBase.doAction(shareParams);
    }

    @Override
    protected void doShare(@NonNull ShareLaunchParams launchParams) {
        ShareStatistics.reportShare(AccountEnum.WEIBO, launchParams);
        // Media shares skip the cover download and are sent text-only; only shares without a media
        // bean wait for a cover.
        if (ShareUtils.extractMediaBean(launchParams.shareData) != null) {
            shareToWeibo(activity, launchParams.shareData, false, null);
        } else {
            ShareUtils.startShareTask(activity,launchParams.shareData, 3, downloadCallback);
        }
    }

    @Override
    protected boolean canShare() {
        // No install check here; a missing client only removes the image in shareToWeibo.
        return true;
    }

    @Override
    public void cancel() {
        PlatformBase platformBase = PlatformManager.getPlatform(activity, PlatformWeiboSSOShare.class);
        if (platformBase != null) {
            platformBase.cancel();
        }
    }
}
