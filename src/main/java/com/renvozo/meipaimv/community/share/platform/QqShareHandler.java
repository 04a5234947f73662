/*
 * Shares to QQ friends through the Tencent platform object that PlatformManager returns for the
 * activity. The base share() first checks that QQ is installed; doShare() then logs statistics and
 * calls shareToQq. shareToQq builds a ShareToQQParams from either a user profile or a media item
 * and submits it through executeShare. The result arrives later in the listener, which shows a
 * toast and notifies the base callback only on a zero result code.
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
 * QQ好友分享实现类
 */
public class QqShareHandler extends AbstractShareHandler {

    private final FragmentActivity activity;
    /**
     * Registered on the platform object by every executeShare call. Results are dropped when no
     * launch parameters were stored or when the reporting platform's simple class name is not
     * PlatformTencent's.
     */
    private final ResultCallback listener = new ResultCallback() {
        @Override
        public void onActionProgress(PlatformBase platformBase, int action, int progress) {

        }

        @Override
        public void onActionResult(PlatformBase platformBase, int action, ResultMsg platformResult, Object... objects) {
            ShareLaunchParams launchParams = getLaunchParams();
            if (launchParams != null) {
                if (PlatformTencent.class.getSimpleName().equals(platformBase.getClass().getSimpleName())) {
                    switch (action) {
                        // Only action 1009 is handled. Code 0 shows the success toast and calls
                        // notifyCallback; any other code shows the platform's message if it is
                        // non-empty, and otherwise does nothing.
                        case 1009: {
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

    public QqShareHandler(@NonNull FragmentActivity activity, @Nullable ShareCallback callback) {
        super(callback);
        this.activity = activity;
    }

    /**
     * The listener is set before doAction so that this request's result is delivered to it.
     */
    private void executeShare(@NonNull PlatformBase shareBase, @NonNull PlatformBase.Request shareParams) {
        shareBase.setResultCallback(listener);
        shareBase.doAction(shareParams);
    }

    private void shareToQq(@NonNull IShareData shareData) {
        if (ActivityUtils.isActivityValid(activity)) {

            String shareUrl = shareData.getShareUrl();
            // Profile shares are recognised by the ShareUserData type and use the user's own URL,
            // not shareData's share URL.
            if (shareData instanceof ShareUserData) {
                UserBean userBean = ((ShareUserData) shareData).getUserBean();
                // A missing or non-positive user id is shown as a network error and stops the
                // share before the platform is looked up.
                if (userBean == null || userBean.getId() == null || userBean.getId() <= 0) {
                    ToastUtils.showTextRes(R.string.error_network);
                    return;
                }

                PlatformBase platformBase = PlatformManager.getPlatform(activity, PlatformTencent.class);
                PlatformTencent.ShareToQQParams qqParams = new PlatformTencent.ShareToQQParams();
                qqParams.targetUrl = userBean.getUrl();
                ShareDictBean shareDict = userBean.getQq_share_dict();
                String param1 = shareDict == null ? null : shareDict.getTitle();
                String param2 = shareDict == null ? null : shareDict.getCaption();
                // Title and summary fall back independently. An empty or missing dictionary title
                // uses the homepage caption, and an empty caption uses the default QQ summary. For
                // example, a title of "A" with an empty caption gives title "A" and the default
                // summary.
                qqParams.title = TextUtils.isEmpty(param1) ? ShareUtils.getHomepageCaption(shareData) : param1;
                qqParams.summary = TextUtils.isEmpty(param2) ? ShareUtils.getQqSummaryDefault() : param2;
                qqParams.imageUrl = userBean.getShare_pic();
                qqParams.isHideLoading = true;
                qqParams.isWebShare = true;
                executeShare(platformBase, qqParams);
            } else {
                if (TextUtils.isEmpty(shareUrl)) {
                    ToastUtils.showTextRes(R.string.share_video_url_not_exists);
                    return;
                }
                PlatformBase platformBase = PlatformManager.getPlatform(activity, PlatformTencent.class);
                PlatformTencent.ShareToQQParams qqParams = new PlatformTencent.ShareToQQParams();;
                qqParams.targetUrl = shareUrl;

                String name = null, param1 = null, param2 = null;
                // With no media bean, name and both captions stay null. The title then comes from
                // formatOnlineText(null), the summary is a single space, and imageUrl is left
                // unset.
                MediaBean mediaBean = ShareUtils.extractMediaBean(shareData);
                if (mediaBean != null) {
                    UserBean userBean = mediaBean.getUser();
                    if (userBean != null) {
                        name = userBean.getScreen_name();
                    }
                    qqParams.imageUrl = ShareCoverPicTask.getCoverUrl(mediaBean);
                    param1 = mediaBean.getQzone_share_caption();
                    param2 = mediaBean.getQq_share_sub_caption();
                }

                qqParams.title = TextUtils.isEmpty(param1) ? ShareUtils.formatOnlineText(name) : param1;
                qqParams.summary = TextUtils.isEmpty(param2) ? " " : param2;

                executeShare(platformBase, qqParams);
            }
        }
    }

    @Override
    protected void doShare(@NonNull ShareLaunchParams launchParams) {
        // Statistics are reported before the data is checked, so a share that shareToQq later
        // rejects is still counted.
        ShareStatistics.reportShare(AccountEnum.QQ, launchParams);
        shareToQq(launchParams.shareData);
    }

    @Override
    protected boolean canShare() {
        return ShareUtils.isQqInstalled(true);
    }

    @Override
    public void cancel() {
        // Uses the same platform lookup as sharing; a null platform is skipped.
        PlatformBase platformBase = PlatformManager.getPlatform(activity,PlatformTencent.class);
        if (platformBase != null) {
            platformBase.cancel();
        }
    }
}
