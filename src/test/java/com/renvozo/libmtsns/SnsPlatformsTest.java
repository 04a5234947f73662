/*
 * Tests the social-platform layer through PlatformManager, using a Robolectric Activity. Platforms
 * are built from their configs and cached per activity, and each action's outcome reaches the
 * shared Recorder as "action code message". With WeChat, Weibo or QQ not installed, actions fail
 * with code -1006. Answers from WeChat come in through an entry activity, and Weibo sign-in
 * results come in through dispatchActivityResult. tearDown releases the activity so that no
 * platform carries over to the next test.
 */
package com.renvozo.libmtsns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeiboConfig;
import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.SinaWeibo.model.SinaWeiboUser;
import com.renvozo.libmtsns.SinaWeibo.store.SinaWeiboStore;
import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.Weixin.PlatformWeixinConfig;
import com.renvozo.libmtsns.Weixin.WXBaseEntryActivity;
import com.renvozo.libmtsns.Weixin.model.WeixinUserInfo;
import com.renvozo.libmtsns.Weixin.storage.WeixinCache;
import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.libmtsns.framwork.i.PlatformBase;
import com.renvozo.libmtsns.framwork.i.ResultCallback;
import com.renvozo.libmtsns.framwork.result.ResultMsg;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnsPlatformsTest {

    /** What a platform reported: "action code message" or "cancel action". */
    static class Recorder extends ResultCallback {
        final List<String> events = new ArrayList<String>();
        Object lastArg;

        @Override
        public void onActionResult(PlatformBase platform, int action, ResultMsg msg, Object... args) {
            events.add(action + " " + msg.getCode() + " " + msg.getMessage());
            // Only the first extra argument is kept, which is the user object or flag some actions
            // pass along.
            lastArg = args.length > 0 ? args[0] : null;
        }

        @Override
        public void onCancel(PlatformBase platform, int action) {
            events.add("cancel " + action);
        }
    }

    /**
     * The hooks are empty because the test relies only on the base class's onResp. That method
     * passes answers to the platform and finishes the activity.
     */
    public static class EntryActivity extends WXBaseEntryActivity {
        @Override
        protected void handleReq(BaseReq req) {
        }

        @Override
        protected void handleResp(BaseResp resp) {
        }
    }

    private Activity activity;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        PlatformManager.releaseActivity(activity);
    }

    /**
     * Gets the activity's cached platform and sends its results to the shared recorder.
     */
    private PlatformBase platform(Class<?> type) {
        PlatformBase platform = PlatformManager.getPlatform(activity, type);
        platform.setResultCallback(recorder);
        return platform;
    }

    @Test
    public void platformIsBuiltFromItsConfigAndCached() {
        PlatformBase weixin = PlatformManager.getPlatform(activity, PlatformWeixin.class);
        assertTrue(weixin instanceof PlatformWeixin);
        // The second call returns the same object, so a platform lasts as long as its activity is
        // not released.
        assertSame(weixin, PlatformManager.getPlatform(activity, PlatformWeixin.class));
        PlatformWeixinConfig config = (PlatformWeixinConfig) weixin.getConfig();
        assertEquals("wx0000000000000000", config.getAppKey());
        assertEquals(32, config.getThumbnailSize());
        assertEquals(3600, config.getUserInterval());
        // no secret ships and none is decoded
        assertNull(config.getAppSecret());
        // the Weibo share finds the settings of its package
        PlatformSinaWeiboConfig weibo = (PlatformSinaWeiboConfig) PlatformManager.findConfig(activity, PlatformWeiboSSOShare.class);
        assertEquals("0000000000", weibo.getAppKey());
    }

    @Test
    public void weixinShareAndSignInAnswerThatWeChatIsMissing() {
        PlatformBase weixin = platform(PlatformWeixin.class);
        PlatformWeixin.WebpageRequest share = new PlatformWeixin.WebpageRequest();
        share.url = "https://example.org/v/1";
        share.title = "a video";
        // With no thumbnail and no progress, the share's failure goes straight to the recorder.
        share.withThumb = false;
        share.showProgress = false;
        weixin.doAction(share);

        PlatformWeixin.LoginRequest login = new PlatformWeixin.LoginRequest();
        login.showProgress = false;
        weixin.doAction(login);
        // 3003 is the webpage share and 3008 the sign-in. Both fail with -1006 before anything is
        // sent.
        assertEquals("[3003 -1006 WeChat is not installed, 3008 -1006 WeChat is not installed]", recorder.events.toString());

        // with showProgress, the answer is a toast
        PlatformWeixin.ImageRequest image = new PlatformWeixin.ImageRequest();
        image.filePath = "/no/such/file.png";
        // This request leaves showProgress as it was set at construction, and the failure shows as
        // a toast.
        weixin.doAction(image);
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinRejectsIncompleteRequests() {
        PlatformBase weixin = platform(PlatformWeixin.class);
        PlatformWeixin.WebpageRequest share = new PlatformWeixin.WebpageRequest();
        share.title = "no url";
        weixin.doAction(share);
        weixin.doAction(new PlatformWeixin.UserInfoOption());
        // Neither request reports -1006, so the parameter and authorization checks come before the
        // check for WeChat.
        assertEquals("[3003 -1004 Share parameters are wrong, 3006 -1002 Authorization needed]", recorder.events.toString());
    }

    /**
     * Hands an answer to a new entry activity as WeChat would and checks that the activity
     * finishes. It then idles the main looper so that results posted there reach the recorder.
     */
    private void answerFromWeChat(BaseResp resp) {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).create().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void entryActivityHandsWeChatAnswersToThePlatform() {
        PlatformBase weixin = platform(PlatformWeixin.class);
        PlatformWeixin.LoginRequest login = new PlatformWeixin.LoginRequest();
        login.showProgress = false;
        weixin.doAction(login);
        // Clearing drops the -1006 from this sign-in, so only the answers that follow are
        // recorded.
        recorder.events.clear();

        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "auth-code-1";
        answerFromWeChat(ok);
        assertEquals("[3008 0 Shared]", recorder.events.toString());
        // An OK sign-in answer is reported under 3008, and its code is saved in WeixinCache.
        assertEquals("auth-code-1", WeixinCache.getAuthCode(activity));

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answerFromWeChat(cancelled);
        // A user cancel reaches onCancel for 3008 instead of being reported as a result.
        assertEquals("cancel 3008", recorder.events.get(1));

        // a share answer tells the timeline from a chat by its transaction
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        shared.transaction = "line_webpage1";
        answerFromWeChat(shared);
        assertEquals("3008 0 Shared", recorder.events.get(2));
        // TRUE is the extra argument the platform passes for this transaction.
        assertEquals(Boolean.TRUE, recorder.lastArg);
    }

    @Test
    public void weixinUserInfoComesFromTheCache() {
        // A token and an open id are stored first; without them the request fails with -1002, as
        // shown above.
        WeixinCache.saveToken(activity, "token");
        WeixinCache.saveOpenId(activity, "open-id");
        WeixinCache.saveUserInfo(activity, "{\"nickname\":\"Lin\",\"sex\":2}");
        PlatformWeixin.UserInfoOption option = new PlatformWeixin.UserInfoOption();
        option.useCache = false;
        platform(PlatformWeixin.class).doAction(option);
        assertEquals("[3006 0 Shared]", recorder.events.toString());
        WeixinUserInfo user = (WeixinUserInfo) recorder.lastArg;
        assertEquals("Lin", user.nickname);
        // sex arrives as the JSON number 2 and is read into a string field.
        assertEquals("2", user.sex);
    }

    @Test
    public void weiboSignInWithoutTheAppEndsInTheStandInsAnswer() {
        platform(PlatformSinaWeibo.class).login();
        // With no Weibo package installed, sign-in fails at once with -1006 under 65537, and no
        // login is stored.
        assertEquals("[65537 -1006 Weibo is not installed]", recorder.events.toString());
        assertTrue(!SinaWeiboStore.isLoggedIn(activity));
    }

    @Test
    public void weiboSignInThroughTheAppCachesTheUser() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Once a package named com.sina.weibo is present in the shadow package manager, login
        // starts an activity for a result.
        shadowOf(activity.getPackageManager()).installPackage(weibo);
        platform(PlatformSinaWeibo.class).login();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(asked);

        Intent answer = new Intent().putExtra("access_token", "wb-token").putExtra("expires_in", "3600")
                .putExtra("uid", "42").putExtra("userName", "weibo user");
        // The result goes back under the request code the platform used, and its extras become the
        // stored uid and token.
        PlatformManager.dispatchActivityResult(asked.requestCode, Activity.RESULT_OK, answer);
        assertEquals("[65537 0 Signed in]", recorder.events.toString());
        assertTrue(SinaWeiboStore.isLoggedIn(activity));
        assertEquals("42", SinaWeiboStore.getUid(activity));
        assertEquals("wb-token", SinaWeiboStore.getAccessToken(activity));

        // a cancelled sign-in is reported as such
        platform(PlatformSinaWeibo.class).login();
        // RESULT_CANCELED with no data is reported as a cancel for 65537.
        PlatformManager.dispatchActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("cancel 65537", recorder.events.get(1));
    }

    @Test
    public void weiboUserInfoComesFromTheCache() {
        SinaWeiboStore.saveUserInfo(activity, "{\"idstr\":\"42\",\"screen_name\":\"weibo user\"}");
        PlatformSinaWeibo.UserInfoRequest request = new PlatformSinaWeibo.UserInfoRequest();
        // No one is logged in here, and with checkData false the cached user info is enough for
        // the request.
        request.checkData = false;
        platform(PlatformSinaWeibo.class).doAction(request);
        assertEquals("[2004 0 Shared]", recorder.events.toString());
        assertEquals("weibo user", ((SinaWeiboUser) recorder.lastArg).screenName);
    }

    @Test
    public void qqSignInAndShareAnswerThatQqIsMissing() {
        PlatformBase qq = platform(PlatformTencent.class);
        qq.login();
        PlatformTencent.ShareToQQParams share = new PlatformTencent.ShareToQQParams();
        share.targetUrl = "https://example.org/v/1";
        qq.doAction(share);
        // login reports under 65537 and the QQ share under 1009, both with -1006.
        assertEquals("[65537 -1006 QQ is not installed, 1009 -1006 QQ is not installed]", recorder.events.toString());
    }
}
