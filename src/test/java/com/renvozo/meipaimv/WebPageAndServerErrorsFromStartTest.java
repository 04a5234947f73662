/*
 * Starts the app as a launcher would and walks to the user centre. From there it reaches the
 * in-app web page through a banner deep link, and exercises the handling of server errors injected
 * on chosen request paths. show builds each screen from the intent the app queued and keeps its
 * controller, so tearDown can destroy every screen and release static state that would otherwise
 * reach later tests. The web test feeds bridge commands straight to the web view's client and
 * reads the app's answers from the last evaluated script. The error test injects one error per
 * centre visit, spacing visits past the error throttle, and checks the dialog, page, token change
 * or logout each error causes.
 */
package com.renvozo.meipaimv;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.error.ErrorHandlerManager;
import com.renvozo.meipaimv.community.usercenter.UserCenterLoginFragment;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.web.WebOnlineFragment;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.feedline.tag.ActivityStackManager;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.usercenter.UserCenterActivity;
import com.renvozo.meipaimv.web.WebOnlineActivity;
import com.renvozo.meipaimv.widget.BannerView;
import com.renvozo.meipaimv.widget.ScrollerWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The web page and the server errors, each reached from the main screen as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
public class WebPageAndServerErrorsFromStartTest {

    /**
     * The picture address also identifies the banner: tearDown removes the banner by this value.
     */
    private static final String BANNER_PIC = "https://pic.example/wse.jpg";

