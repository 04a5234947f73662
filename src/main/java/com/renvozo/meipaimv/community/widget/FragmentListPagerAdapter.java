/*
 * Supplies a view pager with a caller-given list of fragments: the page count is the list size and
 * each page is the fragment at that index.
 */
package com.renvozo.meipaimv.community.widget;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held as passed in, so the list's current size bounds the positions getItem accepts.
     */
    public final List<Fragment> fragments;

    public FragmentListPagerAdapter(final FragmentManager fm, @NonNull final List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }
}
