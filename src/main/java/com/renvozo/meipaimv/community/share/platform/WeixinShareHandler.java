/*
 * Shares media or user data to Weixin, either to a chat or to the friend feed, depending on the
 * constructor flag. doShare records a statistics event and starts a cover-image task. When the
 * cover is ready, shareCallback passes its local path and type to shareImage, which checks the
 * file and the data and then builds a webpage request. sendShareRequest attaches platformListener
 * before dispatching, and that listener reports the outcome with toasts and, on success, notifies
 * the base class callback. Launch params are read again from getLaunchParams at each stage, and a
 * null value quietly stops the flow.
 */
package com.renvozo.meipaimv.community.share.platform;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.i.PlatformBase;
import com.renvozo.libmtsns.framwork.i.ResultCallback;
import com.renvozo.libmtsns.framwork.result.ResultMsg;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccountEnum;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.share.bean.IShareData;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.bean.ShareMediaData;
import com.renvozo.meipaimv.community.share.bean.ShareUserData;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.cover.ShareCoverPicTask;
import com.renvozo.meipaimv.community.share.util.ShareUtils;
import com.renvozo.meipaimv.community.statistics.ShareStatistics;
import com.renvozo.meipaimv.util.ActivityUtils;

public class WeixinShareHandler extends AbstractShareHandler {
    private final FragmentActivity activity;
    /**
     * True targets the friend feed; it is fixed at construction, so one handler instance always
     * shares to the same target.
     */
    private final boolean friendFeed;
    
    /**
     * Bridge from the asynchronous cover loader back into this handler; it forwards the path and
     * type unchanged.
     */
    private ShareCoverPicTask.OnCoverPicLoadListener shareCallback = new ShareCoverPicTask.OnCoverPicLoadListener() {
        @Override
        public void onCoverLoaded(String path, int type) {
            shareImage(path, type);
        }
    };

    public WeixinShareHandler(@NonNull FragmentActivity activity,
                              @Nullable ShareCallback shareCallback,
                              boolean friendFeed) {
        super(shareCallback);
        
        this.activity = activity;
        this.friendFeed = friendFeed;
    }
    
    /**
     * 发送微信分享请求到第三方
     */
    private void sendShareRequest(PlatformBase platform, PlatformBase.Request request) {
        // The callback must be set before doAction so that the result of this request reaches
        // platformListener.
        platform.setResultCallback(platformListener);
        platform.doAction(request);
    }
    
    /**
     * Results are ignored once the launch params are gone. Only callbacks from the Weixin platform
     * class with action 3003 are handled, matched by simple class name. Code 0 shows a success
     * toast and notifies the share callback, -1001 does nothing, and any other code shows the
     * platform message as a toast if that message is non-empty.
     */
    private ResultCallback platformListener = new ResultCallback() {
        @Override
        public void onActionResult(PlatformBase platform, int action, ResultMsg result, Object... args) {
            ShareLaunchParams launchParams = getLaunchParams();
            if (launchParams == null) {
                return;
            }

            if (PlatformWeixin.class.getSimpleName().equals(platform.getClass().getSimpleName()) && action == 3003) {
                switch (result.getCode()) {
                    case 0:
                        // 分享成功
                        ToastUtils.showTextRes(R.string.share_success);
                        notifyCallback();
                        break;
                    case -1001:
                        break;
                    default:
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            ToastUtils.showToast(result.getMessage());
                        }
                        break;
                }
            }
        }

        @Override
        public void onActionProgress(PlatformBase platform, int action, int progress) {
        }

