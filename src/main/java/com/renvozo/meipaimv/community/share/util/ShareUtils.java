/*
 * Static helpers for the share flow: they unwrap IShareData into MediaBean, ShareUserData or
 * UserBean by instanceof checks, build caption and summary strings from application resources,
 * check whether particular apps are installed, and start a ShareCoverPicTask. The unwrapping
 * helpers answer null or unrecognized data with null rather than an exception. The install checks
 * look packages up through the application's PackageManager and can show a toast when the app is
 * missing.
 */
package com.renvozo.meipaimv.community.share.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.share.bean.IShareData;
import com.renvozo.meipaimv.community.share.bean.ShareMediaData;
import com.renvozo.meipaimv.community.share.bean.ShareUserData;
import com.renvozo.meipaimv.community.share.cover.ShareCoverPicTask;

public class ShareUtils {

    /**
     * 将被分享内容，转化成 MediaBean(变量提取)
     */
    public static MediaBean extractMediaBean(final IShareData data) {
        // instanceof is false for null, so null and non-media data both give null.
        MediaBean mediaBean = null;
        if (data instanceof ShareMediaData) {
            mediaBean = ((ShareMediaData) data).getMediaBean();
        }
        return mediaBean;
    }

    /**
     * 获取 qq 分享个人页默认的签名
     */
    public static String getQqSummaryDefault() {
        return BaseApplication.getApplication().getString(R.string.share_qq_user_summary_default);
    }

    /**
     * 格式化在线分享文案
     */
    public static String formatOnlineText(String time) {
        // Null becomes an empty string so the format does not insert the text null.
        if (time == null) {
            time = "";
        }
        String text = BaseApplication.getBaseApplication().getResources().getString(R.string.share_common_online_text);
        // The resource text serves as a format pattern with time as its single argument.
        return String.format(text, time);
    }

    public static void startShareTask(FragmentActivity activity,
                                      IShareData data, int platformId, ShareCoverPicTask.OnCoverPicLoadListener listener) {
        // Returns without calling the listener when activity or listener is null.
        if (activity == null || listener == null) {
            return;
        }
        // Only user and media data carry a bean; any other IShareData starts no task.
        BaseBean baseBean = null;
        if (data instanceof ShareUserData) {
            baseBean = ((ShareUserData) data).getUserBean();
        } else if (data instanceof ShareMediaData) {
            baseBean = ((ShareMediaData) data).getMediaBean();
        }

        if (baseBean != null) {
            // platformId and listener go to the task, and the bean becomes its execute argument.
            ShareCoverPicTask task = new ShareCoverPicTask(activity, platformId, listener);
            task.setProgressMessage(BaseApplication.getApplication().getString(R.string.sharing));
            task.execute(baseBean);
        }
    }

    /**
     * 检查是否安装特定包名的应用
     */
    private static boolean checkAppInstalled(String uninstallTip, String packageName) {
        // Looked up with flags 0; a missing package throws NameNotFoundException, which leaves
        // packageInfo null.
        PackageInfo packageInfo = null;
        try {
            packageInfo = BaseApplication.getBaseApplication().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        if (packageInfo == null) {
            // Toasts only for a non-empty tip, so passing null checks silently.
            if (!TextUtils.isEmpty(uninstallTip)) {
                ToastUtils.showToast(uninstallTip);
            }
            return false;
        }

        return true;
    }

    /**
     * 检查是否安装微信客户端
     *
     * @param showTip 是否需要进行提示
     */
    public static boolean isWeixinInstalled(boolean showTip) {
        // The tip stays null when showTip is false, which suppresses the toast in
        // checkAppInstalled.
        String tip = null;
        if (showTip) {
            Resources resources = BaseApplication.getBaseApplication().getResources();
            tip = resources.getString(R.string.share_uninstalled_weixin);
        }
        return checkAppInstalled(tip, "com.tencent.mm");
    }

    /**
     * 获取被分享内容的所属用户
     */
    public static UserBean getShareUser(IShareData data) {
        // Media data comes first and its owner is taken from the MediaBean; only non-media data
        // falls back to the user bean of ShareUserData, and anything else gives null.
        UserBean result = null;
        MediaBean mediaBean = extractMediaBean(data);
        if (mediaBean != null) {
            result = mediaBean.getUser();
        } else {
            ShareUserData shareUserData = getUserShareData(data);
            if (shareUserData != null) {
                result = shareUserData.getUserBean();
            }
        }
        return result;
    }

    /**
     * 检查是否安装Qq客户端
     *
     * @param showTip 是否需要进行提示
     */
    public static boolean isQqInstalled(boolean showTip) {
        // Same as isWeixinInstalled, with its own tip string and package name.
        String tip = null;
        if (showTip) {
            Resources resources = BaseApplication.getBaseApplication().getResources();
            tip = resources.getString(R.string.share_uninstalled_qq);
        }
        return checkAppInstalled(tip, "com.tencent.mobileqq");
    }

    /**
     * 将被分享内容，转化成 ShareUserData(变量提取)
     */
    public static ShareUserData getUserShareData(final IShareData data) {
        // Plain instanceof cast; null or any other data type gives null.
        ShareUserData userData = null;
        if (data instanceof ShareUserData) {
            userData = (ShareUserData) data;
        }

        return userData;
    }

    /**
     * 获取个人主页分享的标题
     */
    public static String getHomepageCaption(IShareData data) {
        // Stays null unless the data is ShareUserData.
        String caption = null;

        ShareUserData userData = ShareUtils.getUserShareData(data);
        if (userData != null) {
            UserBean userBean = userData.getUserBean();

            // Empty when the user bean is missing, so the format still gets a string.
            String name = "";
            if (userBean != null) {
                name = userBean.getScreen_name();
            }

            // Logged-in account id, compared with the shared user's id below.
            long loginId = AccessTokenKeeper.getOauthBean().getUid();
            // The null check guards the unboxing of the id in the comparison with the long uid.
            // Example: sharing one's own profile gives the my-homepage caption; anyone else's
            // gives the homepage caption formatted with their screen name.
            if (userBean != null && userBean.getId() != null && userBean.getId() == loginId) {
                caption = BaseApplication.getApplication().getResources().getString(R.string.share_myhomepage_caption);
            } else {
                caption = String.format(BaseApplication.getApplication().getResources()
                        .getString(R.string.share_homepage_catpion), name);
            }
        }
        return caption;
    }

}
