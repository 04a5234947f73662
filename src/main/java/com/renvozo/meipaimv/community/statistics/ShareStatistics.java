/*
 * Reports a share action to the statistics API. reportShare turns the share target into a platform
 * label, then, by the type of the shared data, sends either a media-share or a user-share request.
 * A null target or null params, or shared data of any other type, sends nothing. StatisticsRequest
 * is called directly on the caller's thread with the token from AccessTokenKeeper.getOauthBean(),
 * with no executor here.
 */
package com.renvozo.meipaimv.community.statistics;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.AccountEnum;
import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.api.StatisticsRequest;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.bean.ShareMediaData;
import com.renvozo.meipaimv.community.share.bean.ShareUserData;
import com.renvozo.meipaimv.community.share.util.ShareUtils;

public class ShareStatistics {

    public static void reportShare(final AccountEnum shareTo, final ShareLaunchParams launchParams) {
        if (shareTo != null && launchParams != null) {
            final String platform;
            switch (shareTo) {
                case WEIXIN:
                    platform = "weixin";
                    break;
                case WEIXIN_LINE:
                    platform = "weixin_friendfeed";
                    break;
                case QZONE:
                    platform = "qzone";
                    break;
                case QQ:
                    platform = "qq_friend";
                    break;
                case WEIBO:
                    platform = "weibo";
                    break;
                // Targets outside these five cases are still reported, with an empty platform
                // string.
                default:
                    platform = "";
                    break;
            }

            if (launchParams.shareData instanceof ShareMediaData) {
                reportMediaShare(launchParams, platform);
            } else if (launchParams.shareData instanceof ShareUserData) {
                reportUserShare(launchParams, platform);
            }
        }
    }

    /**
     * 分享作品的统计上传
     */
    private static void reportMediaShare(@NonNull final
                                         ShareLaunchParams launchParams,
                                         @NonNull final String platformName) {
        final MediaBean mediaBean = ShareUtils.extractMediaBean(launchParams.shareData);
        // Without a media bean, or without its id below, nothing is sent.
        if (mediaBean == null) {
            return;
        }

        final Long id = mediaBean.getId();
        if (id == null) {
            return;
        }

        final RequestParams params = new RequestParams();
        params.put("id", id.longValue());
        params.put("platform", platformName);
        final int from = launchParams.statistics.statisticsPageFrom;
        // A page source of -1 or below is left out; 0 and above are sent.
        if (from > -1) {
            params.put("from", from);
        }

        new StatisticsRequest(AccessTokenKeeper.getOauthBean()).shareVideo(params);
    }

    /**
     * 分享用户的统计上传
     */
    private static void reportUserShare(@NonNull final
                                        ShareLaunchParams launchParams,
                                        @NonNull final String platformName) {
        final UserBean userBean = ShareUtils.getShareUser(launchParams.shareData);
        if (userBean == null) return;

        final Long id = userBean.getId();
        if (id == null) return;

        RequestParams params = new RequestParams();
        params.put("platform", platformName);
        // A user share sends the user id as type_id and calls shareExternal rather than
        // shareVideo; no page source is added.
        params.put("type_id", id.longValue());
        new StatisticsRequest(AccessTokenKeeper.getOauthBean()).shareExternal(params);
    }
}
