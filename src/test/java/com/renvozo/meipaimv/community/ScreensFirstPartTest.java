/*
 * Drives several community screens under Robolectric against the test server: the fans list and a
 * follow from it, privacy settings, user-centre banners, the nickname editor and the city picker.
 * Each test seeds server data or logs in, then builds the activity. It waits on the views that
 * asynchronous loads fill, taps them, and checks either the server or the activity result. setUp
 * advances the main looper clock so that a tap is not dropped by a click guard left over from an
 * earlier test.
 */
package com.renvozo.meipaimv.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.analytics.TeemoTestSupport;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.HomeApi;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.BannerBean;
import com.renvozo.meipaimv.bean.HomeBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.editor.ChooseCityActivity;
import com.renvozo.meipaimv.community.editor.UserNickNameEditActivity;
import com.renvozo.meipaimv.community.friends.FriendsLaunchParams;
import com.renvozo.meipaimv.community.friends.UserFollowOrFanActivity;
import com.renvozo.meipaimv.community.friends.section.list.source.MyFriendsSource;
import com.renvozo.meipaimv.community.settings.privacy.PrivacySettingsActivity;
import com.renvozo.meipaimv.community.usercenter.banner.UserCenterBannerPresenter;
import com.renvozo.meipaimv.statistics.StatisticsTracker;
import com.renvozo.meipaimv.util.location.Place;
import com.renvozo.meipaimv.widget.BannerView;
import com.renvozo.meipaimv.widget.SwitchButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ScreensFirstPartTest {

    private AppTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        // Taps within the click guard of an earlier test are dropped; the clock is moved past it.
        while (ToastUtils.isFastClick(0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Reads the id field of a JSON answer from the server, such as the user it has just created.
     */
    private static long userId(String json) throws Exception {
        return new JSONObject(json).getLong("id");
    }

    @Test
    public void followersLoadedAndOneFollowedFromTheList() throws Exception {
        long me = server.login("13800000101", "ann");
        long bob = userId(server.post("/stand-in/app/user", "screen_name=bob"));
        // Seeds the follow on the server so that the logged-in user's fans list holds exactly one
        // entry.
        server.post("/stand-in/app/follow", "uid=" + bob + "&id=" + me);

        // Ann's fans list, opened as FriendsNavigator opens it.
        Intent intent = new Intent(BaseApplication.getApplication(), UserFollowOrFanActivity.class)
                .putExtra("params", new FriendsLaunchParams(me, null, FriendsLaunchParams.PAGE_TYPE_FANS));
        // The list loads asynchronously, so the follow button exists only once the first page has
        // been bound.
        final UserFollowOrFanActivity activity = Robolectric.buildActivity(UserFollowOrFanActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.tv_friends_fans_follow) != null);
        TextView name = activity.findViewById(R.id.tv_friends_fans_username);
        assertEquals("bob", name.getText().toString());
        final View followButton = activity.findViewById(R.id.tv_friends_fans_follow);
        assertEquals(View.VISIBLE, followButton.getVisibility());
        // A fan who is not followed back shows the follow button and hides the arrow; after the
        // tap the two swap.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_friends_fans_arrow).getVisibility());

        followButton.performClick();
        waitFor(() -> activity.findViewById(R.id.iv_friends_fans_arrow).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_friends_fans_follow).getVisibility());

        // The server now has ann among bob's followers.
        final List<UserBean> bobsFans = new CopyOnWriteArrayList<>();
        // Fetching the followed user's fans through MyFriendsSource confirms that the follow
        // reached the server and did not just change the row.
        new MyFriendsSource().fetchFriends(bob, 1, new ApiRequest<UserBean>() {
            @Override
            public void onListParsed(int statusCode, ArrayList<UserBean> list) {
                bobsFans.addAll(list);
            }
        });
        waitFor(() -> bobsFans.size() == 1);
        assertEquals(me, bobsFans.get(0).getId().longValue());
    }

    @Test
    public void privacyLoadedAndSaved() throws Exception {
        server.login("13800000102", "ann");
        // Seeds the starting privacy through the update endpoint, using the current token.
        server.post("/user/update_privacy.json", "direct_messages_limit=follow&forbid_stranger_comment=1"
                + "&access_token=" + AccessTokenKeeper.getOauthBean().getAccess_token());

        PrivacySettingsActivity activity = Robolectric.setupActivity(PrivacySettingsActivity.class);
        final View followChecked = activity.findViewById(R.id.iv_my_follow_people_checked);
        final SwitchButton strangerSwitch = activity.findViewById(R.id.switch_button_stranger_commont);
        // Both views change only after the screen has loaded the settings, so the test waits for
        // the seeded values to appear.
        waitFor(() -> followChecked.getVisibility() == View.VISIBLE && strangerSwitch.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_all_people_checked).getVisibility());

        activity.findViewById(R.id.tv_all_people).performClick();
        waitFor(() -> activity.findViewById(R.id.iv_all_people_checked).getVisibility() == View.VISIBLE);
        strangerSwitch.setChecked(false);
        // Polls the server until both changes are saved; the settings are read from a response
        // object when the answer wraps them, and from the top level otherwise.
        waitFor(() -> {
            JSONObject privacy = new JSONObject(server.post("/user/get_privacy.json",
                    "access_token=" + AccessTokenKeeper.getOauthBean().getAccess_token()));
            privacy = privacy.has("response") ? privacy.getJSONObject("response") : privacy;
            return "all".equals(privacy.optString("direct_messages_limit"))
                    && "0".equals(privacy.optString("forbid_stranger_comment"));
        });
    }

    @Test
    public void bannersFromTheHomeShownAndOpened() throws Exception {
        // The presenter counts banner taps through the app's analytics, started as the app does.
        TeemoTestSupport.start(BaseApplication.getApplication(), Collections.singletonMap("teemo_app_key", "0123456789abcdef"));
        // Initialised after the analytics start, as the app does, so that banner taps are recorded
        // as rows.
        StatisticsTracker.initAnalytics(BaseApplication.getApplication());
        server.post("/stand-in/app/banner", "pic=https://pic.example/a.jpg&scheme=mtmv://media?id=1");
        server.post("/stand-in/app/banner", "pic=https://pic.example/b.jpg&scheme=mtmv://user?id=2");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // A plain fragment added with commitNow is attached at once, so the presenter gets a host
        // that is already in the activity.
        Fragment host = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        final BannerView bannerView = new BannerView(activity);
        // A fixed width of 720 gives the banner and its pager a measurable size.
        activity.setContentView(bannerView, new FrameLayout.LayoutParams(720, FrameLayout.LayoutParams.WRAP_CONTENT));
        final UserCenterBannerPresenter presenter = new UserCenterBannerPresenter(host, bannerView);

        // As the user centre loads them.
        new HomeApi(AccessTokenKeeper.getOauthBean()).getHome(new ApiRequest<HomeBean>() {
            @Override
            public void onSuccess(int statusCode, HomeBean homeBean) {
                List<BannerBean> banners = homeBean.getBanners();
                if (banners != null && !banners.isEmpty()) {
                    // Banners reach the presenter only when the home answer has a non-empty list,
                    // which here holds the two banners posted.
                    presenter.setBanners(banners);
                }
            }
        });
        waitFor(bannerView::hasData);
        // The pager is the first child of BannerView, and its adapter count matches the two
        // banners posted.
        ViewPager pager = (ViewPager) bannerView.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, bannerView.getVisibility());

        // Runs pending main-looper work so the pager's pages exist before the first one is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            pager.getChildAt(0).performClick();
            // The tapped banner's scheme becomes the data string of the started intent.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals("mtmv://media?id=1", opened.getDataString());
            // drain flushes queued analytics rows before they are searched; reset in finally
            // clears the analytics state even when an assertion fails.
            TeemoTestSupport.drain();
            assertTrue(TeemoTestSupport.rows().toString().contains("BannerClick|"));
        } finally {
            TeemoTestSupport.reset();
        }
    }

    @Test
    public void nicknameEditedAndReturned() throws Exception {
        Intent intent = new Intent(BaseApplication.getApplication(), UserNickNameEditActivity.class)
                .putExtra("EXTRA_EDIT_NICKNAME", "ann");
        ActivityController<UserNickNameEditActivity> controller = Robolectric.buildActivity(UserNickNameEditActivity.class, intent).setup();
        UserNickNameEditActivity activity = controller.get();
        EditText edit = activity.findViewById(R.id.edt_nickname);
        assertEquals("ann", edit.getText().toString());

        // A blank name is refused, so the screen stays open.
        edit.setText("   ");
        activity.findViewById(R.id.tvw_rightmenu).performClick();
        assertTrue(!activity.isFinishing());

        // Surrounding spaces are trimmed before the name is returned, so the padded value comes
        // back without them.
        edit.setText(" anna ");
        activity.findViewById(R.id.tvw_rightmenu).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("anna", shadow.getResultIntent().getStringExtra("EXTRA_EDIT_NICKNAME"));
    }

    @Test
    public void cityChosenThroughCountryAndProvince() throws Exception {
        // Each tap moves the picker one level down, and the city tap finishes the activity with
        // the chosen place.
        ChooseCityActivity activity = Robolectric.setupActivity(ChooseCityActivity.class);
        clickRow(activity, "China");
        clickRow(activity, "Guangdong");
        clickRow(activity, "Shenzhen");

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Place place = (Place) shadow.getResultIntent().getSerializableExtra(ChooseCityActivity.placeKey);
        // The place text joins the names of the three levels with spaces, and the city id is
        // checked as well.
        assertEquals("China Guangdong Shenzhen", place.getText());
        assertEquals(4403, place.city.id);
    }

    /** Taps the row of the shown list whose title is the given name. */
    private static void clickRow(FragmentActivity activity, String name) {
        // Idles first so that the fragment for the level opened by the last tap is shown.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        // Several level fragments may exist; the list is taken from the resumed one that has a
        // view, which is the last such fragment in the manager's order.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed() && fragment.getView() != null) {
                list = fragment.getView().findViewById(R.id.city_select_lv);
            }
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(nameOf(list.getAdapter().getItem(i)))) {
                // The item is clicked by position and id with no view, which is enough to reach
                // the list's item listener.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Reached only when no row's name matches.
        throw new AssertionError(name + " not listed");
    }

    /**
     * Rows are countries, provinces or cities; any other item is cast to City and throws
     * ClassCastException.
     */
    private static String nameOf(Object item) {
        if (item instanceof Place.Country) {
            return ((Place.Country) item).name;
        } else if (item instanceof Place.Province) {
            return ((Place.Province) item).name;
        }
        return ((Place.City) item).name;
    }
}
