/*
 * Declares what an adapter must supply for pinned section headers: a header count, header views,
 * which positions are headers, and position-section mapping.
 */
package com.renvozo.meipaimv.widget.pinnedview;

import android.view.View;
import android.view.ViewGroup;

public interface PinnedSectionAdapter {
    int getPinnedSectionCount();

    View getPinnedSectionView(int position, View convertView, ViewGroup parent);

    boolean isPinnedSection(int position);

    int getSectionForPosition(int position);

    int getPositionForSection(int section);
}
