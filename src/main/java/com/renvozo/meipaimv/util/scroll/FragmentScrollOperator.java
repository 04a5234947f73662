/*
 * Gives ScrollOperator a fragment's content view as its root, held weakly; the root is null once
 * the fragment is gone or has no view.
 */
package com.renvozo.meipaimv.util.scroll;

import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.ref.WeakReference;

public class FragmentScrollOperator extends ScrollOperator {
    private WeakReference<Fragment> fragmentRef;

    public FragmentScrollOperator(Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected View getRootView() {
        // The null test on fragmentRef covers the base constructor's call to getRootView, which
        // runs before this field is set.
        Fragment fragment = fragmentRef == null ? null : fragmentRef.get();
        return fragment == null ? null : fragment.getView();
    }

}
