/*
 * Swaps child fragments in one container by tag, hiding the current fragment and adding or showing
 * the requested one so each tab keeps its state. A fragment is looked up by tag first and created
 * by TabFactory only when missing. When built from saved state, all restored fragments are hidden,
 * so only the tab chosen by the next showTab is visible.
 */
package com.renvozo.meipaimv.community.settings.tabs;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.settings.CheckUpdateFragment;
import com.renvozo.meipaimv.community.settings.CommonSettingsFragment;

import java.util.List;

public class TabSwitcher {

    private FragmentManager fragmentManager;
    private @IdRes
    int containerId;
    private View selectedView;
    /**
     * Null until the first showTab succeeds, so the first call hides nothing.
     */
    private String currentTag;

    public TabSwitcher(@NonNull FragmentManager fragmentManager, @IdRes int containerId, @Nullable Bundle savedInstanceState) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        hideAddFragment(savedInstanceState);
    }

    public void showTab(@NonNull View tabView, String tag) {
        // Calling with the tab that is already current does nothing; tag must be non-null because
        // equals is called on it.
        if (tag.equals(currentTag)) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = TabFactory.createFragment(tag);
        }
        // A null fragment (for "PRIVACY" or an unknown tag) leaves the selection and the container
        // unchanged.
        if (fragment != null) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            selectedView = tabView;
            selectedView.setSelected(true);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (!TextUtils.isEmpty(currentTag)) {
                Fragment current = fragmentManager.findFragmentByTag(currentTag);
                if (current != null && current.isAdded()) {
                    ft.hide(current);
                }
            }
            if (!fragment.isAdded()) {
                // Added with its tag so later calls find it with findFragmentByTag and show it
                // instead of creating it again.
                ft.add(containerId, fragment, tag);
            } else {
                ft.show(fragment);
            }
            currentTag = tag;
            // commitAllowingStateLoss commits even after the state is saved, at the cost that the
            // change may be missing when the state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    private void hideAddFragment(@Nullable Bundle savedInstanceState) {
        // Runs only on restore, when the fragment manager has already re-added earlier tab
        // fragments; currentTag is null then, so showTab alone would not hide them.
        if (savedInstanceState != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isAdded()) {
                        ft.hide(fragment);
                    }
                }
                ft.commitAllowingStateLoss();
            }
        }
    }

    static class TabFactory {

        static BaseFragment createFragment(String tag) {
            BaseFragment result = null;
            switch (tag) {
                case "COMMON":
                    result = new CommonSettingsFragment();
                    break;
                case "CHECKUPDATE":
                    result = new CheckUpdateFragment();
                    break;
                // No fragment is created for this tag; null is returned.
                case "PRIVACY":
                    break;
            }
            return result;
        }
    }
}
