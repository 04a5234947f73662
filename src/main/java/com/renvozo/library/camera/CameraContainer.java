/*
 * Wraps the component that hosts the camera, which is an Activity, a framework Fragment or a
 * support Fragment. It answers view lookups and Activity or Context queries by dispatching on the
 * runtime type of the wrapped object.
 */
package com.renvozo.library.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

public class CameraContainer {
    private Object target;

    /**
     * Any other type is rejected, null included because instanceof is false for null. After
     * construction, target always holds one of the three accepted kinds.
     */
    public CameraContainer(Object target) {
        if (target instanceof Activity
                || target instanceof Fragment
                || target instanceof android.support.v4.app.Fragment) {
            this.target = target;
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or"
                    + " [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }

    public View findViewById(int id) {
        View view = null;

        if (target instanceof Activity) {
            view = ((Activity) target).findViewById(id);
        } else {
            View rootView = null;
            if (target instanceof Fragment) {
                rootView = ((Fragment) target).getView();
            } else if (target instanceof android.support.v4.app.Fragment) {
                rootView = ((android.support.v4.app.Fragment) target).getView();
            }

            // A fragment's root view is null before its view is created and after it is destroyed;
            // in that case the lookup returns null without searching.
            if (rootView != null) {
                view = rootView.findViewById(id);
            }
        }

        return view;
    }

    boolean isActivityContainer() {
        return target instanceof Activity;
    }

    /**
     * A fragment returns null from getActivity while it is not attached, which is why the result
     * is nullable.
     */
    @Nullable
    public Activity getActivity() {
        if (target instanceof Activity) {
            return (Activity) target;
        } else if (target instanceof Fragment) {
            return ((Fragment) target).getActivity();
        } else if (target instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) target).getActivity();
        } else {
            // The constructor already limits target to the three types above, so this branch is
            // not reached.
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or"
                    + " [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }

    /**
     * A framework Fragment supplies its Activity as the context, while a support Fragment supplies
     * its own getContext. Either may be null while the fragment is detached.
     */
    @Nullable
    public Context getContext() {
        if (target instanceof Activity) {
            return (Activity) target;
        } else if (target instanceof Fragment) {
            return ((Fragment) target).getActivity();
        } else if (target instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) target).getContext();
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or"
                    + " [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }
}
