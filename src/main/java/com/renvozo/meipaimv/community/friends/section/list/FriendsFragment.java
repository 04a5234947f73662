/*
 * Fragment for one tab of the friends screen. newInstance stores the page type and launch params
 * as arguments, onCreate reads them back, and onCreateView builds a FriendsPage on the inflated
 * layout and starts it, which triggers the first load. Each recreated view builds a new page and
 * loads again. onDestroyView unregisters that page's presenter.
 */
package com.renvozo.meipaimv.community.friends.section.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.community.friends.FriendsLaunchParams;

public class FriendsFragment extends BaseFragment {
    private FriendsLaunchParams launchParams;
    private int pageType;
    private FriendsPage page;

    public static FriendsFragment newInstance(int pageType, @NonNull FriendsLaunchParams launchParams) {
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        args.putInt("param_page_type", pageType);
        args.putSerializable("param_launch_params", launchParams);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing until onCreateView has built the page.
     */
    public void refresh() {
        if (page != null) {
            page.refresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, pageType stays 0 (the fans type) and launchParams stays null.
        if (args != null) {
            launchParams = (FriendsLaunchParams) args.getSerializable("param_launch_params");
            pageType = args.getInt("param_page_type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentRoot = inflater.inflate(R.layout.friends_fragment, container, false);
        page = FriendsPage.Factory.create(getActivity(), FriendsFragment.this, launchParams, contentRoot, pageType);
        page.start();
        return contentRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (page != null) {
            page.unregister();
        }
    }

}
