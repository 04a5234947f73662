/*
 * Drives the app under Robolectric, from its launcher, a push or a deep link, into the message
 * lists and the profile editor, and checks what they show and save against an AppTestServer that
 * each test fills with users, media, comments and messages. setUp clears static singletons and
 * caches left over from earlier tests' applications, so each test works only with its own
 * Application. tearDown destroys the main screens it built and releases the activity tracker. The
 * helpers chain screens by popping the next started intent from the shadow application, building
 * that activity and idling the main looper, so each step must run only after the previous screen
 * has started its successor. Asynchronous loads are awaited with waitFor and read back with texts.
 */
package com.renvozo.meipaimv;

import static com.renvozo.meipaimv.AppTestServer.texts;
import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.community.editor.ChooseCityActivity;
import com.renvozo.meipaimv.community.editor.CropImageActivity;
import com.renvozo.meipaimv.community.editor.InputSignatureActivity;
import com.renvozo.meipaimv.community.editor.UserInfoEditActivity;
import com.renvozo.meipaimv.community.editor.UserNickNameEditActivity;
import com.renvozo.meipaimv.community.feedline.tag.ActivityStackManager;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail.MediaDetailActivity;
import com.renvozo.meipaimv.community.messages.MessageCategory;
import com.renvozo.meipaimv.community.messages.MessageDetailsActivity;
import com.renvozo.meipaimv.community.usercenter.UserCenterActivity;
import com.renvozo.meipaimv.database.LocalDataManager;
import com.renvozo.meipaimv.dialog.AddAvatarFragmentDialog;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.push.PushInfoStore;
import com.renvozo.meipaimv.push.PushNotifier;
import com.renvozo.meipaimv.push.YouYanPushReceiver;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.util.StoragePathUtil;
import com.renvozo.meipaimv.util.location.Place;
import com.renvozo.meipaimv.web.WebOnlineActivity;
import com.renvozo.meipaimv.widget.CropImageView;
import com.renvozo.meipaimv.widget.SwitchButton;
import com.renvozo.mtuploader.TokenRequester;
import com.renvozo.mtuploader.UploadHost;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The messages and the profile editing, each reached from the app's start as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiPaiApplication.class)
public class MessagesAndProfileEditFromStartTest {

    /**
     * Built fresh in every setUp and stopped in tearDown, so the accounts and messages each test
     * posts are seen only by that test.
     */
    private AppTestServer server;
    /** The main screens opened; the app's activity tracker would find them in a later test. */
    private final List<ActivityController<MainActivity>> mainScreens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        // Each test starts logged out, so the session it gets from server.login is the only one
        // the screens can use.
        AccessTokenKeeper.logout();
        // Singletons made with an earlier test's application.
        for (Class<?> type : new Class<?>[]{LocalDataManager.class, PushNotifier.class}) {
            // Reflection nulls the static field named instance, so the next getInstance is built
            // against this test's application; if that field is renamed, getDeclaredField throws
            // NoSuchFieldException and every test fails in setUp.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The cache folder, and the file provider's folders, kept from an earlier test's application.
        Field cachePath = StoragePathUtil.class.getDeclaredField("cachePath");
        cachePath.setAccessible(true);
        // Nulling the cached path drops the folder computed for the earlier test's application.
        cachePath.set(null, null);
        // The support FileProvider caches its path strategy per authority in this static map;
        // clearing it makes the next content URI resolve against this application's folders.
        Field fileProviderPaths = FileProvider.class.getDeclaredField("sCache");
        fileProviderPaths.setAccessible(true);
        ((Map<?, ?>) fileProviderPaths.get(null)).clear();
        // Granted before any screen starts, in every test; the profile test grants camera and
        // storage on top of these.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        // setup() left each main screen resumed, so each one is taken back down through pause,
        // stop and destroy in that order.
        for (ActivityController<MainActivity> mainScreen : mainScreens) {
            mainScreen.pause().stop().destroy();
        }
        mainScreens.clear();
        // The launch screen's home key receiver is kept in a static: let it go with this application.
        ActivityStackManager.release(BaseApplication.getApplication(), true);
        AccessTokenKeeper.logout();
        server.stop();
    }

