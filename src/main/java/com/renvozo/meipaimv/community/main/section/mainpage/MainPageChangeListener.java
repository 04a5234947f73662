package com.renvozo.meipaimv.community.main.section.mainpage;

import android.support.v4.view.ViewPager;

/**
 * The main screen's page changes, with the pager they happened on.
 */
public interface MainPageChangeListener {

    void onPageSelected(ViewPager pager, int position);

    void onPageScrolled(ViewPager pager, int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(ViewPager pager, int state);
}
