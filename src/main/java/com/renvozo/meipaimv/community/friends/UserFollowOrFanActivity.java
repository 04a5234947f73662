/*
 * Hosts the fans and follows lists as two pages of a ViewPager, with a top bar of tabs. onCreate
 * reads FriendsLaunchParams from the intent and closes at once if they are absent. It then builds
 * the pager and, only after that, the top bar. The two stay in step both ways: switching a tab
 * moves the pager and, when the switch came from a click, refreshes that page's list, while
 * swiping the pager selects the matching tab.
 */
package com.renvozo.meipaimv.community.friends;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.friends.section.list.FriendsFragment;
import com.renvozo.meipaimv.community.friends.section.topbar.FriendsTopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面上显示有两页内容
 * 1 第一个Tab页的内容为用户的所有粉丝
 * 2 第二Tab页的内容为用户主动关注的人
 */
public class UserFollowOrFanActivity extends BaseActivity {
    private FriendsLaunchParams launchParams;
    private FriendsTopBar topBar;

    private ViewPager viewPager;
    private FriendsFragment fansFragment;
    private FriendsFragment followsFragment;
    private FriendsPagerAdapter pagerAdapter;

    /**
     * Holds exactly two fragments in a fixed order, fans at position 0 and follows at 1, so a
     * pager position equals the matching FriendsLaunchParams page type.
     */
    private static class FriendsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        private FriendsPagerAdapter(FragmentManager fm, @NonNull Fragment fansPage, @NonNull Fragment followsPage) {
            super(fm);
            fragments.add(fansPage);
            fragments.add(followsPage);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.friends_activity);

        FriendsLaunchParams launchParams = (FriendsLaunchParams) getIntent().getSerializableExtra("params");
        // Without params no page can be built, so the activity finishes instead of showing empty
        // lists.
        if (launchParams == null) {
            finish();
            return;
        }
        this.launchParams = launchParams;

        // The decor view serves as the root for finding views inside the inflated layout.
        View contentRoot = getWindow().getDecorView();
        // The pager and both fragments are created first, so they already exist when the top bar's
        // callbacks start arriving.
        setupViewPager(contentRoot);
        setupTopBar(contentRoot);
    }

    private void setupTopBar(@NonNull View contentRoot) {
        this.topBar = new FriendsTopBar(this, launchParams, contentRoot, new FriendsTopBar.TopBarListener() {
            @Override
            public void onBackClick() {
                UserFollowOrFanActivity.this.finish();
            }

            @Override
            public void onTabSwitched(int index, boolean byClick) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
                // Only a tab tap reloads the page; switches reported as not coming from a click
                // just move the pager.
                if (byClick) {
                    if (index == FriendsLaunchParams.PAGE_TYPE_FANS && fansFragment != null) {
                        fansFragment.refresh();
                    } else if (index == FriendsLaunchParams.PAGE_TYPE_FOLLOWS && followsFragment != null) {
                        followsFragment.refresh();
                    }
                }
            }
        });
    }

    private void setupViewPager(@NonNull View contentRoot) {
        this.viewPager = (ViewPager) contentRoot.findViewById(R.id.vp_friends);

        this.fansFragment = FriendsFragment.newInstance(FriendsLaunchParams.PAGE_TYPE_FANS, launchParams);
        this.followsFragment = FriendsFragment.newInstance(FriendsLaunchParams.PAGE_TYPE_FOLLOWS, launchParams);
        this.pagerAdapter = new FriendsPagerAdapter(getSupportFragmentManager(), fansFragment, followsFragment);
        this.viewPager.setAdapter(pagerAdapter);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int pageType) {
                // The top bar is built after the pager, so a page selection fired before the top
                // bar exists is ignored.
                if (topBar != null) {
                    topBar.selectTab(pageType);
                }
            }
        });
    }
}