    /**
     * The application Robolectric built for this test, a MeiPaiApplication as the Config
     * annotation asks.
     */
    private static Application app() {
        return BaseApplication.getApplication();
    }

    /**
     * Runs every task already posted to the main looper without moving its clock, so UI work
     * queued by a click or a setup finishes before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app as the home screen would, then requires that the next screen started is
     * MainActivity, which is built and recorded for tearDown.
     */
    private MainActivity mainFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), StartupActivity.class);
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        idle();
        // getNextStartedActivity removes the oldest intent not yet read, so an intent some earlier
        // step left unread would be taken here and fail the class check in expect.
        return mainScreen(shadowOf(app()).getNextStartedActivity());
    }

    private MainActivity mainScreen(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; adding the
        // controller to mainScreens is what lets tearDown destroy it.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, expect(intent, MainActivity.class)).setup();
        mainScreens.add(mainScreen);
        return mainScreen.get();
    }

    /** Taps a view past the app's click guard and gives the intent of the screen it started, if any. */
    private static Intent tap(View view) {
        // While the click guard still reports a fast click, the main looper's clock is moved on
        // one second at a time, so that performClick is made only once the guard no longer reports
        // one.
        while (ToastUtils.isFastClick(0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        view.performClick();
        idle();
        // Returns null when the click started nothing; callers that need a screen pass the result
        // to expect, which fails on null.
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Only for explicit intents: an intent with no component would throw on getComponent instead
     * of failing the assertion.
     */
    private static Intent expect(Intent intent, Class<?> screen) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Follows a link the app opens (a deep link, a push's tap) through its screens to the messages. */
    private MessageDetailsActivity messagesOfLink(Uri link) {
        // The link reaches the scheme screen as a VIEW intent, the way the system would deliver a
        // tapped link.
        Intent view = new Intent(Intent.ACTION_VIEW, link).setClass(app(), MeipaiSchemeActivity.class);
        Robolectric.buildActivity(MeipaiSchemeActivity.class, view).setup();
        idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        // If the scheme screen sends the link through the startup screen first, that screen is run
        // too, so that next ends up as the main screen's intent either way.
        if (StartupActivity.class.getName().equals(next.getComponent().getClassName())) {
            Robolectric.buildActivity(StartupActivity.class, next).setup();
            idle();
            next = shadowOf(app()).getNextStartedActivity();
        }
        // The chain that must follow is main screen, then user centre, then message details; each
        // expect fails if a screen started anything else.
        mainScreen(next);
        idle();
        Intent centre = expect(shadowOf(app()).getNextStartedActivity(), UserCenterActivity.class);
        Robolectric.buildActivity(UserCenterActivity.class, centre).setup();
        idle();
        Intent messages = expect(shadowOf(app()).getNextStartedActivity(), MessageDetailsActivity.class);
        return Robolectric.buildActivity(MessageDetailsActivity.class, messages).setup().get();
    }

    /**
     * RecyclerView only has holders for rows it has laid out, so the list is scrolled and idled
     * first; otherwise findViewHolderForAdapterPosition returns null and itemView throws.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void messagesFromTheUserCentreAPushAndALinkListPageAndOpenTheirTargets() throws Exception {
        long me = server.login("13800004001", "mpe_ann");
        // A second user who sends every comment and message the first user receives.
        long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=mpe_bob")).getLong("id");
        long media = new JSONObject(server.post("/stand-in/app/media", "uid=" + me + "&caption=mpe_lake")).getLong("id");
        long firstComment = 0;
        // Twenty-one comments, one more than the 20 rows the first page holds (asserted below), so
        // a second page has to load, holding only the oldest, mpe_c0.
        for (int i = 0; i < 21; i++) {
            long comment = new JSONObject(server.post("/stand-in/app/comment", "uid=" + bob + "&id=" + media
                    + "&comment=mpe_c" + i)).getLong("id");
            // Only the id of the comment posted first is kept, the one the oldest row must reply
            // to.
            firstComment = i == 0 ? comment : firstComment;
        }
        // Bob's like as its message (a like itself would rank this media in other tests' recommend stream).
        server.post("/stand-in/app/message", "uid=" + me + "&type=like&from_uid=" + bob + "&media_id=" + media + "&caption=mpe_lake");
        // Two notices in the @ category, one with a web URL and one with an app link; Uri.encode
        // keeps the URL's own ':', '/', '?' and '=' from splitting the form body.
        server.post("/stand-in/app/message", "uid=" + me + "&category=at&type=assistant_notice&from_uid=" + bob
                + "&caption=mpe_web&thumbnail_pic=https://pic.example/n.jpg&url=" + Uri.encode("https://www.webapp.example/mpe"));
        server.post("/stand-in/app/message", "uid=" + me + "&category=at&type=assistant_notice&from_uid=" + bob
                + "&caption=mpe_app&url=" + Uri.encode("mtyy://user?id=" + bob));
        // The unread comment count is set to 21 here so the test can see that opening the list
        // resets it to 0.
        PushInfoStore.setUnreadCommentCount(app(), 21);

        // The user centre's comment entry: the first page, kept in the store, the count cleared.
        mainFromLauncher().findViewById(R.id.iv_main_user_avatar).performClick();
        // The avatar click on the main screen is expected to open the user centre.
        Intent centre = expect(shadowOf(app()).getNextStartedActivity(), UserCenterActivity.class);
        UserCenterActivity userCentre = Robolectric.buildActivity(UserCenterActivity.class, centre).setup().get();
        // The comment entry is looked up only once it is present in the user centre's view tree.
        waitFor(() -> userCentre.findViewById(R.id.tv_comment) != null);
        Intent opened = expect(tap(userCentre.findViewById(R.id.tv_comment)), MessageDetailsActivity.class);
        final MessageDetailsActivity comments = Robolectric.buildActivity(MessageDetailsActivity.class, opened).setup().get();
        final RecyclerView list = comments.findViewById(R.id.recyclerListView);
        // The count check uses at least 20 because the adapter's total also counts headers and
        // footers.
        waitFor(() -> texts(list, R.id.item_msg_title).contains("mpe_bob") && list.getAdapter().getItemCount() >= 20);
        // The store keeps exactly the first page, 20 messages, not the whole list.
        assertEquals(20, LocalDataManager.getInstance().getMessages(MessageCategory.COMMENT).size());
        assertEquals(0, PushInfoStore.getRemindBean(app()).getComment());
        // Scrolled to the end (laid out in its window again, not as texts lays it out), the next page.
        waitFor(() -> {
            // requestLayout and idle lay the list out in its window again; scrolling down 1000
            // pixels then brings the bottom into view, and this repeats until the basic count
            // reaches 21 = 20 + 1.
            list.requestLayout();
            idle();
            list.scrollBy(0, 1000);
            return ((HeaderFooterAdapter) list.getAdapter()).getBasicItemCount() == 21;
        });
        assertTrue(texts(list, R.id.item_msg_subtitle).contains("mpe_c0"));
        // The oldest row opens the media with its comment as the reply target; its avatar the homepage.
        int last = ((RecyclerListView) list).getHeaderViewsCount() + 20;
        LaunchParams params = (LaunchParams) expect(tap(row(list, last)), MediaDetailActivity.class).getSerializableExtra("params");
        assertEquals(media, params.media.initMediaId);
        assertEquals(firstComment, params.comment.replyCommentBean.getId().longValue());
        // The avatar inside that same row opens the sender's homepage instead of the media.
        expect(tap(row(list, last).findViewById(R.id.item_msg_fans_head_pic)), HomepageActivity.class);

        // A pushed like, its notification's tap: the like list; its cover opens the media.
        PushInfo push = new PushInfo();
        // The link a tap on the notification should open, here the like list.
        push.url = "mtyy://message?type=like";
        push.desc = "mpe_bob liked your video";
        // The extra carries the sender's uid and a message whose time is in seconds (milliseconds
        // / 1000) and whose like count is 1.
        push.extra = "{\"uid\":" + bob + ",\"message\":{\"time\":" + System.currentTimeMillis() / 1000 + ",\"like\":1}}";
        PushNotifier.getInstance().notifyPayload(YouYanPushReceiver.toPayload(push, false));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The newest notification is the last one in the list; the intent saved in its
        // PendingIntent holds the link that tapping it would open.
        Uri tapped = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent().getData();
        final MessageDetailsActivity likes = messagesOfLink(tapped);
        final RecyclerView likeList = likes.findViewById(R.id.recyclerListView);
        waitFor(() -> texts(likeList, R.id.item_msg_title).contains("mpe_bob"));
        // Opening the like list through the push resets the like reminder count to 0.
        assertEquals(0, PushInfoStore.getRemindBean(app()).getLike());
        // The first message row comes right after the header rows.
        View likeRow = row(likeList, ((RecyclerListView) likeList).getHeaderViewsCount());
        params = (LaunchParams) expect(tap(likeRow.findViewById(R.id.item_msg_right_image)), MediaDetailActivity.class)
                .getSerializableExtra("params");
        assertEquals(media, params.media.initMediaId);

        // The @ list from a deep link: a notice opens its web page, another its app link.
        final MessageDetailsActivity mentions = messagesOfLink(Uri.parse("mtyy://message?type=at"));
        final RecyclerView atList = mentions.findViewById(R.id.recyclerListView);
        // Exact equality checks both the order, newest first (mpe_app was posted after mpe_web),
        // and that only these two notices are in the @ list, not the like message.
        waitFor(() -> texts(atList, R.id.item_msg_subtitle).equals(Arrays.asList("mpe_app", "mpe_web")));
        // Row 1 is the older notice, mpe_web, whose URL opens the in-app web screen.
        expect(tap(row(atList, 1)), WebOnlineActivity.class);
        // Row 0 is mpe_app; its intent names no component, so it is checked by its data and
        // package rather than through expect.
        Intent appLink = tap(row(atList, 0));
        assertEquals(Uri.parse("mtyy://user?id=" + bob), appLink.getData());
        // The app link stays inside this app's package instead of going to any app that handles
        // the scheme.
        assertEquals(app().getPackageName(), appLink.getPackage());
    }

    @Test
    public void aFailedNextPageOfLikesOffersItsRetryAtTheBottom() throws Exception {
        long me = server.login("13800004002", "mpe_amy");
        long bob = new JSONObject(server.post("/stand-in/app/user", "screen_name=mpe_ben")).getLong("id");
        long media = new JSONObject(server.post("/stand-in/app/media", "uid=" + me + "&caption=mpe_hill")).getLong("id");
        // Twenty-one likes: a full first page of 20 and one left for a second page that never
        // arrives.
        for (int i = 0; i < 21; i++) {
            server.post("/stand-in/app/message", "uid=" + me + "&type=like&from_uid=" + bob + "&media_id=" + media);
        }
        mainFromLauncher();
        final MessageDetailsActivity likes = messagesOfLink(Uri.parse("mtyy://message?type=like"));
        final RecyclerView list = likes.findViewById(R.id.recyclerListView);
        // getBasicItemCount leaves out headers and footers, so 20 means exactly one full page of
        // messages.
        waitFor(() -> ((HeaderFooterAdapter) list.getAdapter()).getBasicItemCount() == 20);
        // The server keeps refusing the next page: the list's bottom offers to load it again.
        try {
            // Each pass makes the server refuse the message list path once more, lays the list
            // out, and stops as soon as the retry view is shown; otherwise it scrolls to the
            // bottom, which asks for the next page again.
            waitFor(() -> {
                server.post("/stand-in/app/error", "path=/message/android.json&error_code=10001&error=mpe_busy");
                list.requestLayout();
                idle();
                View retry = likes.findViewById(R.id.tv_click_to_refresh);
                if (retry != null && retry.isShown()) {
                    return true;
                }
                list.scrollBy(0, 1000);
                return false;
            });
        } finally {
            // A refusal still waiting is used up here, not by the next test's first list.
            server.post("/message/android.json", "");
        }
    }

    /** Taps a view and gives the intent of the screen it started for a result. */
    private static Intent startedForResult(android.app.Activity from, View view) {
        // The activity shadow's list of screens started for a result is read here because
        // receiveResult matches the intent it is given against that list to find its request code.
        tap(view);
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Runs the crop screen the avatar dialog opened, confirms it and hands its result back. */
    private static void cropAndReturn(UserInfoEditActivity edit, Intent crop) throws Exception {
        // Requires that the intent starts the crop screen, then waits for the picture to load into
        // the crop view before confirming.
        expect(crop, CropImageActivity.class);
        ActivityController<CropImageActivity> cropping = Robolectric.buildActivity(CropImageActivity.class, crop).setup();
        waitFor(() -> ((CropImageView) cropping.get().findViewById(R.id.cimgview)).getDrawable() != null);
        tap(cropping.get().findViewById(R.id.btn_confirm));
        // The crop screen must finish with RESULT_OK; its result intent is then sent to the editor
        // under the crop request's code.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(cropping.get()).getResultCode());
        shadowOf(edit).receiveResult(crop, android.app.Activity.RESULT_OK, shadowOf(cropping.get()).getResultIntent());
        idle();
    }

    /**
     * choice is the row of the avatar dialog: 0 opens the album and 1 the camera, as the test's
     * action checks show.
     */
    private static void pickAvatar(UserInfoEditActivity edit, int choice) {
        // Screens the earlier ones started for a result (on their own shared list).
        while (shadowOf(edit).getNextStartedActivityForResult() != null) {
            continue;
        }
        // The tap opens the avatar dialog, which is then found by its fragment tag.
        tap(edit.findViewById(R.id.tv_edit_avtar));
        AddAvatarFragmentDialog dialog = (AddAvatarFragmentDialog) edit.getSupportFragmentManager()
                .findFragmentByTag(AddAvatarFragmentDialog.TAG2);
        ListView choices = dialog.getDialog().findViewById(R.id.lv_dialog_alert);
        // performItemClick is given the adapter's own view for that row so the list's item
        // listener runs as it would for a real tap.
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
        idle();
    }

    /** A small real picture. */
    private static Bitmap picture() {
        // A plain 64 by 48 picture filled with one colour, enough for JPEG encoding and for the
        // crop screen to load.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        return bitmap;
    }

    @Test
    public void ownHomepageEditsTheProfileWithANewAvatarAndSavesItToTheServerTheStoreAndTheScreens() throws Exception {
        // A local upload host for the avatar; tokens are cleared before and after so this test
        // neither reuses nor leaves behind an upload token.
        UploadHost uploads = new UploadHost();
        TokenRequester.clearTokens(true);
        try {
            long me = server.login("13800004002", "mpe_cora");
            // External storage reports 100000 blocks with 50000 free and 50000 available, so a
            // free-space check on it finds room.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
            // Camera and storage permissions let the avatar dialog start the camera and the album.
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            // The user centre's profile row opens one's own homepage, whose edit button the editor.
            mainFromLauncher().findViewById(R.id.iv_main_user_avatar).performClick();
            Intent centre = expect(shadowOf(app()).getNextStartedActivity(), UserCenterActivity.class);
            final UserCenterActivity userCentre = Robolectric.buildActivity(UserCenterActivity.class, centre).setup().get();
            // The user centre is used only once it shows this user's name.
            waitFor(() -> texts(userCentre.getWindow().getDecorView(), R.id.menu_user_name_view).contains("mpe_cora"));
            Intent homepage = expect(tap(userCentre.findViewById(R.id.cl_user_center_profile)), HomepageActivity.class);
            ActivityController<HomepageActivity> ownHomepage = Robolectric.buildActivity(HomepageActivity.class, homepage).setup();
            final HomepageActivity own = ownHomepage.get();
            waitFor(() -> texts(own.getWindow().getDecorView(), R.id.tv_user_nickname).contains("mpe_cora"));
            Intent editing = expect(tap(own.findViewById(R.id.iv_edit_or_more)), UserInfoEditActivity.class);
            final UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, editing).setup().get();

            // The avatar from the camera, cropped; then from the album, cropped: the album's is kept.
            pickAvatar(edit, 1);
            // The camera request carries the URI it will write to; the test writes a JPEG there
            // itself, then answers RESULT_OK with no data, since the picture is already at that
            // URI.
            Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream photo = app().getContentResolver().openOutputStream(output)) {
                picture().compress(Bitmap.CompressFormat.JPEG, 90, photo);
            }
            shadowOf(edit).receiveResult(camera, android.app.Activity.RESULT_OK, null);
            idle();
            // The camera result makes the editor start the crop screen, which is read from the
            // activity's for-result list.
            cropAndReturn(edit, shadowOf(edit).getNextStartedActivityForResult().intent);

            pickAvatar(edit, 0);
            Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
            // The album's pick is a JPEG in the external cache folder, returned as a file URI in
            // the result's data.
            File picked = new File(app().getExternalCacheDir(), "mpe_album.jpg");
            try (OutputStream out = new FileOutputStream(picked)) {
                picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(edit).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            idle();
            cropAndReturn(edit, shadowOf(edit).getNextStartedActivityForResult().intent);

            // The nickname and the signature in their editors.
            Intent nickname = startedForResult(edit, edit.findViewById(R.id.layout_user_nickname));
            ActivityController<UserNickNameEditActivity> naming = Robolectric.buildActivity(UserNickNameEditActivity.class, nickname).setup();
            ((EditText) naming.get().findViewById(R.id.edt_nickname)).setText("mpe_cora2");
            tap(naming.get().findViewById(AppResources.ViewIds.tvw_rightmenu));
            shadowOf(edit).receiveResult(nickname, shadowOf(naming.get()).getResultCode(), shadowOf(naming.get()).getResultIntent());
            Intent signature = startedForResult(edit, edit.findViewById(R.id.layout_user_signature));
            ActivityController<InputSignatureActivity> signing = Robolectric.buildActivity(InputSignatureActivity.class, signature).setup();
            ((EditText) signing.get().findViewById(R.id.et_signature)).setText("mpe_sky");
            tap(signing.get().findViewById(AppResources.ViewIds.tvw_rightmenu));
            shadowOf(edit).receiveResult(signature, shadowOf(signing.get()).getResultCode(), shadowOf(signing.get()).getResultIntent());

            // The city: a country, its province, its city.
            Intent city = startedForResult(edit, edit.findViewById(R.id.layout_user_location));
            ActivityController<ChooseCityActivity> choosing = Robolectric.buildActivity(ChooseCityActivity.class, city).setup();
            // The first row of each level is clicked until the screen finishes, however many
            // levels (country, province, city) it shows.
            while (!choosing.get().isFinishing()) {
                ListView places = choosing.get().findViewById(R.id.city_select_lv);
                places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
                idle();
            }
            shadowOf(edit).receiveResult(city, shadowOf(choosing.get()).getResultCode(), shadowOf(choosing.get()).getResultIntent());
            // The chosen place is read from the result so its city id can be compared with what
            // the server saved.
            Place place = (Place) shadowOf(choosing.get()).getResultIntent().getSerializableExtra(ChooseCityActivity.placeKey);

            // The gender from its dialog, the birthday from the date picker, the account switch.
            tap(edit.findViewById(R.id.layout_user_sex));
            AlertDialogFragment genders = (AlertDialogFragment) edit.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
            ListView items = genders.getDialog().findViewById(R.id.lv_dialog_alert);
            // Row 1 of the gender dialog; the server must then store "f".
            items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
            idle();
            tap(edit.findViewById(R.id.layout_user_birthday));
            Dialog date = ShadowDialog.getLatestDialog();
            // The year's up button moves the year before submitting; the date shown on screen is
            // kept to compare with the saved birthday.
            date.findViewById(R.id.imgBtn_year_top).performClick();
            date.findViewById(R.id.btn_Select_Date_Submit).performClick();
            String birthday = ((TextView) edit.findViewById(R.id.user_birthday_text_view)).getText().toString();
            // The show-account switch: this user has no linked account, so it stays off with a notice.
            SwitchButton showAccount = edit.findViewById(R.id.switch_button_show_meipai_account);
            // A down and an up at the same point 50 ms apart make a tap on the switch through its
            // touch handling rather than performClick.
            showAccount.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            showAccount.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
            // A second of main looper time lets the switch's posted work finish before its state
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(false, showAccount.isChecked());
            // The notice is any AlertDialogFragment other than the gender dialog; get() fails the
            // test if there is none.
            AlertDialogFragment notice = (AlertDialogFragment) edit.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof AlertDialogFragment && f != genders).findFirst().get();
            notice.dismiss();

            // The homepage is closed first: its header would blur the new avatar in native code, a library
            // the JVM loads for one Robolectric sandbox only (GlideHelperImagesTest's, the upload's is this one).
            ownHomepage.pause().stop().destroy();
            // Saved: the avatar uploaded, then /user/update.json; the store and the open user centre follow.
            tap(edit.findViewById(AppResources.ViewIds.tvw_rightmenu));
            // The upload host is driven until the editor finishes, so both the upload and the
            // profile update have completed.
            UploadHost.runUntil(edit::isFinishing);
            JSONObject saved = new JSONObject(server.post("/user/show.json", "id=" + me));
            // The user object is read from the response field if the reply is wrapped in one.
            saved = saved.has("response") ? saved.getJSONObject("response") : saved;
            assertEquals("mpe_cora2", saved.getString("screen_name"));
            assertEquals("mpe_sky", saved.getString("description"));
            assertEquals("f", saved.getString("gender"));
            assertEquals(birthday, saved.getString("birthday"));
            assertEquals(place.city.id, saved.getInt("city"));
            // Two avatars were cropped but exactly one file was uploaded: only the one kept at
            // save time is sent.
            assertEquals(1, uploads.handlers.files.size());
            // The saved avatar URL points at the local upload host's files path, so it came from
            // this upload.
            assertTrue(saved.getString("avatar").startsWith(uploads.server.getBaseUrl() + "/upload/files/"));
            assertEquals(saved.getString("avatar"), LocalDataManager.getInstance().getUserById(me).getAvatar());
            assertEquals("mpe_cora2", LocalDataManager.getInstance().getUserById(me).getScreen_name());
            // The user centre left open while editing shows the new name, and is awaited since it
            // updates asynchronously.
            waitFor(() -> texts(userCentre.getWindow().getDecorView(), R.id.menu_user_name_view).contains("mpe_cora2"));
        } finally {
            // Cleared again even if an assertion failed, together with closing the upload host, so
            // neither carries over to later tests.
            TokenRequester.clearTokens(true);
            uploads.close();
        }
    }
}
