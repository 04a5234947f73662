/*
 * Shares to Qzone through the Tencent platform, which needs a local cover image before anything is
 * sent. doShare() logs statistics and starts a cover task with share type 2. That task reports
 * back through downloadCallback, which forwards to onImageReady. onImageReady rereads the stored
 * launch parameters and builds ShareToQzoneParams for a user profile or a media item, with the
 * cover file as the only image, then submits it. Results come back to shareListener, which shows
 * toasts and notifies the base callback on success.
 */
package com.renvozo.meipaimv.community.share.platform;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.i.PlatformBase;
import com.renvozo.libmtsns.framwork.i.ResultCallback;
import com.renvozo.libmtsns.framwork.result.ResultMsg;
import com.renvozo.library.util.io.FileUtils;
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

import java.util.ArrayList;

/**
 * 空间分享实现类
 */
public class QzoneShareHandler extends AbstractShareHandler {

    private final FragmentActivity activity;

    /**
     * Only relays to onImageReady; all filtering happens there.
     */
    private ShareCoverPicTask.OnCoverPicLoadListener downloadCallback = new ShareCoverPicTask.OnCoverPicLoadListener() {
        @Override
        public void onCoverLoaded(String coverPath, int platform) {
            onImageReady(coverPath, platform);
        }
    };

    private ResultCallback shareListener = new ResultCallback() {
        @Override
        public void onActionProgress(PlatformBase platformBase, int action, int progress) {

        }

        @Override
        public void onActionResult(PlatformBase platformBase, int action, ResultMsg platformResult, Object... objects) {
            ShareLaunchParams launchParams = getLaunchParams();
            if (launchParams != null) {
                if (PlatformTencent.class.getSimpleName().equals(platformBase.getClass().getSimpleName())) {
                    switch (action) {
                        // Only action 1008 is handled. Code 0 shows the success toast and calls
                        // notifyCallback; any other code shows the platform message when it is
                        // non-empty.
                        case 1008: {
                            if (platformResult.getCode() == 0) {
                                ToastUtils.showTextRes(R.string.share_success);
                                notifyCallback();
                            } else if (!TextUtils.isEmpty(platformResult.getMessage())) {
                                ToastUtils.showToast(platformResult.getMessage());
                            }
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onActionStarted(PlatformBase platformBase, int action) {

        }
    };

    public QzoneShareHandler(@NonNull FragmentActivity activity, @Nullable ShareCallback callback) {
        super(callback);
        this.activity = activity;
    }

    private void executeShare(@NonNull PlatformBase shareBase, @NonNull PlatformBase.Request shareParams) {
        shareBase.setResultCallback(shareListener);
        shareBase.doAction(shareParams);
    }

    private void onImageReady(@Nullable String coverPath, int shareType) {
        // The guards run in order: empty path, share type other than 2, invalid activity, then
        // missing launch parameters. Each one returns without a toast.
        if (TextUtils.isEmpty(coverPath)) {
            return;
        }
        if (shareType != 2) {
            return;
        }
        final FragmentActivity localHostActivity = activity;
        if (!ActivityUtils.isActivityValid(localHostActivity)) {
            return;
        }
        // Read when the cover arrives, not when the task started. If share() ran again in between,
        // the newer parameters are paired with this cover.
        ShareLaunchParams launchParams = getLaunchParams();
        if (launchParams == null) {
            return;
        }
        IShareData shareData = launchParams.shareData;
        String shareUrl = shareData.getShareUrl();
        if (shareData instanceof ShareUserData) {
            // The cover must exist as a file; the profile path and the media path each show their
            // own retry toast when it does not.
            if (!FileUtils.isFileExist(coverPath)) {
                ToastUtils.showTextRes(R.string.load_thumbnails_faild_retry);
                return;
            }
            UserBean userBean = ((ShareUserData) shareData).getUserBean();
            // Checked after the file, so a profile with a bad id and no cover file reports the
            // thumbnail error, not the network error.
            if (userBean == null || userBean.getId() == null || userBean.getId() <= 0) {
                ToastUtils.showTextRes(R.string.error_network);
                return;
            }

            ArrayList<String> imagePathList = new ArrayList<>();
            imagePathList.add(coverPath);

            PlatformBase platformBase = PlatformManager.getPlatform(localHostActivity, PlatformTencent.class);
            PlatformTencent.ShareToQzoneParams qzoneParams = new PlatformTencent.ShareToQzoneParams();
            // Only profile shares set the image-share and hide-loading flags.
            qzoneParams.isImageShare = true;
            qzoneParams.isHideLoading = true;
            qzoneParams.imagePaths = imagePathList;
            qzoneParams.targetUrl = userBean.getUrl();
            ShareDictBean shareDict = userBean.getQzone_share_dict();
            String param1 = shareDict == null ? null : shareDict.getTitle();
            // Profile shares set only a summary, taken from the Qzone dictionary title or, when
            // that is empty or missing, from the homepage caption; the title stays unset.
            qzoneParams.summary = TextUtils.isEmpty(param1) ? ShareUtils.getHomepageCaption(shareData) : param1;
            executeShare(platformBase, qzoneParams);
        } else {
            if (!FileUtils.isFileExist(coverPath)) {
                ToastUtils.showTextRes(R.string.load_pic_faild_retry);
                return;
            }
            if (TextUtils.isEmpty(shareUrl)) {
                ToastUtils.showTextRes(R.string.share_video_url_not_exists);
                return;
            }

            ArrayList<String> imagePathList = new ArrayList<>();
            imagePathList.add(coverPath);

            String name = null, param1 = null, param2 = null;
            MediaBean mediaBean = ShareUtils.extractMediaBean(shareData);
            if (mediaBean != null) {
                // The names cross over: param1 holds the sub caption and feeds the summary, while
                // param2 holds the caption and feeds the title.
                param1 = mediaBean.getQzone_share_sub_caption();
                UserBean userBean = mediaBean.getUser();
                param2 = mediaBean.getQzone_share_caption();
                name = userBean != null ? userBean.getScreen_name() : null;
            }

            PlatformBase platformBase = PlatformManager.getPlatform(localHostActivity, PlatformTencent.class);
            PlatformTencent.ShareToQzoneParams qzoneParams = new PlatformTencent.ShareToQzoneParams();
            qzoneParams.imagePaths = imagePathList;
            qzoneParams.targetUrl = shareUrl;

            // For example, caption "X" with an empty sub caption gives title "X" and a null
            // summary. With no media bean the title is formatOnlineText(null).
            qzoneParams.title = TextUtils.isEmpty(param2) ? ShareUtils.formatOnlineText(name) : param2;
            qzoneParams.summary = TextUtils.isEmpty(param1) ? null : param1;

            executeShare(platformBase, qzoneParams);
        }
    }

    @Override
    protected void doShare(@NonNull ShareLaunchParams launchParams) {
        ShareStatistics.reportShare(AccountEnum.QZONE, launchParams);
        // Nothing is sent here; the share continues only when the cover task calls
        // downloadCallback with type 2.
        ShareUtils.startShareTask(activity, launchParams.shareData, 2, downloadCallback);
    }

    @Override
    protected boolean canShare() {
        return ShareUtils.isQqInstalled(true);
    }

    @Override
    public void cancel() {
        // Cancels the Tencent platform's current request; a pending cover task is not touched.
        PlatformBase platformBase = PlatformManager.getPlatform(activity, PlatformTencent.class);
        if (platformBase != null) {
            platformBase.cancel();
        }
    }
}