    private AppTestServer server;
    /**
     * Every screen made by show, in creation order; tearDown pauses, stops and destroys them in
     * that order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set by startApp; openUserCentre taps its avatar, so startApp must run first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        // Each test starts logged out and logs in through the server.
        AccessTokenKeeper.logout();
        // The error handlers (and their dialog flags) are a singleton an earlier test may have made.
        Field instance = ErrorHandlerManager.class.getDeclaredField("instance");
        // setAccessible lets the private static field be written.
        instance.setAccessible(true);
        // A null target is how a static field is set; the next use of the manager then has to
        // build a new one.
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // A screen left alive would count as running for later tests (the launch screen skips the main one).
        for (ActivityController<?> screen : screens) {
            // Pause, stop, destroy is the order Android's lifecycle takes a resumed activity down.
            screen.pause().stop().destroy();
        }
        // The launch screen's home key receiver is kept in a static: let it go with this application.
        ActivityStackManager.release(BaseApplication.getApplication(), true);
        // Drops the login this test made, so the next test starts logged out.
        AccessTokenKeeper.logout();
        // The stand-in's banners are shared with later tests.
        server.post("/stand-in/app/banner_remove", "pic=" + BANNER_PIC);
        // Stopped last, after the banner removal, which still needs the server.
        server.stop();
    }

    private static Application app() {
        return BaseApplication.getApplication();
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before it is recorded.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The launcher intent to the main screen. */
    private void startApp() {
        // Granted before the launch screen is created, so the permission checks made while it
        // starts find both granted.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // A MAIN intent in the LAUNCHER category with an explicit class, as a launcher sends it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), StartupActivity.class);
        show(StartupActivity.class, launcher);
        // Lets the launch screen's posted work start its next screen, which is read from the queue
        // and shown as the main screen.
        shadowOf(Looper.getMainLooper()).idle();
        main = show(MainActivity.class, shadowOf(app()).getNextStartedActivity());
        // Idles again so the main screen's own startup work has run before the avatar is tapped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the main screen's avatar (past the app's click guard): the user centre it opens. */
    private UserCenterActivity openUserCentre() {
        // Polls the click guard until it lets a tap through, moving the looper's clock on by one
        // second per refusal.
        while (ToastUtils.isFastClick(0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        main.findViewById(R.id.iv_main_user_avatar).performClick();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        // Fails here if the avatar started anything other than the user centre.
        assertEquals(UserCenterActivity.class.getName(), opened.getComponent().getClassName());
        return show(UserCenterActivity.class, opened);
    }

    /** The stand-in answers the next request of each path with this error; then the user centre opens. */
    private UserCenterActivity userCentreAfterError(String error, String... paths) throws Exception {
        // The errors' global throttle lets one through each 300 ms.
        Thread.sleep(350);
        for (String path : paths) {
            // Each path gets its own injected error; the error text is sent as further form
            // fields, such as error_code and error.
            server.post("/stand-in/app/error", "path=" + path + "&" + error);
        }
        // The requests the centre makes while it opens are the ones that meet the injected errors.
        return openUserCentre();
    }

    private static AlertDialogFragment dialog(UserCenterActivity centre, String tag) throws Exception {
        // Dialogs follow asynchronous answers, so the tag is polled; once the wait passes, the
        // lookup below is not null.
        waitFor(() -> centre.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialogFragment) centre.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The screens started within this time, in order. */
    private static List<Intent> startedWithin(long millis) throws Exception {
        List<Intent> started = new ArrayList<>();
        // Polls every 50 ms until the deadline; 1500 ms gives about thirty rounds, each draining
        // every queued start.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Stops at an empty queue; nextStarted idles first, so starts posted by earlier work
            // are already queued.
            for (Intent next; (next = nextStarted()) != null; ) {
                started.add(next);
            }
        }
        return started;
    }

    private static Intent nextStarted() {
        // Idles first, so a start posted to the main looper is in the queue when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The page sends a bridge command (or follows a link) as its script would: through the view's client. */
    private static void send(WebView shown, String url) {
        // Calls the client as the page's own navigation would, so the app's handling of mtcommand
        // and plain links runs without a real script.
        shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String answered(WebView shown) {
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing script into the text null, so a poll keeps waiting
        // instead of failing.
        return String.valueOf(shadowOf(shown).getLastEvaluatedJavascript());
    }

    @Test
    public void aBannerDeepLinkOpensTheWebPageWhoseBridgeCommandsAreAnswered() throws Exception {
        server.login("13800005001", "wse_ada");
        // This host is the one the top bar and the extra headers are checked against below.
        String page = "https://m.video.example/wse/event";
        // The page address is encoded inside the webview link, and the whole link again as one
        // form value.
        server.post("/stand-in/app/banner", "pic=" + BANNER_PIC + "&scheme="
                + Uri.encode("mtyy://webview?url=" + Uri.encode(page)));
        // The proxy path answers with this JSON, which getproxy and postproxy must bring back to
        // the page.
        server.post("/stand-in/app/web?path=/wse/proxy.json", "{\"wse_answer\":\"got\"}");

        // The user centre's banner: a deep link of the app's scheme, through the launch screen, to the page.
        startApp();
        final UserCenterActivity centre = openUserCentre();
        final BannerView banners = centre.findViewById(R.id.banner_channel);
        waitFor(banners::hasData);
        // The banner view's first child is taken as its pager.
        ViewPager pager = (ViewPager) banners.getChildAt(0);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = null;
        // Banners left by other tests may share the pager, so children are tapped until a start
        // carries this test's marker in its data.
        for (int i = 0; i < pager.getChildCount() && link == null; i++) {
            pager.getChildAt(i).performClick();
            Intent started = nextStarted();
            if (started != null && String.valueOf(started.getData()).contains("wse")) {
                link = started;
            }
        }
        // The started link is sent to the scheme activity explicitly, as the system would resolve
        // the app's scheme.
        link.setClass(app(), MeipaiSchemeActivity.class);
        show(MeipaiSchemeActivity.class, link);
        Intent startup = nextStarted();
        // The scheme screen does not open the page itself: it starts the launch screen with the
        // page class in the class extra, and the launch screen then opens the page.
        assertEquals(WebOnlineActivity.class.getName(), startup.getStringExtra("class"));
        show(StartupActivity.class, startup);
        Intent opened = nextStarted();
        assertEquals(WebOnlineActivity.class.getName(), opened.getComponent().getClassName());
        WebOnlineActivity web = show(WebOnlineActivity.class, opened);

        // The page with the app's headers for its own host, and the host in the top bar.
        WebView shown = (WebView) ((ScrollerWebView) web.findViewById(R.id.webview)).getWebView().getView();
        // The shadow keeps the last loadUrl together with its extra headers.
        assertEquals(page, shadowOf(shown).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(shown).getLastAdditionalHttpHeaders();
        // The page gets the account's token under Access-Token, and an mp-common header as well.
        assertEquals(AccessTokenKeeper.getOauthBean().getAccess_token(), headers.get("Access-Token"));
        assertTrue(headers.containsKey("mp-common"));
        // The top bar shows the page's host through the webpage_from string.
        assertEquals(web.getString(R.string.webpage_from, "m.video.example"),
                ((TextView) web.findViewById(R.id.tv_desc_webview)).getText().toString());

        // getproxy and postproxy go to the web host; their answers come back to the page.
        send(shown, "mtcommand://getproxy?url=/wse/proxy.json&data=" + Uri.encode("{\"q\":\"1\"}"));
        // The getproxy answer must carry the JSON and come back through MPJs.postMessage.
        waitFor(() -> answered(shown).contains("\"wse_answer\":\"got\"") && answered(shown).startsWith("MPJs.postMessage"));
        // Evaluating an empty script replaces the last evaluated one, so the next wait cannot pass
        // on the previous answer.
        shown.evaluateJavascript("", null);
        send(shown, "mtcommand://postproxy?url=/wse/proxy.json&data=" + Uri.encode("{\"q\":\"2\"}"));
        waitFor(() -> answered(shown).contains("\"wse_answer\":\"got\""));

        // A link to a page of a trusted host, whose local storage keeps a value and gives it back.
        send(shown, "https://h5.renvozo.com/wse/store");
        // The link is loaded in the same view rather than handed to another screen.
        assertEquals("https://h5.renvozo.com/wse/store", shadowOf(shown).getLastLoadedUrl());
        // Cleared again, so the wait below sees only the localstorageset answer.
        shown.evaluateJavascript("", null);
        send(shown, "mtcommand://localstorageset?key=wse_key&value=wse_value");
        waitFor(() -> answered(shown).startsWith("MPJs.postMessage"));
        // The value is written after the answer, on another thread: the page asks until it is there.
        waitFor(() -> {
            // Each round sends the get again, waits 100 ms and reads the newest answer, until it
            // carries the stored value.
            send(shown, "mtcommand://localstorageget?key=wse_key");
            Thread.sleep(100);
            return answered(shown).contains("data:wse_value");
        });

        // openapp with an app that is not installed loads its url; goBack goes back a page, closeWebview closes it.
        send(shown, "mtcommand://openapp?package=com.example.wse.absent&url=" + Uri.encode("https://m.video.example/wse/get-app"));
        assertEquals("https://m.video.example/wse/get-app", shadowOf(shown).getLastLoadedUrl());
        // The shadow view keeps no history of its own: the pages shown so far, as a browser keeps them.
        for (String shownPage : new String[]{page, "https://h5.renvozo.com/wse/store", "https://m.video.example/wse/get-app"}) {
            // With these three entries, goBack is expected to land on the second one, the trusted
            // host's page.
            shadowOf(shown).pushEntryToHistory(shownPage);
        }
        // Back is refused within the app's click guard: a moment later, as a user taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After goBack the top bar shows the previous entry's host.
        send(shown, "mtcommand://goBack");
        assertEquals(web.getString(R.string.webpage_from, "h5.renvozo.com"),
                ((TextView) web.findViewById(R.id.tv_desc_webview)).getText().toString());
        send(shown, "mtcommand://closeWebview");
        // isFinishing shows that closeWebview called finish on the activity.
        assertTrue(web.isFinishing());
    }

    @Test
    public void eachServerErrorOnTheUserCentreShowsItsDialogOrPageThenTheTokenIsRefreshedOrLoggedOut() throws Exception {
        server.login("13800005002", "wse_bo");
        // Every error below is met by a centre opened from this one main screen.
        startApp();
        // Each step injects its error on the user request the centre makes as it opens.
        String showCurrent = "/user/show_current.json";

        // Account exception: its dialog with the server's text.
        UserCenterActivity centre = userCentreAfterError("error_code=11021&error=wse+account+locked", showCurrent);
        // Each error's dialog is found by its own fragment tag.
        AlertDialogFragment locked = dialog(centre, "account_banner_dialog_tag");
        // The dialog's message is the server's error text, with each + read as a space.
        assertEquals("wse account locked", ((TextView) locked.getDialog().findViewById(AppResources.ViewIds.message)).getText().toString());
        locked.dismiss();

        // Safety verification, answered by two requests at once: the throttles open one page, the account SDK's.
        userCentreAfterError("error_code=10120&error=wse+verify", showCurrent, "/home/show.json");
        // Both paths carry the same error, yet within 1.5 s only one screen may start.
        List<Intent> pages = startedWithin(1500);
        assertEquals(1, pages.size());
        assertEquals(AccountSdkWebViewActivity.class.getName(), pages.get(0).getComponent().getClassName());

        // Change password: the dialog's action opens the account SDK's page.
        centre = userCentreAfterError("error_code=11041&error=wse+password+leaked", showCurrent);
        // The positive button of the unbind_phone_tag dialog is its action.
        dialog(centre, "unbind_phone_tag").getDialog().findViewById(AppResources.ViewIds.btn_positive).performClick();
        assertEquals(AccountSdkWebViewActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A redirect in an answer opens its page.
        userCentreAfterError("redirect_url=" + Uri.encode("https://m.video.example/wse/notice"), showCurrent);
        // The page is started from an asynchronous answer, so the queue is peeked, without taking
        // the intent, until it holds something.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent redirect = nextStarted();
        assertEquals(WebOnlineActivity.class.getName(), redirect.getComponent().getClassName());
        // The page address travels in the serialized LaunchWebParams under
        // WebOnlineFragment.PARAMS.
        assertEquals("https://m.video.example/wse/notice", ((LaunchWebParams) redirect.getSerializableExtra(WebOnlineFragment.PARAMS)).url);

        // No storage: its dialog.
        dialog(userCentreAfterError("error_code=-2&error=wse+full", showCurrent), "account_no_storage_dialog_tag");

        // A locked token is refreshed through the account SDK; an expired one logs the app out.
        String token = AccessTokenKeeper.getOauthBean().getAccess_token();
        // The token read before this visit must change, and the user must stay logged in.
        userCentreAfterError("error_code=10110&error=wse+refresh", showCurrent);
        waitFor(() -> !token.equals(AccessTokenKeeper.getOauthBean().getAccess_token()));
        assertTrue(AccessTokenKeeper.isLoggedIn());
        // Kept so that its right pane can be watched switching to the login fragment after the
        // logout.
        final UserCenterActivity last = userCentreAfterError("error_code=10109&error=wse+expired", showCurrent);
        waitFor(() -> !AccessTokenKeeper.isLoggedIn());
        waitFor(() -> last.getSupportFragmentManager().findFragmentById(R.id.fl_right) instanceof UserCenterLoginFragment);
    }
}
