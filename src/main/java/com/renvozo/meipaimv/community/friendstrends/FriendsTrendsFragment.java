/*
 * Shows one of two child fragments in a single container, picked by login state:
 * FriendsTrendsFragment2 for logged-in users and FriendsTrendsCoverFragment, built with the cover
 * URL from the arguments, for everyone else. showTrendsFragment runs when the view is created and
 * again on each login or logout event, and replaces the child only when it is of the wrong kind.
 * refreshTrends and applyQuery pass their request to the current child only when it has the
 * matching type. EventBus registration lasts from onCreate to onDestroy.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.event.LogoutEvent;
import com.renvozo.meipaimv.event.UserState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendsTrendsFragment extends BaseFragment {
    private String coverUrl;

    /**
     * The URL is kept in the arguments bundle under COVER_URL and read back in onCreate.
     */
    public static FriendsTrendsFragment newInstance(String coverUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("COVER_URL", coverUrl);
        FriendsTrendsFragment fragment = new FriendsTrendsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showTrendsFragment() {
        Fragment fragment;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment = fragmentManager.findFragmentById(R.id.fl_friends_trends_container);
        if (AccessTokenKeeper.isLoggedIn()) {
            // A child of the right type is kept; a child of the other type is removed in the same
            // transaction and a new one is created in its place.
            if (fragment == null || fragment instanceof FriendsTrendsFragment2) {
                //fragment存在且为关注趋势，不进行任何操作

            } else {
                //fragment非null且不为关注趋势，进行remove
                transaction.remove(fragment);
                fragment = null; //保证下方进行新建的写法
            }
            if (fragment == null) { //需要新建关注趋势fragment
                fragment = FriendsTrendsFragment2.newInstance();
            }
        } else {
            if (fragment == null || fragment instanceof FriendsTrendsCoverFragment) {
                //fragment存在且为封面趋势，不进行任何操作

            } else {
                //fragment非null且不为封面趋势，进行remove
                transaction.remove(fragment);
                fragment = null; //保证下方进行新建的写法
            }
            if (fragment == null) { //需要新建封面趋势fragment
                fragment = FriendsTrendsCoverFragment.newInstance(coverUrl);
            }
        }
        // A kept child is shown and a new one added; commitAllowingStateLoss lets this run from
        // event callbacks after state is saved, but such a change is not kept if the state is
        // later restored.
        if (fragment.isAdded()) {
            transaction.show(fragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.fl_friends_trends_container, fragment).commitAllowingStateLoss();
        }
    }

    public void refreshTrends() {
        Fragment trends = getChildFragmentManager().findFragmentById(R.id.fl_friends_trends_container);
        // Does nothing while the cover page is shown.
        if (trends instanceof FriendsTrendsFragment2) {
            ((FriendsTrendsFragment2) trends).scrollToTop();
        }
    }

    public void applyQuery(String coverUrl) {
        Fragment trendsFragment = getChildFragmentManager().findFragmentById(R.id.fl_friends_trends_container);
        // Only a current cover child gets the new URL; the coverUrl field is not changed here, so
        // a cover page created later by showTrendsFragment still uses the URL from the arguments.
        if (trendsFragment instanceof FriendsTrendsCoverFragment) {
            ((FriendsTrendsCoverFragment) trendsFragment).setCoverUrl(coverUrl);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            coverUrl = bundle.getString("COVER_URL");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friends_trends_container_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogin(UserState state) {
        showTrendsFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccountLogout(LogoutEvent logoutEvent) {
        showTrendsFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The child is picked once the view exists, since showTrendsFragment adds it into the
        // fl_friends_trends_container view inflated in onCreateView.
        showTrendsFragment();
    }

}
