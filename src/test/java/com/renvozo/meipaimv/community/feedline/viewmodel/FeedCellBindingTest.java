/*
 * Binds a feed item parsed from JSON into the stagger cell view models and checks the text shown
 * and the tap handling. MediaTypeStaggeredViewModel and HomepageStaggerViewModel each get a host
 * fragment and a lambda returning the click listener. That listener reads the media back from the
 * tapped view through MediaTagUtils. The second test sets a German default locale to check a round
 * like count in the ten thousands, and restores the old locale in finally.
 */
package com.renvozo.meipaimv.community.feedline.viewmodel;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.FeedItemBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.holder.HomepageStaggerViewHolder;
import com.renvozo.meipaimv.community.feedline.holder.MediaTypeStaggerViewHolder;
import com.renvozo.meipaimv.community.feedline.tag.MediaTagUtils;
import com.renvozo.meipaimv.res.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FeedCellBindingTest {

    @Test
    public void aCellShowsItsMediaAndATapHandsThatMediaOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseFragment host = new BaseFragment();
        // commitNow attaches the host at once, so the view models get a fragment that is already
        // in the activity.
        activity.getSupportFragmentManager().beginTransaction().add(host, "feed").commitNow();
        final List<MediaBean> opened = new ArrayList<>();
        // The listener takes the media from the tapped view, so a tap shows which bean the cell
        // was tagged with.
        final View.OnClickListener open = v -> opened.add(MediaTagUtils.getMediaFromView(v));
        FrameLayout parent = new FrameLayout(activity);
        // Gson parses the item into a typed entry with a caption and a nested media and user.
        FeedItemBean item = new Gson().fromJson("{\"type\":\"media\",\"caption\":\"sunset\",\"media\":{\"id\":5,"
                + "\"like_count\":12,\"liked\":true,\"user\":{\"id\":7,\"screen_name\":\"mia\"}}}", FeedItemBean.class);

        MediaTypeStaggeredViewModel cells = new MediaTypeStaggeredViewModel(host, () -> open);
        MediaTypeStaggerViewHolder cell = cells.createHolder(parent, 0);
        cells.bindItem(cell, 0, item);

        assertEquals("sunset", cell.description.getText().toString());
        assertEquals("mia", cell.userName.getText().toString());
        assertEquals(View.VISIBLE, cell.avatar.getVisibility());
        // A tap on the whole cell must hand on the bound media, which has id 5.
        cell.itemView.performClick();
        assertEquals(1, opened.size());
        assertEquals(Long.valueOf(5), opened.get(0).getId());

        HomepageStaggerViewModel homepageCells = new HomepageStaggerViewModel(host, () -> open);
        HomepageStaggerViewHolder homepageCell = homepageCells.createHolder(parent, 0);
        // The homepage cell shows a like count of 12 as the plain digits 12.
        homepageCells.bindHomepageItem(homepageCell, 0, item);

        assertEquals("12", homepageCell.likeCount.getText().toString());
    }

    @Test
    public void aRoundLikeCountInTenThousandsShowsUnderACommaDecimalLocale() {
        Locale before = Locale.getDefault();
        // The German locale uses a comma as its decimal separator; restoring the old default in
        // finally keeps later tests unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            BaseFragment host = new BaseFragment();
            activity.getSupportFragmentManager().beginTransaction().add(host, "feed").commitNow();
            FeedItemBean item = new Gson().fromJson("{\"type\":\"media\",\"media\":{\"id\":6,\"like_count\":20000}}", FeedItemBean.class);
            HomepageStaggerViewModel cells = new HomepageStaggerViewModel(host, () -> v -> { });
            HomepageStaggerViewHolder cell = cells.createHolder(new FrameLayout(activity), 0);
            cells.bindHomepageItem(cell, 0, item);
            // 20000 is shown as 2 followed by the wan string, with no decimal part, even under a
            // comma-decimal locale.
            assertEquals("2" + activity.getString(AppResources.StringResIds.wan), cell.likeCount.getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }
}
