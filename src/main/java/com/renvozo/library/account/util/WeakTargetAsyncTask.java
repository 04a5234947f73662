package com.renvozo.library.account.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Holds the target weakly so a pending task does not keep an Activity or Fragment alive. A null
 * target means onResult is never called.
 */
public abstract class WeakTargetAsyncTask<Target, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private WeakReference<Target> targetRef;

    // Called with the result only while the target is still alive and attached
    protected abstract void onResult(@NonNull Target target, Result result);

    protected void onPrepare(Target target) {
    }

    public WeakTargetAsyncTask(Target target) {
        if (target != null) {
            this.targetRef = new WeakReference<>(target);
        }
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Result result) {
        Target target;
        // The result is dropped when the target has been collected, its Activity is finishing, or
        // its Fragment is no longer added.
        if (this.targetRef != null && (target = this.targetRef.get()) != null) {
            if (!(target instanceof Activity) || !((Activity) target).isFinishing()) {
                if (!(target instanceof Fragment) || ((Fragment) target).isAdded()) {
                    onResult(target, result);
                }
            }
        }
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        Target target = null;
        if (this.targetRef != null) {
            target = this.targetRef.get();
        }
        // Unlike onResult, this is called even with a null or collected target, so overrides must
        // handle null.
        onPrepare(target);
    }
}
