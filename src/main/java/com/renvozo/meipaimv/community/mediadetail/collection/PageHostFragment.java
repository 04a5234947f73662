/*
 * Hosts a single content fragment in the R.id.page_fragment container through its child fragment
 * manager, and shows a NoNetworkFragment until setChildFragment replaces it. The content is tagged
 * with contentKey, which is saved with the instance state and used in onCreate to find the
 * restored child again, so the childFragment reference survives recreation. Visibility hints given
 * to this fragment are passed on to the current child.
 */
package com.renvozo.meipaimv.community.mediadetail.collection;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.R;

public class PageHostFragment extends Fragment {
    private Fragment childFragment;
    private String contentKey;

    public static PageHostFragment newInstance() {
        return new PageHostFragment();
    }

    /**
     * Replacing keeps only one fragment in the container. The commit allows state loss, so it does
     * not throw when called after state was saved.
     */
    public void setChildFragment(Fragment childFragment, String contentKey) {
        this.childFragment = childFragment;
        this.contentKey = contentKey;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.page_fragment, childFragment, contentKey);
        transaction.commitAllowingStateLoss();
    }

    @Nullable
    public Fragment getChildFragment() {
        return childFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the tagged child itself, so only the
        // reference is looked up here. With no saved state the field stays null until
        // setChildFragment is called.
        if (savedInstanceState != null) {
            String contentKey = savedInstanceState.getString("content_key");
            childFragment = getChildFragmentManager().findFragmentByTag(contentKey);
            this.contentKey = contentKey;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_detail_page_fragment, container, false);
        //容器中还没有Fragment时，添加占位Fragment
        if(getChildFragmentManager().findFragmentById(R.id.page_fragment) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.page_fragment, NoNetworkFragment.newInstance(), "PageNoNotworkFragment")
                    .commitAllowingStateLoss();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is dropped so the child is not held after this fragment is destroyed.
        this.childFragment = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("content_key", contentKey);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (childFragment != null) {
            childFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
