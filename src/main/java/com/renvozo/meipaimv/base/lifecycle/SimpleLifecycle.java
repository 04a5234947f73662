/*
 * Base observer that attaches itself to its owner's lifecycle when constructed and detaches on
 * destroy. It gives empty defaults for every other callback, so a subclass overrides only the
 * events it needs.
 */
package com.renvozo.meipaimv.base.lifecycle;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

public abstract class SimpleLifecycle implements BaseLifecycle {

    protected final LifecycleOwner owner;

    protected SimpleLifecycle(@NonNull LifecycleOwner owner) {
        this.owner = owner;
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Subclasses that override this must call super; otherwise the observer stays attached to the
     * owner's lifecycle after destroy.
     */
    @CallSuper
    @Override
    public void onDestroy() {
        if (owner != null) {
            owner.getLifecycle().removeObserver(this);
        }
    }

    /**
     * The owner parameter hides the field of the same name inside this method.
     */
    @Override
    public void onAny(LifecycleOwner owner, Lifecycle.Event event) {

    }
}
