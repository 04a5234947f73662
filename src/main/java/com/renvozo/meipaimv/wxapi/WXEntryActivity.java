/*
 * Activity WeChat opens with its requests and answers; the two overrides leave all handling to the
 * base class.
 */
package com.renvozo.meipaimv.wxapi;

import com.renvozo.libmtsns.Weixin.WXBaseEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * The activity WeChat opens with its answers (it looks for {@code <package>.wxapi.WXEntryActivity});
 * the base hands each answer on to PlatformWeixin.
 */
public class WXEntryActivity extends WXBaseEntryActivity {

    @Override
    protected void handleReq(BaseReq req) {
    }

    @Override
    protected void handleResp(BaseResp resp) {
    }
}
