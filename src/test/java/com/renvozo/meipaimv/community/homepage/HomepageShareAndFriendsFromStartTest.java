package com.renvozo.meipaimv.community.homepage;

import static com.renvozo.meipaimv.AppTestServer.texts;
import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.MeiPaiApplication;
import com.renvozo.meipaimv.MeipaiSchemeActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.StartupActivity;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.editor.UserInfoEditActivity;
import com.renvozo.meipaimv.community.friends.FriendsLaunchParams;
import com.renvozo.meipaimv.community.friends.UserFollowOrFanActivity;
import com.renvozo.meipaimv.community.share.ShareDialog;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.res.AppResources;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** The homepage, its share panel and the friends list, each reached as a user reaches them from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
public class HomepageShareAndFriendsFromStartTest {

    private AppTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        AccessTokenKeeper.logout();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static Application app() {
        return BaseApplication.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A deep link of the app's scheme, through the launch screen it hands on to: the homepage it opens. */
    private static HomepageActivity homepageFromLink(long uid) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("mtyy://user?id=" + uid)).setClass(app(), MeipaiSchemeActivity.class);
        Robolectric.buildActivity(MeipaiSchemeActivity.class, view).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null && !next.hasExtra("class")) {
            // the main screen, put under the linked one
        }
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(StartupActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(HomepageActivity.class, opened).setup().visible().get();
    }

    /** Taps a view past the app's click guard; gives the intent of the screen it started, if any. */
    private static Intent tap(View view) {
        while (ToastUtils.isFastClick(0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aLinkedHomepageShowsTheHeaderPagesTheGridFollowsUnfollowsSharesCopiesAndOpensTheLists() throws Exception {
        long me = server.login("13800003601", "hsf_ann");
        long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=hsf_bob&gender=f&country=1&province=44&city=4403"))
                .getLong("id");
        long carl = new JSONObject(server.post("/stand-in/app/user", "screen_name=hsf_carl")).getLong("id");
        server.post("/stand-in/app/follow", "uid=" + carl + "&id=" + bob);
        server.post("/stand-in/app/follow", "uid=" + bob + "&id=" + carl);
        for (int i = 0; i < 14; i++) {
            server.post("/stand-in/app/media", "uid=" + bob + "&caption=hsf_m" + i + "&video=https://video.example/hsf" + i + ".mp4");
        }

        final HomepageActivity page = homepageFromLink(bob);
        final View root = page.getWindow().getDecorView();
        waitFor(() -> {
            idle();
            return "hsf_bob".equals(text(page, R.id.tv_user_nickname)) && texts(root, R.id.tv_description).size() > 0;
        });
        assertEquals("1", text(page, R.id.tv_fans_count));
        assertEquals("1", text(page, R.id.tv_friends_count));
        assertEquals("14", text(page, R.id.tv_tab_count));
        waitFor(() -> "Shenzhen".equals(text(page, R.id.tv_home_page_profile_label_location)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_home_page_profile_label_age).getVisibility());

        // A long press on the id copies it.
        page.findViewById(R.id.tv_meipai_id).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(bob), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Follow, then unfollow after the confirmation.
        tap(page.findViewById(R.id.tv_friendship));
        waitFor(() -> server.post("/friendship/friend.json", "uid=" + me).contains("hsf_bob"));
        tap(page.findViewById(R.id.tv_friendship));
        AlertDialogFragment confirm = findDialog(page);
        confirm.getDialog().findViewById(AppResources.ViewIds.btn_positive).performClick();
        waitFor(() -> !server.post("/friendship/friend.json", "uid=" + me).contains("hsf_bob"));

        // More: the share panel with the profile.
        tap(page.findViewById(R.id.iv_edit_or_more));
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("YouYanShareDialog"));
        ((ShareDialog) page.getSupportFragmentManager().findFragmentByTag("YouYanShareDialog")).dismissAllowingStateLoss();

        // The fans and follows tabs open the friends list on their page.
        Intent fans = tap(page.findViewById(R.id.tab_fans));
        assertEquals(UserFollowOrFanActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(0, ((FriendsLaunchParams) fans.getSerializableExtra("params")).initPageType);
        Intent follows = tap(page.findViewById(R.id.tab_friends));
        assertEquals(1, ((FriendsLaunchParams) follows.getSerializableExtra("params")).initPageType);

        // The grid pages: twelve, then the rest at its end.
        RecyclerView grid = page.findViewById(R.id.recycler_listview);
        assertEquals(12, texts(root, R.id.tv_description).size());
        waitFor(() -> {
            grid.scrollBy(0, 2000);
            idle();
            return texts(root, R.id.tv_description).contains("hsf_m0");
        });

        // One's own homepage: the top-right button edits the profile.
        HomepageActivity own = homepageFromLink(me);
        waitFor(() -> {
            idle();
            return "hsf_ann".equals(text(own, R.id.tv_user_nickname));
        });
        Intent edit = tap(own.findViewById(R.id.iv_edit_or_more));
        assertEquals(UserInfoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(me, edit.getLongExtra("userId", 0));
    }

    private static AlertDialogFragment findDialog(FragmentActivity activity) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            android.support.v4.app.Fragment found = find(fragment);
            if (found != null) {
                return (AlertDialogFragment) found;
            }
        }
        throw new AssertionError("no confirmation");
    }

    private static android.support.v4.app.Fragment find(android.support.v4.app.Fragment fragment) {
        if (fragment instanceof AlertDialogFragment) {
            return fragment;
        }
        if (fragment.isAdded()) {
            for (android.support.v4.app.Fragment child : fragment.getChildFragmentManager().getFragments()) {
                android.support.v4.app.Fragment found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
