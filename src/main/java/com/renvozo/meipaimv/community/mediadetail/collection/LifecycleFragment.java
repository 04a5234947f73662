/*
 * Fragment that forwards its own lifecycle and visibility changes to a CompositeLifecycleCallback,
 * so other objects can follow the fragment by registering LifecycleCallback instances. Each
 * override calls the superclass first and then passes the event to the dispatcher, with its flag
 * unchanged where there is one.
 */
package com.renvozo.meipaimv.community.mediadetail.collection;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.mediadetail.lifecycle.CompositeLifecycleCallback;
import com.renvozo.meipaimv.community.mediadetail.lifecycle.LifecycleCallback;

public class LifecycleFragment extends BaseFragment {
    private final CompositeLifecycleCallback dispatcher = new CompositeLifecycleCallback();

    /**
     * Null is dropped here, while removeListener passes its argument straight on.
     */
    public void addListener(LifecycleCallback callback) {
        if(callback != null) {
            dispatcher.addListener(callback);
        }
    }

    public void removeListener(@NonNull LifecycleCallback callback) {
        dispatcher.removeListener(callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatcher.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release runs on view destruction, which comes before onDestroy in the fragment
        // lifecycle.
        dispatcher.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatcher.onScreenVisibilityChanged(hidden);
    }

    @Override
    public void onParentHiddenChange(boolean parentHidden) {
        super.onParentHiddenChange(parentHidden);
        dispatcher.onPageVisibilityChanged(parentHidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatcher.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatcher.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatcher.onHide();
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatcher.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses that override onViewCreated must call super for listeners to get onShow;
        // BottomSheetFragment does this before it opens its sheet.
        dispatcher.onShow();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call setUserVisibleHint before the fragment is attached, so listeners may
        // get this before any other event.
        dispatcher.onUserVisibilityChanged(isVisibleToUser);
    }
}
