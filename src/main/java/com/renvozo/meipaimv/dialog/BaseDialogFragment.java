/*
 * Wraps the support-library dialog fragment so that repeated or late show and dismiss calls are
 * tolerated. show refuses a fragment that is already added, resumed, visible, removing or
 * detached, and it commits with state loss allowed. Every dismissal first clears pending handler
 * work on the dialog through DialogHelper. Key events are forwarded to an optional listener.
 */
package com.renvozo.meipaimv.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

/**
 * 基础dialog
 */
public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {
    /**
     * Consulted by onKey; when it is null, onKey returns false so the key falls through to default
     * handling.
     */
    protected DialogInterface.OnKeyListener keyListener;

    @Override
    public void dismiss() {
        // Pending messages are cleared before teardown so none of them run against a dismissed
        // dialog.
        DialogHelper.cancelPendingCallbacks(getDialog());
        // Exceptions from the framework dismiss, such as one raised after state is saved, are
        // printed instead of propagated.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        DialogHelper.cancelPendingCallbacks(getDialog());
        super.dismissAllowingStateLoss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyListener != null && keyListener.onKey(dialog, keyCode, event);
    }

    /**
     * @return commit返回的id，未提交或提交失败时为-1
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int ret;
        // Each of these states means the fragment is already in a manager or leaving one, so it is
        // not added again and -1 is returned.
        if (isResumed() || isAdded() || isVisible() || isRemoving() || isDetached()) {
            ret = -1;
        } else {
            try {
                ret = transaction.add(this, tag).commitAllowingStateLoss();
            } catch (Exception e) {
                ret = -1;
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The commit id returned by the transaction overload is discarded.
        show(manager.beginTransaction(), tag);
    }
}
