/*
 * handleRequest accepts only ShareToWeiboParams: it checks that the Weibo app is installed, builds
 * an ACTION_SEND intent aimed at that package, reports a result to the request's listener and then
 * opens the app. Any other request type is ignored with no result.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.libmtsns.framwork.i.PlatformBase;
import com.renvozo.libmtsns.framwork.result.ResultMsg;
import com.renvozo.libmtsns.framwork.util.SnsUtils;

import java.io.File;

/**
 * Shares a text and an image through the Weibo app. It uses the settings of PlatformSinaWeibo
 * (same package) and the same activity request codes.
 */
public class PlatformWeiboSSOShare extends PlatformBase {
    static final int[] SUPPORTED_TYPES = {com.sina.weibo.sdk.auth.sso.SsoHandler.REQUEST_CODE};
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public PlatformWeiboSSOShare(Activity activity) {
        super(activity);
    }

    public static boolean isClientInstalled(Context context) {
        // SnsUtils.isPackageInstalled returns an int, and only 1 counts as installed.
        return SnsUtils.isPackageInstalled(context, WEIBO_PACKAGE) == 1;
    }

    public static class ShareToWeiboParams extends Request {
        public String imagePath;

        @Override
        protected int getRequestCode() {
            // The code handleRequest reports this request's results under.
            return 2007;
        }
    }

    @Override
    public int[] getRequestCodes() {
        return SUPPORTED_TYPES;
    }

    @Override
    protected void handleRequest(@NonNull Request request) {
        if (!(request instanceof ShareToWeiboParams)) {
            return;
        }
        ShareToWeiboParams params = (ShareToWeiboParams) request;
        if (!isClientInstalled(getActivity())) {
            // Missing app: reports -1006 with the share_uninstalled_weibo string and returns
            // without starting anything.
            notifyResult(params.getRequestCode(), new ResultMsg(-1006,
                    SnsUtils.getStringByName(getActivity(), "share_uninstalled_weibo")), params.listener);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).putExtra(Intent.EXTRA_TEXT, params.text);
        if (!TextUtils.isEmpty(params.imagePath)) {
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
        } else {
            send.setType("text/plain");
        }
        // The result is reported before the activity starts, so the listener hears back even
        // though nothing here learns whether the share went through.
        notifyResult(params.getRequestCode(), new ResultMsg(-1001, ""), params.listener);
        getActivity().startActivity(send);
    }

    @Override
    protected ResultMsg getErrorInfo(int code) {
        return ResultMsg.obtain(getActivity(), code);
    }
}
