/*
 * Fills two caller-owned lists for the share sheet: function items such as unlike, delete and copy
 * URL, and target items, each wrapping a platform ShareHandler. The concrete type of
 * params.shareData picks the branch. The lists are appended to, never cleared, so calling this
 * twice duplicates entries. One ShareCallback is shared by every item built here.
 */
package com.renvozo.meipaimv.community.share.item;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.share.bean.IShareData;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.bean.ShareMediaData;
import com.renvozo.meipaimv.community.share.bean.ShareUserData;
import com.renvozo.meipaimv.community.share.callback.ShareCallback;
import com.renvozo.meipaimv.community.share.icon.ShareItemRes;
import com.renvozo.meipaimv.community.share.platform.QqShareHandler;
import com.renvozo.meipaimv.community.share.platform.QzoneShareHandler;
import com.renvozo.meipaimv.community.share.platform.WeiboShareHandler;
import com.renvozo.meipaimv.community.share.platform.WeixinShareHandler;

import java.util.List;

public class ShareItemFactory {

    public static void createItems(@NonNull FragmentActivity activity,
                                   @NonNull ShareLaunchParams params,
                                   @NonNull List<ShareItem> shareItemList,
                                   @NonNull List<ShareItem> funcItemList,
                                   @NonNull ShareCallback callback) {
        final IShareData shareData = params.shareData;
        // If the share data is neither ShareMediaData nor ShareUserData, both lists are left
        // untouched.
        if (shareData instanceof ShareMediaData) {
            addMediaItems(activity, params, shareItemList, funcItemList, callback);
        } else if (shareData instanceof ShareUserData) {
            addUserItems(activity, params, shareItemList, funcItemList, callback);
        }
    }

    /**
     * For example, with showUnlike true and isMine false, funcItemList gains UnlikeItem then
     * CopyUrlItem, and shareItemList gains five TargetItems. The function list therefore holds one
     * to three items, and the share list always gets five.
     */
    private static void addMediaItems(@NonNull FragmentActivity activity,
                                      @NonNull ShareLaunchParams params,
                                      @NonNull List<ShareItem> shareItemList,
                                      @NonNull List<ShareItem> funcItemList,
                                      @NonNull ShareCallback callback) {
        ShareMediaData shareData = (ShareMediaData) params.shareData;
        // Unlike is added only when the launch params ask for it.
        if (params.func.showUnlike) {
            ShareItemRes res = new ShareItemRes(R.drawable.share_unlike_ic, R.drawable.share_func_item_bg, R.string.media_detail_unlike_media_on_bottom_dialog);
            funcItemList.add(new UnlikeItem(activity, params, res, callback));
        }
        // Delete is offered only when the share data reports the media as the user's own.
        if (shareData.isMine()) {
            ShareItemRes res = new ShareItemRes(R.drawable.share_delete_ic, R.drawable.share_func_item_bg, R.string.share_fragment_del_mv);
            funcItemList.add(new DeleteItem(activity, params, res, callback));
        }
        // Copy URL is always added, after any unlike and delete items.
        ShareItemRes res = new ShareItemRes(R.drawable.share_copy_ic, R.drawable.share_func_item_bg, R.string.share_copy_url);
        funcItemList.add(new CopyUrlItem(params, res, callback));

        // The two WeixinShareHandler entries differ only in the boolean flag and their icon and
        // label.
        shareItemList.add(new TargetItem(params, new ShareItemRes(R.drawable.share_wechat_ic, R.drawable.share_wechat_item_bg, R.string.share_weixin_friends), new WeixinShareHandler(activity, callback, true)));
        shareItemList.add(new TargetItem(params, new ShareItemRes(R.drawable.share_wechat_cirlce_ic, R.drawable.share_wechat_item_bg, R.string.share_weixin_friend_relations), new WeixinShareHandler(activity, callback, false)));
        shareItemList.add(new TargetItem(params, new ShareItemRes(R.drawable.share_qq_ic, R.drawable.share_qq_item_bg, R.string.share_qq), new QqShareHandler(activity, callback)));
        shareItemList.add(new TargetItem(params, new ShareItemRes(R.drawable.share_qzone_ic, R.drawable.share_qzone_item_bg, R.string.share_qzone), new QzoneShareHandler(activity, callback)));
        shareItemList.add(new TargetItem(params, new ShareItemRes(R.drawable.share_sina_ic, R.drawable.share_sina_item_bg, R.string.share_sina_weibo), new WeiboShareHandler(activity, callback)));
    }

    /**
     * A user share gets only the copy URL function item plus the same five target items as the
     * media branch.
     */
    private static void addUserItems(@NonNull FragmentActivity activity,
                                     @NonNull ShareLaunchParams params,
                                     @NonNull List<ShareItem> shareItemList,
                                     @NonNull List<ShareItem> funcItemList,
                                     @NonNull ShareCallback callback) {
        ShareItemRes res = new ShareItemRes(R.drawable.share_copy_ic, R.drawable.share_func_item_bg, R.string.share_copy_url);
        funcItemList.add(new CopyUrlItem(params, res, callback));

        shareItemList.add(new TargetItem(params, new ShareItemRes(R.drawable.share_wechat_ic, R.drawable.share_wechat_item_bg, R.string.share_weixin_friends), new WeixinShareHandler(activity, callback, true)));
        shareItemList.add(new TargetItem(params, new ShareItemRes(R.drawable.share_wechat_cirlce_ic, R.drawable.share_wechat_item_bg, R.string.share_weixin_friend_relations), new WeixinShareHandler(activity, callback, false)));
        shareItemList.add(new TargetItem(params, new ShareItemRes(R.drawable.share_qq_ic, R.drawable.share_qq_item_bg, R.string.share_qq), new QqShareHandler(activity, callback)));
        shareItemList.add(new TargetItem(params, new ShareItemRes(R.drawable.share_qzone_ic, R.drawable.share_qzone_item_bg, R.string.share_qzone), new QzoneShareHandler(activity, callback)));
        shareItemList.add(new TargetItem(params, new ShareItemRes(R.drawable.share_sina_ic, R.drawable.share_sina_item_bg, R.string.share_sina_weibo), new WeiboShareHandler(activity, callback)));
    }
}
