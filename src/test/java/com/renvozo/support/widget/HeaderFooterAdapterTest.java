/*
 * Checks how HeaderFooterAdapter maps adapter positions onto header views, items and footer views
 * when headers and footers are added and removed through a RecyclerListView. ItemAdapter supplies
 * three fixed items and records the item index each bind reaches, which shows how bound positions
 * are shifted past the headers. The first test covers duplicate headers, view types by position,
 * view holders that wrap the added views, and binding a header without touching the items. The
 * second checks that removing a footer notifies the footer's own position and moves the remaining
 * footer up.
 */
package com.renvozo.support.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderFooterAdapterTest {

    static class ItemAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder> {
        /**
         * Receives the item index passed to bindItemViewHolder, which is the adapter position with
         * the headers subtracted.
         */
        final List<Integer> bound = new ArrayList<>();

        ItemAdapter(RecyclerListView listView) {
            super(listView);
        }

        @Override
        public int getBasicItemCount() {
            return 3;
        }

        @Override
        protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bound.add(i);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup holder, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the new
            // TextView.
            return new RecyclerView.ViewHolder(new TextView(holder.getContext())) { };
        }
    }

    @Test
    public void headersAndFootersSurroundTheItems() {
        RecyclerListView listView = new RecyclerListView(RuntimeEnvironment.getApplication());
        ItemAdapter adapter = new ItemAdapter(listView);
        listView.setAdapter(adapter);
        View header1 = new View(listView.getContext());
        View header2 = new View(listView.getContext());
        View footer = new View(listView.getContext());
        listView.addHeaderView(header1);
        listView.addHeaderView(header2);
        // header1 is added a second time; the header count of 2 below shows the repeat is ignored.
        listView.addHeaderView(header1);
        listView.addFixedFooterView(footer, true);

        assertEquals(2, adapter.getHeaderCount());
        // 6 counts the 2 headers, the 3 items and the 1 footer.
        assertEquals(6, adapter.getItemCount());
        // The two headers get different view types, items get 0, and the footer at position 5 gets
        // its own type, all with the values asserted here.
        assertEquals(-999, adapter.getItemViewType(0));
        assertEquals(-998, adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(2));
        assertEquals(-30001, adapter.getItemViewType(5));

        // Creating a holder for a header or footer type returns the very view that was added, not
        // a new one.
        assertSame(header2, adapter.onCreateViewHolder(listView, -998).itemView);
        assertSame(footer, adapter.onCreateViewHolder(listView, -30001).itemView);
        assertTrue(adapter.onCreateViewHolder(listView, 0).itemView instanceof TextView);

        RecyclerView.ViewHolder item = adapter.onCreateViewHolder(listView, 0);
        // Position 4 minus the 2 headers reaches bindItemViewHolder as item 2.
        adapter.onBindViewHolder(item, 4);
        // Binding the header at position 0 does not reach bindItemViewHolder, so only one index is
        // recorded.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(listView, -999), 0);
        assertEquals(1, adapter.bound.size());
        assertEquals(2, (int) adapter.bound.get(0));

        assertTrue(listView.removeHeaderView(header1));
        // Removing a header drops the count from 6 to 5.
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    public void removingAFooterNotifiesItsOwnPosition() {
        RecyclerListView listView = new RecyclerListView(RuntimeEnvironment.getApplication());
        ItemAdapter adapter = new ItemAdapter(listView);
        listView.setAdapter(adapter);
        View first = new View(listView.getContext());
        View second = new View(listView.getContext());
        listView.addFooterView(first);
        // With no headers and 3 items, the two footers sit at positions 3 and 4.
        listView.addFooterView(second);
        assertSame(second, adapter.onCreateViewHolder(listView, adapter.getItemViewType(4)).itemView);
        final List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });

        assertTrue(listView.removeFooterView(first));

        // The removal notice names position 3, the removed footer's own position, not the list's
        // end.
        assertEquals(3, (int) removed.get(0));
        // The second footer then moves up to position 3.
        assertSame(second, adapter.onCreateViewHolder(listView, adapter.getItemViewType(3)).itemView);
    }
}