        @Override
        public void onActionStarted(PlatformBase platform, int action) {
        }
    };
    
    @Override
    protected void doShare(@NonNull ShareLaunchParams launchParams) {
        // The constructor flag picks the statistics account, WEIXIN for the friend feed and
        // WEIXIN_LINE otherwise. It also picks the type code passed to the cover task, 1 when
        // friendFeed is true and 0 otherwise; the result comes back through shareCallback.
        if (friendFeed) {
            ShareStatistics.reportShare(AccountEnum.WEIXIN, launchParams);
            ShareUtils.startShareTask(activity, launchParams.shareData, 1, shareCallback);
        } else {
            ShareStatistics.reportShare(AccountEnum.WEIXIN_LINE, launchParams);
            ShareUtils.startShareTask(activity, launchParams.shareData, 0, shareCallback);
        }
    }

    @Override
    protected boolean canShare() {
        // canShare reports whether the Weixin install check in ShareUtils passes.
        return ShareUtils.isWeixinInstalled(true);
    }
    
    /**
     * Runs after the cover loads; every failed check returns early, some with a toast and some
     * silently.
     */
    private void shareImage(final String localFilePath, int type) {
        // type 0 shares to the friend feed, type 1 to a chat
        if(TextUtils.isEmpty(localFilePath) ||
                !(type == 0
                    || type == 1
                )
           ) {
            return;
        }
        
        // The activity may have finished while the cover was loading, so it is checked again
        // before any UI or platform call.
        if (!ActivityUtils.isContextValid(activity)) {
            return;
        }
        
        ShareLaunchParams launchParams = getLaunchParams();
        if (launchParams == null) {
            return;
        }
        
        boolean isFriendFeed = type == 0;
        
        IShareData shareData = launchParams.shareData;
        
        // Without the local cover file nothing is sent; only the toast differs by data type.
        if(!com.renvozo.library.util.io.FileUtils.isFileExist(localFilePath)) {
            
            if (shareData instanceof ShareUserData) {
                UserBean userBean = ((ShareUserData) shareData).getUserBean();
                String cover = userBean == null ? null : userBean.getShare_pic();
                if (TextUtils.isEmpty(cover)) {
                    // 如果share_pic没内容 提示网络错误
                    ToastUtils.showTextRes(R.string.error_network);
                } else {
                    // 提示图片加载失败，请重试(share_pic不是网络图片，下载时没错误提示，所以只有share_pic不为空的情况这里提示图片加载失败，share_pic为空则提示网络错误)
                    ToastUtils.showTextRes(R.string.load_thumbnails_faild_retry);
                }
            } else {
                ToastUtils.showTextRes(R.string.load_pic_faild_retry);
            }
            return;
        }
        String shareUrl = shareData.getShareUrl();
        // Media shares need a non-empty URL here, while user shares take their URL from the user
        // bean further down.
        if (shareData instanceof ShareMediaData && TextUtils.isEmpty(shareUrl)) {
            ToastUtils.showTextRes(R.string.share_video_url_not_exists);
            return;
        }
        
        // Both beans come from ShareUtils helpers and either may be null; username stays null when
        // there is no user.
        MediaBean mediaBean = ShareUtils.extractMediaBean(shareData);
        UserBean userBean = ShareUtils.getShareUser(shareData);
        String username = null;
        if (userBean != null) {
            username = userBean.getScreen_name();
        }
        
        PlatformBase platform = PlatformManager.getPlatform(activity, PlatformWeixin.class);
        
        if (shareData instanceof ShareMediaData) {
            String captionSub = null;
            String caption = null;
            if (mediaBean != null) {
                // Captions are chosen per target: the friendfeed fields for the friend feed and
                // the plain fields for a chat.
                if (isFriendFeed) {
                    captionSub = mediaBean.getWeixin_friendfeed_share_sub_caption();
                    caption = mediaBean.getWeixin_friendfeed_share_caption();
                } else {
                    captionSub = mediaBean.getWeixin_share_sub_caption();
                    caption = mediaBean.getWeixin_share_caption();
                }
            }
            
            // An empty or missing caption falls back to the shared template string, formatted with
            // the username.
            if (TextUtils.isEmpty(caption)) {
                caption = String.format(BaseApplication.getApplication().getResources().getString(R.string.share_common_online_text), username);
            }
            
            // showProgress and withThumb are set to true, timeLine selects the friend feed, and
            // the local cover path goes into filePath.
            final PlatformWeixin.WebpageRequest shareRequest = new PlatformWeixin.WebpageRequest();
            shareRequest.url = shareUrl;
            shareRequest.showProgress = true;
            shareRequest.withThumb = true;
            shareRequest.timeLine = isFriendFeed;
            shareRequest.filePath = localFilePath;
            shareRequest.title = caption;
            // description is set only when a sub caption exists; otherwise the request keeps its
            // default.
            if (!TextUtils.isEmpty(captionSub)) {
                shareRequest.description = captionSub;
            }
            shareRequest.errorMessage = BaseApplication.getApplication().getResources().getString(R.string.share_uninstalled_weixin);
            sendShareRequest(platform, shareRequest);
            
        } else if (shareData instanceof ShareUserData && userBean != null) {
            
            // User shares need a user bean; a null or non-positive id shows a network-error toast
            // and nothing is sent.
            final PlatformWeixin.WebpageRequest shareRequest = new PlatformWeixin.WebpageRequest();
            if (userBean.getId() == null
                    || userBean.getId() <= 0) {
                ToastUtils.showTextRes(R.string.error_network);
                return;
            } else {
                shareRequest.showProgress = true;
                shareRequest.withThumb = true;
                shareRequest.timeLine = isFriendFeed;
                // The title comes from the share dictionary that matches the target, friend feed
                // or chat. A missing dictionary or an empty title falls back to
                // ShareUtils.getHomepageCaption.
                String message = isFriendFeed ? (userBean.getWeixin_friendfeed_share_dict() == null ? null : userBean.getWeixin_friendfeed_share_dict().getTitle()) : (userBean.getWeixin_share_dict() == null ? null : userBean.getWeixin_share_dict().getTitle());
                shareRequest.title = TextUtils.isEmpty(message) ? ShareUtils.getHomepageCaption(shareData) :  message;
                shareRequest.filePath = localFilePath;
                // Unlike the media branch, the link here is the user's own URL and no description
                // is set.
                shareRequest.url = userBean.getUrl();
                shareRequest.errorMessage = BaseApplication.getApplication().getResources().getString(R.string.share_uninstalled_weixin);
                sendShareRequest(platform, shareRequest);
            }
        }
    }

    @Override
    public void cancel() {
        // Looks up the Weixin platform for this activity and cancels it only when one is returned.
        PlatformBase platform = PlatformManager.getPlatform(activity, PlatformWeixin.class);
        if (platform != null)
            platform.cancel();
    }
}
