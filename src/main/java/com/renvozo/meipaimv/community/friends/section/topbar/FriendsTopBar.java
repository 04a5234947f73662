/*
 * Sets up the friends page top bar. It fills the tab strip with a fans tab at index 0 and a
 * follows tab at index 1, titled differently when the page belongs to the logged-in user. It
 * forwards back clicks and tab events to a single TopBarListener, with tab changes reporting
 * isReSelection false and repeat taps reporting true.
 */
package com.renvozo.meipaimv.community.friends.section.topbar;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.community.friends.FriendsLaunchParams;

/**
 * 关注、粉丝 TopBar
 */
public class FriendsTopBar implements View.OnClickListener {

    private final FriendsTabLayout tabLayout;

    private final TopBarListener listener;

    private final FriendsLaunchParams launchParams;

    public FriendsTopBar(@NonNull final FragmentActivity activity,
                         @NonNull final FriendsLaunchParams launchParams,
                         @NonNull final View container,
                         @NonNull final TopBarListener listener) {
        this.launchParams = launchParams;
        this.listener = listener;
        tabLayout = (FriendsTabLayout) container.findViewById(R.id.tl_friends_top_bar);
        View btnBack = container.findViewById(R.id.iv_friends_top_bar_back);
        btnBack.setOnClickListener(this);

        // The "my" titles are used only when launchParams.userId equals the logged-in user's id;
        // the tab order is the same either way.
        if (launchParams.userId == AccessTokenKeeper.getLoginUserId()) {
            tabLayout.addTab(activity.getResources().getString(R.string.friends_top_bar_tab_my_fans));
            tabLayout.addTab(activity.getResources().getString(R.string.friends_top_bar_tab_my_follows));
        } else {
            tabLayout.addTab(activity.getResources().getString(R.string.friends_top_bar_tab_fans));
            tabLayout.addTab(activity.getResources().getString(R.string.friends_top_bar_tab_follows));
        }

        // Set before the initial selection below, so the listener also receives
        // onTabSwitched(index, false) for the starting tab.
        tabLayout.setOnTabListener(new FriendsTabLayout.TabListener() {
            @Override
            public void onTabChanged(int index) {
                listener.onTabSwitched(index, false);
            }

            @Override
            public void onTabReselected(int index) {
                listener.onTabSwitched(index, true);
            }
        });

        // 初始页类型为 0 时选中第一个 tab（粉丝）
        if (this.launchParams.initPageType == 0) {
            tabLayout.setSelect(0);
        } else {
            // Any initPageType other than 0 selects tab 1, the follows tab.
            tabLayout.setSelect(1);
        }
    }

    /**
     * Selects without notifying, so a caller keeping the bar in step with its own page changes
     * does not get onTabSwitched back.
     */
    public void selectTab(int index) {
        tabLayout.selectTab(index, false);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so other ids fall through to the
        // empty default.
        int id = v.getId();
        switch (id) {
            case R.id.iv_friends_top_bar_back:
                listener.onBackClick();
                break;
            default:
                break;
        }
    }

    /**
     * 点击监听器
     */
    public interface TopBarListener {

        /**
         * 返回按键点击回调
         */
        void onBackClick();

        /**
         * 当前 Tab 切换回调
         *
         * @param index         切换后的 tab index
         * @param isReSelection 是否是重复点击导致的
         */
        void onTabSwitched(int index, boolean isReSelection);
    }
}
