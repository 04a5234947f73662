package com.renvozo.meipaimv;

import static com.renvozo.meipaimv.AppTestServer.texts;
import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailActivity;
import com.renvozo.meipaimv.community.messages.MessageCategory;
import com.renvozo.meipaimv.community.messages.MessageDetailsActivity;
import com.renvozo.meipaimv.community.usercenter.UserCenterActivity;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.meipaimv.push.PushInfoStore;
import com.renvozo.meipaimv.push.PushNotifier;
import com.renvozo.meipaimv.push.YouYanPushReceiver;
import com.renvozo.meipaimv.web.WebOnlineActivity;
import com.renvozo.support.widget.RecyclerListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The messages and the profile editing, each reached from the app's start as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
public class MessagesAndProfileEditFromStartTest {

    private AppTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        AccessTokenKeeper.logout();
        // Singletons made with an earlier test's application.
        for (Class<?> type : new Class<?>[]{LocalDataManager.class, PushNotifier.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity mainFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), StartupActivity.class);
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        idle();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
    }

    /** Taps a view past the app's click guard and gives the intent of the screen it started, if any. */
    private static Intent tap(View view) {
        while (ToastUtils.isFastClick(0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        view.performClick();
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static Intent expect(Intent intent, Class<?> screen) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Follows a link the app opens (a deep link, a push's tap) through its screens to the messages. */
    private static MessageDetailsActivity messagesOfLink(Uri link) {
        Intent view = new Intent(Intent.ACTION_VIEW, link).setClass(app(), MeipaiSchemeActivity.class);
        Robolectric.buildActivity(MeipaiSchemeActivity.class, view).setup();
        idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (StartupActivity.class.getName().equals(next.getComponent().getClassName())) {
            Robolectric.buildActivity(StartupActivity.class, next).setup();
            idle();
            next = shadowOf(app()).getNextStartedActivity();
        }
        Robolectric.buildActivity(MainActivity.class, expect(next, MainActivity.class)).setup();
        idle();
        Intent centre = expect(shadowOf(app()).getNextStartedActivity(), UserCenterActivity.class);
        Robolectric.buildActivity(UserCenterActivity.class, centre).setup();
        idle();
        Intent messages = expect(shadowOf(app()).getNextStartedActivity(), MessageDetailsActivity.class);
        return Robolectric.buildActivity(MessageDetailsActivity.class, messages).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void messagesFromTheUserCentreAPushAndALinkListPageAndOpenTheirTargets() throws Exception {
        long me = server.login("13800004001", "mpe_ann");
        long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=mpe_bob")).getLong("id");
        long media = new JSONObject(server.post("/stand-in/app/media", "uid=" + me + "&caption=mpe_lake")).getLong("id");
        long firstComment = 0;
        for (int i = 0; i < 21; i++) {
            long comment = new JSONObject(server.post("/stand-in/app/comment", "uid=" + bob + "&id=" + media
                    + "&comment=mpe_c" + i)).getLong("id");
            firstComment = i == 0 ? comment : firstComment;
        }
        server.post("/stand-in/app/like", "uid=" + bob + "&id=" + media);
        server.post("/stand-in/app/message", "uid=" + me + "&category=at&type=assistant_notice&from_uid=" + bob
                + "&caption=mpe_web&thumbnail_pic=https://pic.example/n.jpg&url=" + Uri.encode("https://www.webapp.example/mpe"));
        server.post("/stand-in/app/message", "uid=" + me + "&category=at&type=assistant_notice&from_uid=" + bob
                + "&caption=mpe_app&url=" + Uri.encode("mtyy://user?id=" + bob));
        PushInfoStore.setUnreadCommentCount(app(), 21);

        // The user centre's comment entry: the first page, kept in the store, the count cleared.
        mainFromLauncher().findViewById(R.id.iv_main_user_avatar).performClick();
        Intent centre = expect(shadowOf(app()).getNextStartedActivity(), UserCenterActivity.class);
        UserCenterActivity userCentre = Robolectric.buildActivity(UserCenterActivity.class, centre).setup().get();
        waitFor(() -> userCentre.findViewById(R.id.tv_comment) != null);
        Intent opened = expect(tap(userCentre.findViewById(R.id.tv_comment)), MessageDetailsActivity.class);
        final MessageDetailsActivity comments = Robolectric.buildActivity(MessageDetailsActivity.class, opened).setup().get();
        final RecyclerView list = comments.findViewById(R.id.recyclerListView);
        waitFor(() -> texts(list, R.id.item_msg_title).contains("mpe_bob") && list.getAdapter().getItemCount() >= 20);
        assertEquals(20, LocalDataManager.getInstance().getMessages(MessageCategory.COMMENT).size());
        assertEquals(0, PushInfoStore.getRemindBean(app()).getComment());
        // Scrolled to the end, the next page.
        waitFor(() -> {
            list.scrollBy(0, 1000);
            return texts(list, R.id.item_msg_subtitle).contains("mpe_c0");
        });
        // The oldest row opens the media with its comment as the reply target; its avatar the homepage.
        int last = list.getAdapter().getItemCount() - 2;
        LaunchParams params = (LaunchParams) expect(tap(row(list, last)), MediaDetailActivity.class).getSerializableExtra("params");
        assertEquals(media, params.media.initMediaId);
        assertEquals(firstComment, params.comment.replyCommentBean.getId().longValue());
        expect(tap(row(list, last).findViewById(R.id.item_msg_fans_head_pic)), HomepageActivity.class);

        // A pushed like, its notification's tap: the like list; its cover opens the media.
        PushInfo push = new PushInfo();
        push.url = "mtyy://message?type=like";
        push.desc = "mpe_bob liked your video";
        push.extra = "{\"uid\":" + bob + ",\"message\":{\"time\":" + System.currentTimeMillis() / 1000 + ",\"like\":1}}";
        PushNotifier.getInstance().notifyPayload(YouYanPushReceiver.toPayload(push, false));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        Uri tapped = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent().getData();
        final MessageDetailsActivity likes = messagesOfLink(tapped);
        final RecyclerView likeList = likes.findViewById(R.id.recyclerListView);
        waitFor(() -> texts(likeList, R.id.item_msg_title).contains("mpe_bob"));
        assertEquals(0, PushInfoStore.getRemindBean(app()).getLike());
        View likeRow = row(likeList, ((RecyclerListView) likeList).getHeaderViewsCount());
        params = (LaunchParams) expect(tap(likeRow.findViewById(R.id.item_msg_right_image)), MediaDetailActivity.class)
                .getSerializableExtra("params");
        assertEquals(media, params.media.initMediaId);

        // The @ list from a deep link: a notice opens its web page, another its app link.
        final MessageDetailsActivity mentions = messagesOfLink(Uri.parse("mtyy://message?type=at"));
        final RecyclerView atList = mentions.findViewById(R.id.recyclerListView);
        waitFor(() -> texts(atList, R.id.item_msg_subtitle).equals(Arrays.asList("mpe_app", "mpe_web")));
        expect(tap(row(atList, 1)), WebOnlineActivity.class);
        Intent appLink = tap(row(atList, 0));
        assertEquals(Uri.parse("mtyy://user?id=" + bob), appLink.getData());
        assertEquals(app().getPackageName(), appLink.getPackage());
    }
}
