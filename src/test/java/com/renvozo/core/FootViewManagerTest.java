/*
 * Tests FootViewManager's footer states on a RecyclerListView with two plain rows. It covers
 * loading, retry and no-more-data, how many adapter items the footer adds, and where a click on
 * the retry footer goes. setUp builds a real Activity through Robolectric and counts the list's
 * last-item-visible events in loadMoreCalls. Every footer view is read only after footer has laid
 * the list out.
 */
package com.renvozo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.res.ResourceIds;
import com.renvozo.support.widget.HeaderFooterAdapter;
import com.renvozo.support.widget.RecyclerListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FootViewManagerTest {

    private RecyclerListView listView;
    private int loadMoreCalls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new RecyclerListView(activity);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setAdapter(new HeaderFooterAdapter<RecyclerView.ViewHolder>(listView) {
            @Override
            public int getBasicItemCount() {
                // Two basic rows plus the single footer make the item count of 3 asserted below.
                return 2;
            }

            @Override
            protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup holder, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(holder.getContext())) { };
            }
        });
        listView.setOnLastItemVisibleChangeListener(new RecyclerListView.LastItemVisibleChangeListener() {
            @Override
            public void onLastItemVisibleChanged(boolean isVisible) {
                // Only a change to visible counts as a load-more request; a change to hidden is
                // ignored.
                if (isVisible) {
                    loadMoreCalls++;
                }
            }
        });
        activity.setContentView(listView);
    }

    /**
     * Measures and lays the list out at 480 by 800, then drains the main looper so pending adapter
     * work is bound. Without this, findViewById may not find the footer's views yet.
     */
    private View footer(int id) {
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        return listView.findViewById(id);
    }

    @Test
    public void footerGoesFromLoadingToRetryAndNoMoreData() {
        // The one-element array lets the anonymous checker read a value the test changes later.
        final boolean[] pass = {false};
        FootViewManager manager = FootViewManager.creator(listView, new OnRetryConditionChecker() {
            @Override
            public boolean isConditionPass() {
                return pass[0];
            }
        });

        manager.showLoading();
        assertEquals(View.VISIBLE, footer(ResourceIds.Id.loading_container).getVisibility());
        assertTrue(manager.isLoading());
        assertEquals(3, listView.getAdapter().getItemCount());

        manager.showRetryToRefresh();
        assertFalse(manager.isLoading());
        assertTrue(manager.isRetryViewShowing());
        View retry = footer(ResourceIds.Id.tv_click_to_refresh);
        ((View) retry.getParent()).performClick();
        assertEquals(0, loadMoreCalls);
        pass[0] = true;
        ((View) retry.getParent()).performClick();
        // Once the condition passes, the same click comes back as a last-item-visible event, which
        // raises loadMoreCalls to 1.
        assertEquals(1, loadMoreCalls);

        manager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_MORE_DATA);
        assertFalse(manager.isLoadMoreEnable());
        assertFalse(manager.isRetryViewShowing());
        assertEquals(View.VISIBLE, footer(ResourceIds.Id.no_more_data_parent).getVisibility());
        // In the no-more-data state, neither showLoading nor showRetryToRefresh changes anything,
        // and the footer stays as the third item.
        manager.showLoading();
        manager.showRetryToRefresh();
        assertFalse(manager.isLoading());
        assertFalse(manager.isRetryViewShowing());
        assertEquals(3, listView.getAdapter().getItemCount());

        manager.setRefreshingFromBottomEnable(FootViewManager.STATUS_NO_FOOT);
        assertTrue(manager.isLoadMoreEnable());
        assertEquals(View.GONE, footer(ResourceIds.Id.no_more_data_parent).getVisibility());
    }

    @Test
    public void retryClickGoesToTheGivenListener() {
        final int[] clicks = {0};
        FootViewManager manager = FootViewManager.creator(listView, new OnClickToRetryLoadListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        manager.showLoading();
        View footerView = (View) footer(ResourceIds.Id.tv_click_to_refresh).getParent();
        // While the footer shows loading, a click on it does not reach the listener.
        footerView.performClick();
        assertEquals(0, clicks[0]);

        manager.showRetryToRefresh();
        footerView.performClick();
        assertEquals(1, clicks[0]);
        assertEquals(0, loadMoreCalls);
    }
}
