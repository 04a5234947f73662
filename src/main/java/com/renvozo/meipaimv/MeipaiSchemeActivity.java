/*
 * Turns an incoming URI into navigation. Each time the activity resumes, onResume reads the URI's
 * host and query parameters and reports a push callback when "st" is present. It then dispatches
 * by host to media detail, a user homepage, follower or friend lists, the message tab of
 * MainActivity, an app relaunch, a web page or an external redirect. Most targets go through
 * launchWithStartupCheck. When AppUtils.isOtherAppInFront returns true, the target starts
 * directly; otherwise the intent is redirected to StartupActivity with the target class in the
 * "class" extra, stacked over a fresh MainActivity task. Hosts it does not know go to mHandler,
 * which shows a toast and finishes. shouldHandleIntent lets other code decide up front whether an
 * intent belongs here.
 */
package com.renvozo.meipaimv;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.libmtsns.framwork.PlatformManager;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.account.login.LoginLauncher;
import com.renvozo.meipaimv.account.login.LoginParams;
import com.renvozo.meipaimv.api.ListRefreshHandler;
import com.renvozo.meipaimv.api.StatisticsRequest;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.friends.FriendsLaunchParams;
import com.renvozo.meipaimv.community.friends.UserFollowOrFanActivity;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.homepage.HomepageLaunchParams;
import com.renvozo.meipaimv.community.homepage.HomepageLauncher;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailActivity;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailLauncher;
import com.renvozo.meipaimv.community.mediadetail.bean.MediaData;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.meipaimv.util.AppUtils;
import com.renvozo.meipaimv.util.UrlUtils;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.WebOnlineActivity;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeipaiSchemeActivity extends BaseActivity {
    /**
     * 需要先登录才能处理的host
     */
    private static final String[] loginHostArray = {"message"};
    /**
     * The message types mapped to a tab in onResume; shouldHandleIntent refuses these types.
     */
    private static String[] messageTypes = {"at", "follow", "comment", "like"};

    public static String EXTRA_TRUNK_PARAMS_KEY = "EXTRA_TRUNK_PARAMS";

    private final String logTag = MeipaiSchemeActivity.class.getSimpleName();

    /**
     * Fixed-size list view over loginHostArray, used only for the contains check in onResume.
     */
    private List<String> loginHosts = Arrays.asList(loginHostArray);

    /**
     * Runs on the main looper. What 257 means: onResume sends it for unknown hosts; it shows a
     * toast, finishes, and relaunches this package unless isOtherAppInFront returns true. What 258
     * means: it only finishes. What 6 means: it shows msg.obj as text, so a null shows as "null",
     * then finishes.
     */
    ListRefreshHandler mHandler = new ListRefreshHandler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257:
                    Toast.makeText(getApplicationContext(), getString(R.string.unsupported_campaign), Toast.LENGTH_SHORT).show();
                    MeipaiSchemeActivity.this.finish();
                    if (!AppUtils.isOtherAppInFront(MeipaiSchemeActivity.this)) {
                        AppUtils.startAppByPackage(getApplicationContext(), getPackageName());
                    }
                    break;
                case 258:
                    MeipaiSchemeActivity.this.finish();
                    break;
                case 6:
                    Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
                    MeipaiSchemeActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns false for a null intent or one without data. For the "message" host, an empty type
     * or one of the four known types returns false, while an unknown type returns true; every
     * other host returns true. For example, message?type=like gives false, message?type=xyz gives
     * true, and media?id=1 gives true.
     */
    public static boolean shouldHandleIntent(Intent intent) {
        // 如果是消息，特别处理
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            if ("message".equals(data.getHost())) {
                String type = data.getQueryParameter("type");
                if (TextUtils.isEmpty(type)) {
                    return false;
                }
                for (String ty : messageTypes) {
                    if (ty.equals(type)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 应用未启动时经由StartupActivity启动目标页面
     */
    private void launchWithStartupCheck(Intent intent, String classString) {
        // The else branch rewrites the class on the same intent object, so extras already put on
        // it, such as "params", travel to StartupActivity along with the "class" name.
        if (AppUtils.isOtherAppInFront(this)) {
            startActivity(intent);
        } else {
            intent.setClassName(getApplicationContext(), StartupActivity.class.getName());
            intent.putExtra("class", classString);
            startWithMainBackStack(intent);
        }
    }

    private void openHomepage(final UserBean user) {
        // Posted to the UI thread; the user bean carries only the id from onResume, which is -1
        // when "id" was missing or not a number. Statistics-from is set to 10.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = HomepageLauncher.createIntent(MeiPaiApplication.getApplication(),
                        new HomepageLaunchParams.Builder(user)
                                .setStatisticsFrom(10)
                                .build());
                launchWithStartupCheck(intent, HomepageActivity.class.getName());
                MeipaiSchemeActivity.this.finish();
            }
        });
    }

    private void handleRedirect(String url, String alternative) {
        // An empty target does nothing. Otherwise it tries the target's view intent and, only if
        // that cannot be resolved, the non-empty alternative; when neither resolves, nothing is
        // launched and onResume still finishes.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = SchemeIntents.createViewIntent(url);
            if (AppUtils.isIntentResolvable(this, intent)) {
                startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(alternative)) {
                    uri = Uri.parse(alternative);
                    intent = SchemeIntents.createViewIntent(alternative);
                    if (AppUtils.isIntentResolvable(this, intent)) {
                        startActivity(intent);
                    }
                } else {
                    return;
                }
            }
            if (uri != null) {
                String storeScheme = uri.getScheme() + "://" + uri.getHost();
            }
        }
    }

    private void openFollowList(boolean following, @Nullable String uid) {
        // The user id is chosen like this: with no uid parameter, the logged-in id is used and
        // must be valid; with a uid parameter, it is parsed as a long. Both an invalid login and a
        // parse failure, for example uid=abc, fall back to goToMainOrStartup. A true value for
        // following selects tab 0 and false selects tab 1; onResume passes true for "follower" and
        // false for "friend".
        long loginUid = AccessTokenKeeper.getLoginUserId();
        if (TextUtils.isEmpty(uid)) {
            // 如果不是登陆用户，忽略
            if (!AccessTokenKeeper.isValidUid(loginUid)) {
                goToMainOrStartup();
                return;
            }
        } else {
            try {
                loginUid = Long.parseLong(uid);
            } catch (Exception e) {
                goToMainOrStartup();
                return;
            }

        }
        int position = following ? 0 : 1;
        FriendsLaunchParams params = new FriendsLaunchParams(loginUid, null, position);
        Intent intent = new Intent(this, UserFollowOrFanActivity.class);
        intent.putExtra("params", params);

        launchWithStartupCheck(intent, UserFollowOrFanActivity.class.getName());
        MeipaiSchemeActivity.this.finish();
    }

    private void openMediaById(long mediaId, String pushSt) {
        openMediaDetail(mediaId, pushSt);
    }

    /**
     * 启动activity，并在backstack中保留 mainactivity
     */
    private void startWithMainBackStack(Intent intent) {
        // makeRestartActivityTask clears the task and roots it at MainActivity, and the target is
        // stacked on top, so pressing back from the target lands on MainActivity.
        Intent restart = Intent.makeRestartActivityTask(new ComponentName(getApplicationContext(),
                MainActivity.class));
        startActivities(new Intent[]{restart, intent});
    }

    private void startLogin() {
        // Request code 1000 and result code 1000 are the values onActivityResult checks before
        // finishing.
        LoginParams params = new LoginParams.Builder().requestCode(1000).resultCode(1000).build();
        LoginLauncher.launch((Activity) this, params);
    }

    private void goToMainOrStartup() {
        // When isOtherAppInFront returns true, an existing MainActivity is brought to the top with
        // the activities above it cleared; otherwise StartupActivity starts. Either way this
        // activity finishes.
        if (AppUtils.isOtherAppInFront(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, StartupActivity.class));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result except a cancel goes to PlatformManager. This activity finishes only for
        // the login request code with result 1000 or a cancel; other login results leave it open.
        if (resultCode != Activity.RESULT_CANCELED) {
            PlatformManager.dispatchActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1000 && (resultCode == 1000 || resultCode == Activity.RESULT_CANCELED)) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Dispatch happens here rather than in onCreate, so it runs each time this activity
        // resumes, using getIntent().
        super.onResume();

        Intent intent = getIntent();
        final Uri data = intent.getData();
        if (data != null) {
            final String urlString = data.toString();
            final String scheme = data.getScheme();
            final String host = data.getHost();
            // Stays -1 when "id" is absent or unparsable; the media and user branches still
            // receive that -1.
            long id = -1;
            String strId = "";

            strId = data.getQueryParameter("id");
            final String localfrom = data.getQueryParameter("localfrom");
            final String pushSt = data.getQueryParameter("st");
            final String statisticsFrom = data.getQueryParameter("statisfrom");
            final String campaignStatisticInfo = data.getQueryParameter("trunk_params");

            // The push callback fires only when "st" is non-empty, reporting the URL after
            // UrlUtils.removeQueryParams is asked to drop "localfrom".
            if (!TextUtils.isEmpty(pushSt)) {
                String newUrl = UrlUtils.removeQueryParams(urlString, new String[]{"localfrom"});
                StatisticsRequest statisticsRequest = new StatisticsRequest(AccessTokenKeeper.getOauthBean());
                statisticsRequest.pushCallback(pushSt, newUrl);
            }
            try {
                if (!TextUtils.isEmpty(strId)) {
                    id = Long.parseLong(strId);
                }
            } catch (NumberFormatException e) {
                Debug.logException(e);
            }
            if (ApplicationConfigure.isInternalBuild()) {
                Debug.logDebug(logTag, "urlString= " + urlString
                        + "  scheme= " + scheme + "  host= " + host + "  id= " + id);
            }
            // Login is started only when all three checks hold. A logged-out user for whom
            // isOtherAppInFront returns false, or any host other than "message", falls through to
            // normal dispatch.
            if (!AccessTokenKeeper.isLoggedIn()
                    && loginHosts != null && loginHosts.contains(host)
                    && AppUtils.isOtherAppInFront(this)) {
                startLogin();
            } else {
                // A URI with no host just relaunches this package and finishes.
                if (TextUtils.isEmpty(host)) {
                    AppUtils.startAppByPackage(getApplicationContext(), getPackageName());
                    finish();
                } else if ("media".equals(host)) { //视频id
                    openMediaById(id, pushSt);
                } else if ("user".equals(host)) {
                    UserBean tempUserBean = new UserBean();
                    tempUserBean.setId(id);

                    openHomepage(tempUserBean);
                } else if ("follower".equals(host)) {
                    openFollowList(true, data.getQueryParameter("uid"));

                } else if ("friend".equals(host)) {
                    openFollowList(false, data.getQueryParameter("uid"));
                } else if ("message".equals(host)) { //notice
                    // Type follow maps to 6, like to 8, at to 13 and comment to 7. Any other type
                    // leaves -1, and no extra is added. Unlike launchWithStartupCheck, the
                    // StartupActivity route here adds no MainActivity back stack.
                    Intent tmp = new Intent();
                    tmp.setClass(MeiPaiApplication.getApplication().getApplicationContext(), MainActivity.class);
                    final String type = data.getQueryParameter("type");
                    int msgType = -1;
                    if ("follow".equals(type)) {
                        msgType = 6;
                    } else if ("like".equals(type)) {
                        msgType = 8;
                    } else if ("at".equals(type)) {
                        msgType = 13;
                    } else if ("comment".equals(type)) {
                        msgType = 7;
                    }
                    if (msgType != -1) {
                        try {
                            tmp.putExtra(openMessageTypeExtra, msgType);
                        } catch (Exception e) {
                            Debug.logDebugException(logTag, e);
                        }
                    }
                    if (AppUtils.isOtherAppInFront(this)) {
                        tmp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        tmp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        tmp.setClassName(getApplicationContext(), StartupActivity.class.getName());
                        tmp.putExtra("class", MainActivity.class.getName());

                    }
                    startActivity(tmp);
                    this.finish();
                } else if ("openapp".equals(host)) {
                    // openapp?packagename=产品的包名
                    String packageName = data.getQueryParameter("packagename");
                    // With no packagename, or one equal to this app's package, this package is
                    // relaunched; any other package name only finishes.
                    if (TextUtils.isEmpty(packageName)
                            || (!TextUtils.isEmpty(packageName) && packageName.equals(getPackageName()))) {
                        AppUtils.startAppByPackage(getApplicationContext(), getPackageName());
                    }
                    finish();
                } else if ("webview".equals(host)) {
                    // The "url" parameter has "st" stripped, then is URL-decoded as UTF-8. A
                    // decode failure, such as a malformed % sequence, is only printed and nothing
                    // opens; the activity finishes either way.
                    String sourceUrl = data.getQueryParameter("url");
                    sourceUrl = UrlUtils.removeQueryParams(sourceUrl, new String[]{"st"});
                    try {
                        String loadUrl = URLDecoder.decode(sourceUrl, "UTF-8");
                        Intent intent2 = WebLauncher.createIntent(this, new LaunchWebParams.Builder(loadUrl, "").build());
                        launchWithStartupCheck(intent2, WebOnlineActivity.class.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                } else if ("redirect".equals(host)) {
                    String uriStr = data.getQueryParameter("target");
                    String alternativeStr = data.getQueryParameter("target_alternative");
                    handleRedirect(uriStr, alternativeStr);
                    finish();
                } else { //  错误的host
                    // Finishing for an unknown host happens inside mHandler's 257 case, not here.
                    mHandler.sendEmptyMessage(257);
                }
            }
        }
    }

    /**
     * @param mediaId       Id
     * @param statisticsPushSt 推送的统计的内容
     */
    public void openMediaDetail(final long mediaId, final String statisticsPushSt) {
        // Builds a one-item media list for the given id, attaching the push value only when it is
        // non-empty, with play-from 5. If the launcher returns null, nothing starts, but the
        // activity still finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<MediaData> mDataList = new ArrayList<>();
                MediaData mediaData = new MediaData(mediaId, null);
                if (!TextUtils.isEmpty(statisticsPushSt)) {
                    mediaData.setStatisticsPushSt(statisticsPushSt);
                }
                mDataList.add(mediaData);
                Intent intent = MediaDetailLauncher.createIntent(new LaunchParams.LaunchParamsBuilder(mediaId, mDataList)
                        .setPlayFrom(5)
                        .build(), MeipaiSchemeActivity.this);
                if (intent != null) {
                    launchWithStartupCheck(intent, MediaDetailActivity.class.getName());
                }
                MeipaiSchemeActivity.this.finish();
            }
        });
    }
}
