/*
 * Opens the share dialog through ShareHelper on a media the logged-in user owns, then taps its
 * entries. openPanel seeds the media, moves past the tap guard and shows the dialog; item lays out
 * the dialog's list so rows exist and finds one by its label. The tests cover copy link (clipboard
 * and dismissal), delete (confirmation, removal on the server and a MediaDeleteEvent), and a share
 * that must be reported to the server's statistics and end in the not-installed toast. setUp
 * registers the test on EventBus and tearDown unregisters it.
 */
package com.renvozo.meipaimv.community.share;

import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.AppTestServer;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.base.ToastUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.share.bean.ShareLaunchParams;
import com.renvozo.meipaimv.community.share.bean.ShareMediaData;
import com.renvozo.meipaimv.dialog.AlertDialogFragment;
import com.renvozo.meipaimv.event.MediaDeleteEvent;
import com.renvozo.meipaimv.res.AppResources;
import com.renvozo.meipaimv.util.GsonUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.renvozo.meipaimv.AppTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SharePanelItemsTest {

    private AppTestServer server;
    /**
     * A plain FragmentActivity that hosts the dialog, made fresh for each test.
     */
    private FragmentActivity activity;
    /**
     * Holds the events the bus delivers to onMediaDeleted.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Gets one entry per dismissal, holding the result the dialog reports.
     */
    private final List<Boolean> dismissed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AppTestServer();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onMediaDeleted(MediaDeleteEvent event) {
        events.add(event);
    }

    /** Opens the share panel on a media of the logged-in user and answers that media. */
    private MediaBean openPanel(String phone) throws Exception {
        return openPanel(phone, "");
    }

    private MediaBean openPanel(String phone, String coverPic) throws Exception {
        // Each test passes its own phone, so each logs in as its own account.
        long me = server.login(phone, "ann");
        MediaBean media = GsonUtil.getGson().fromJson(server.post("/stand-in/app/media", "uid=" + me
                + "&caption=sea&video=https://video.example/sea.mp4&cover_pic=" + coverPic), MediaBean.class);
        // Share entries drop a tap within a second of the last one; that time outlives a test's
        // clock, so the clock is moved past it.
        while (ToastUtils.isFastClick(0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        }
        // The media is wrapped as share data; every other launch setting is left at the builder's
        // defaults.
        ShareLaunchParams params = new ShareLaunchParams.Builder(new ShareMediaData(media)).build();
        ShareHelper.showShareDialog(activity.getSupportFragmentManager(), params, new ShareDialog.DismissListener() {
            @Override
            public void onDismiss(boolean result) {
                dismissed.add(result);
            }
        });
        // Runs the queued work so the dialog's view exists before item looks inside it.
        shadowOf(Looper.getMainLooper()).idle();
        return media;
    }

    /** The panel entry whose label is the given text. */
    private View item(int listId, int labelRes) {
        // The dialog is found by the tag it was shown under; the lookup gives null if no dialog
        // was shown with that tag.
        ShareDialog dialog = (ShareDialog) activity.getSupportFragmentManager().findFragmentByTag("YouYanShareDialog");
        RecyclerView list = dialog.getView().findViewById(listId);
        // The list is measured and laid out by hand at 480 by 1600 pixels, because nothing lays
        // out the dialog here; without this step the list has no children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        String label = activity.getString(labelRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Matches the label's full text, and the first matching child wins. Only attached rows
            // are searched, so an entry beyond the 1600-pixel height would not be found.
            if (label.equals(((TextView) child.findViewById(R.id.share_item_label)).getText().toString())) {
                return child;
            }
        }
        // Throws rather than returning null, so a missing entry fails with its label in the
        // message.
        throw new AssertionError("no share entry " + label);
    }

    @Test
    public void copyLinkPutsTheMediaPageOnTheClipboardAndCloses() throws Exception {
        MediaBean media = openPanel("13800000061");

        item(R.id.rv_recycler_view_function, R.string.share_copy_url).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the media's url, and the next line ties that url to the
        // media's own page.
        assertEquals(media.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(media.getUrl().endsWith("/media/" + media.getId()));
        // Copying also closes the panel, so exactly one dismissal is recorded.
        assertEquals(1, dismissed.size());
    }

    @Test
    public void deleteAfterConfirmationRemovesTheMediaOnTheServerAndPostsTheEvent() throws Exception {
        MediaBean media = openPanel("13800000062");

        item(R.id.rv_recycler_view_function, R.string.share_fragment_del_mv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment confirm = (AlertDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AlertDialogFragment.TAG);
        assertNotNull(confirm);
        // Before confirming, the media still exists: show answers it with an id.
        assertTrue(new JSONObject(server.post("/media/show.json", "id=" + media.getId())).has("id"));
        // The delete starts only when the positive button in the alert is tapped.
        confirm.getDialog().findViewById(AppResources.ViewIds.btn_positive).performClick();

        waitFor(() -> !events.isEmpty());
        assertEquals(media.getId(), ((MediaDeleteEvent) events.get(0)).id);
        // Once the event has arrived, the server no longer answers the media with an id.
        assertFalse(new JSONObject(server.post("/media/show.json", "id=" + media.getId())).has("id"));
    }

    @Test
    public void weixinShareReportsAndHandsTheCoveredPageToTheOpenSdk() throws Exception {
        // The cover on the image host; WeChat present as a package, not as the signed app.
        Bitmap cover = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        String coverUrl = server.getBaseUrl() + "/images/share-cover.png";
        // The PNG is sent by PUT to the server's image path, so the share can fetch a real image
        // from coverUrl.
        HttpURLConnection put = (HttpURLConnection) new URL(coverUrl).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(png.toByteArray());
        }
        assertEquals(200, put.getResponseCode());
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        MediaBean media = openPanel("13800000063", coverUrl);

        // The statistics form a JSON array; its length before the tap marks where this test's
        // report starts, because earlier reports may already be there.
        int before = server.statistics("/share/video.json").length();
        item(R.id.rv_recycler_view_share, R.string.share_weixin_friends).performClick();

        waitFor(() -> server.statistics("/share/video.json").length() > before);
        // The first new report sits at the old length.
        JSONObject report = server.statistics("/share/video.json").getJSONObject(before);
        // The id is compared as a string, since the report keeps it as one.
        assertEquals(String.valueOf(media.getId()), report.getString("id"));
        assertEquals("weixin", report.getString("platform"));
        // The OpenSDK finds no WeChat signed as such and answers with the platform's text.
        waitFor(() -> activity.getString(R.string.share_uninstalled_weixin).equals(ShadowToast.getTextOfLatestToast()));
    }
}
