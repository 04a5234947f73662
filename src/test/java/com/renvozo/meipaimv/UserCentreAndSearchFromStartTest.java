/*
 * Drives the app from its launcher start through the main screen's avatar into the user centre,
 * then checks what the centre shows and where its taps lead, both logged out and logged in, and
 * runs a search from it. Each test seeds users, follows, media, banners and unread counts on the
 * local test server. It then rebuilds each screen with Robolectric from the intent the app really
 * queued. All the helpers read the one shadow application's queue of started intents, and each tap
 * drains it; started first waits out the click guard so that taps in a row are not dropped.
 */
package com.renvozo.meipaimv;

import static com.renvozo.meipaimv.AppTestServer.texts;
import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.friends.UserFollowOrFanActivity;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.messages.MessageDetailsActivity;
import com.renvozo.meipaimv.community.search.SearchUnifyActivity;
import com.renvozo.meipaimv.community.settings.SettingActivity;
import com.renvozo.meipaimv.community.usercenter.UserCenterActivity;
import com.renvozo.meipaimv.community.usercenter.UserCenterFragment2;
import com.renvozo.meipaimv.community.usercenter.UserCenterLoginFragment;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.push.PushInfoStore;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.widget.BannerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/** The user centre and the search, each reached from the main screen's avatar as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
public class UserCentreAndSearchFromStartTest {

    /**
     * Built fresh for each test in setUp and stopped in tearDown; login returns the new user's id,
     * and post returns the answer body as a string.
     */
    private AppTestServer server;
    /** Destroyed after the test: a live main screen would turn a later launcher start away. */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
    }

    @After
    public void tearDown() throws Exception {
        AppTestServer.closeStart(mainScreen);
        server.stop();
    }

    private static Application app() {
        // The application Robolectric built from MeiPaiApplication, read through the base class's
        // static accessor; its shadow holds the queue of started intents read below.
        return BaseApplication.getApplication();
    }

    /** The launcher to the main screen, then a tap on its avatar: the user centre it opens. */
    private UserCenterActivity userCentreFromStart() {
        // Kept in the field before anything else, so tearDown can close it even if an assertion
        // below fails.
        mainScreen = AppTestServer.startFromLauncher();
        MainActivity main = mainScreen.get();
        // Idles the main looper so the main screen's posted startup work runs before the avatar is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_main_user_avatar).performClick();
        // Robolectric only queues a started intent and does not launch it, so the target is
        // checked here and the screen is built by hand below with the same intent and extras.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), opened.getComponent().getClassName());
        // setup runs create, start and resume and makes the activity visible, so the centre's
        // fragments are attached when it is returned.
        return Robolectric.buildActivity(UserCenterActivity.class, opened).setup().get();
    }

    /** Taps a view (past the app's click guard) and gives the intent of the screen it started, if any. */
    private static Intent started(View view) {
        // Polls the click guard until it lets a tap through; each refusal moves the main looper's
        // clock on by one second, so a second tap in the same test is not swallowed.
        while (ToastUtils.isFastClick(0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        view.performClick();
        // Runs the click's posted work, such as a start made from a handler, before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started nothing; reading also removes the intent, so each call sees
        // only newer starts.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static String tap(View view) {
        Intent started = started(view);
        // Reduces the intent to the started class name, or null when no screen opened, so asserts
        // compare plain names.
        return started == null ? null : started.getComponent().getClassName();
    }

    private static String text(Fragment panel, int id) {
        // Reads a text view inside the fragment's own view; the fragment must already have its
        // view for this to work.
        return ((TextView) panel.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theAvatarOpensTheLoginPanelThenLoggedInTheUserBadgesBannersAndEntries() throws Exception {
        // Starts logged out, so the centre's right pane is expected to hold the login fragment.
        AccessTokenKeeper.logout();
        final UserCenterActivity loggedOut = userCentreFromStart();
        // The pane is filled asynchronously, so it is polled rather than checked once.
        waitFor(() -> loggedOut.getSupportFragmentManager().findFragmentById(R.id.fl_right) instanceof UserCenterLoginFragment);

        // Logs in only after the first centre was built; the second trip to the centre below is
        // the one that sees the new user.
        long me = server.login("13800002101", "hilda");
        // Creates a second user and reads its id from the JSON answer.
        long ivo = new JSONObject(server.post("/stand-in/app/user", "screen_name=ivo")).getLong("id");
        // The second user follows the logged-in one, which gives the fans count of 1 checked
        // below.
        server.post("/stand-in/app/follow", "uid=" + ivo + "&id=" + me);
        // One media item for the logged-in user gives the video count of 1.
        server.post("/stand-in/app/media", "uid=" + me + "&caption=first");
        server.post("/stand-in/app/banner", "pic=https://pic.example/uc.jpg&scheme=mtyy://media?id=1");
        // Zero unread mentions, two comments and five likes: the mention badge is expected hidden
        // and the other two shown.
        PushInfoStore.setUnreadAtCount(app(), 0);
        PushInfoStore.setUnreadCommentCount(app(), 2);
        PushInfoStore.setUnreadLikeCount(app(), 5);
        // Stored before the centre opens; the test then waits for the settings tip to become
        // visible.
        SettingConfig.setAppVersion(Integer.MAX_VALUE);

        // A fresh launcher start and avatar tap, so this centre is built in the logged-in state.
        final UserCenterActivity centre = userCentreFromStart();
        waitFor(() -> centre.getSupportFragmentManager().findFragmentById(R.id.fl_right) instanceof UserCenterFragment2);
        final Fragment panel = centre.getSupportFragmentManager().findFragmentById(R.id.fl_right);
        // The name arrives after the user request, so it is polled; the other texts are read only
        // once it is there.
        waitFor(() -> "hilda".equals(text(panel, R.id.menu_user_name_view)));
        // The expected id line is the meipai_id_2 format string filled with the user id in
        // decimal.
        assertEquals(centre.getString(R.string.meipai_id_2, String.valueOf(me)), text(panel, R.id.tv_meipai_id));
        assertEquals("1", text(panel, R.id.countOfVideos));
        assertEquals("1", text(panel, R.id.countOfFans));
        assertEquals(View.GONE, panel.getView().findViewById(R.id.bv_mention_tip_num).getVisibility());
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.bv_comment_tip_num).getVisibility());
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.bv_like_tip_num).getVisibility());
        waitFor(() -> panel.getView().findViewById(R.id.ivw_settings_tip).getVisibility() == View.VISIBLE);
        final BannerView banners = centre.findViewById(R.id.banner_channel);
        // Waits until the banner view holds the banner posted above.
        waitFor(banners::hasData);

        // Each tap passes the click guard inside started, so these four taps in a row each start
        // their own screen.
        assertEquals(HomepageActivity.class.getName(), tap(panel.getView().findViewById(R.id.homepage_tab_video)));
        assertEquals(UserFollowOrFanActivity.class.getName(), tap(panel.getView().findViewById(R.id.homepage_tab_fans)));
        assertEquals(MessageDetailsActivity.class.getName(), tap(panel.getView().findViewById(R.id.tv_like)));
        assertEquals(SettingActivity.class.getName(), tap(panel.getView().findViewById(R.id.viewgroup_settings)));
    }

    @Test
    public void searchFromTheUserCentreKeepsTheWordFollowsUnfollowsAndOpensAUser() throws Exception {
        // One user logs in and another is to be found by a prefix of its name.
        long me = server.login("13800002102", "jonas");
        server.post("/stand-in/app/user", "screen_name=kittiwake");

        UserCenterActivity centre = userCentreFromStart();
        // The search entry opens a separate screen, whose intent is built into an activity by hand
        // like the centre.
        Intent search = started(centre.findViewById(R.id.tv_search));
        assertEquals(SearchUnifyActivity.class.getName(), search.getComponent().getClassName());
        final SearchUnifyActivity activity = Robolectric.buildActivity(SearchUnifyActivity.class, search).setup().get();
        EditText box = activity.findViewById(R.id.edt_search_unity);
        box.setText("kittiw");
        // Fires the keyboard's search action, the same path a user's search key takes.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until exactly one result row is shown, naming the seeded user.
        waitFor(() -> texts(activity.getWindow().getDecorView(), R.id.item_friend_name).equals(Arrays.asList("kittiwake")));

        // Follow from the row: the server's list of whom jonas follows holds kittiwake.
        started(activity.findViewById(R.id.item_friend_to_follow));
        // Polls the server's list of whom the logged-in uid follows until the follow has reached
        // it.
        waitFor(() -> server.post("/friendship/friend.json", "uid=" + me).contains("kittiwake"));
        // Followed, the row's button gives way to the arrow; its listener unfollows through the confirm dialog.
        View button = activity.findViewById(R.id.item_friend_to_follow);
        assertEquals(View.GONE, button.getVisibility());
        // performClick runs the listener even on a GONE view, which is how the unfollow listener
        // is reached here.
        started(button);
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        // Confirms through the dialog's positive button; the server's list must then lose the
        // user.
        dialog.getDialog().findViewById(AppResources.ViewIds.btn_positive).performClick();
        waitFor(() -> !server.post("/friendship/friend.json", "uid=" + me).contains("kittiwake"));

        // A row opens the user's homepage.
        View row = (View) activity.findViewById(R.id.item_friend_name).getParent();
        // Walks up from the name view to the first ancestor whose tag, keyed by its own id, is
        // set, and takes that view as the row that owns the click.
        while (row.getTag(row.getId()) == null) {
            row = (View) row.getParent();
        }
        assertEquals(HomepageActivity.class.getName(), started(row).getComponent().getClassName());

        // The word is kept in the history, and the history's clear button empties it.
        box.setText("");
        // Emptying the box brings the history list back, holding exactly the one word searched.
        assertEquals(Arrays.asList("kittiw"), texts(activity.getWindow().getDecorView(), R.id.tv_search_history_record));
        // The clear listener sits on the label's parent, so the parent is tapped.
        started((View) activity.findViewById(R.id.tv_search_history_opt).getParent());
        waitFor(() -> texts(activity.getWindow().getDecorView(), R.id.tv_search_history_record).isEmpty());
    }
}
