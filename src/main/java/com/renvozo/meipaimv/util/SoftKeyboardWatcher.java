/*
 * Detects the soft keyboard opening and closing by watching global layout passes of a view tree,
 * and tells the listener on each change. Dialog mode compares the root height with the previous
 * pass; the other mode compares the root height with the visible window frame. The constructor
 * attaches the watcher itself. The attached flag guards attach and detach so repeated calls are
 * harmless, and detach resets the open state.
 */
package com.renvozo.meipaimv.util;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.ApplicationConfigure;

public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardChanged(boolean isShow);
    }

    private final static String logTag = SoftKeyboardWatcher.class.getSimpleName();

    private KeyboardListener listener;

    /**
     * Fixed at construction; it chooses the detection rule in onGlobalLayout.
     */
    private boolean isDialog;

    private View rootView;

    private boolean keyboardOpened;
    /**
     * Used only in dialog mode. It starts at 0, so the first pass only records a height, and
     * detach does not reset it.
     */
    private int lastContentHeight;
    private boolean attached = false;

    /**
     * A null root view is logged and leaves the watcher unattached, with rootView null.
     */
    public SoftKeyboardWatcher(View rootView, boolean isDialog) {
        if (null == rootView) {
            Debug.warn(logTag, "rootView is null");
            return;
        }
        this.rootView = rootView;
        this.isDialog = isDialog;
        if (null != this.rootView) {
            attach();
        }
    }

    public void attach() {
        if (!attached) {
            attached = true;
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    /**
     * May be set after attaching. Changes seen before that still update keyboardOpened but are not
     * reported.
     */
    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void detach() {
        if (null == rootView || !attached) {
            return;
        }
        // removeOnGlobalLayoutListener arrived in API 16; older versions use the deprecated name
        // for the same removal.
        if (Build.VERSION.SDK_INT >= 16) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        attached = false;
        keyboardOpened = false;
    }

    @Override
    public void onGlobalLayout() {
        int contentViewHeight = rootView.getRootView().getHeight();
        if (ApplicationConfigure.isInternalBuild()) {
            Debug.warn(logTag, "isDialog= " + isDialog + "  lastContentViewHeight= " + lastContentHeight + "  contentViewHeight= " + contentViewHeight + "  isSoftKeyboardOpened= " + keyboardOpened);
        }
        if (isDialog) {
            // Only a shrink while closed or a growth while open flips the state, so equal heights
            // and repeated shrinks send nothing. Example: 1920 then 1100 reports open, and 1100
            // then 1920 reports closed.
            if (!keyboardOpened && contentViewHeight < lastContentHeight) {
                keyboardOpened = true;
                if (null != listener) {
                    listener.onKeyboardChanged(keyboardOpened);
                }
            } else if (keyboardOpened && contentViewHeight > lastContentHeight) {
                keyboardOpened = false;
                if (null != listener) {
                    listener.onKeyboardChanged(keyboardOpened);
                }
            }
            lastContentHeight = contentViewHeight;
        } else {
            Rect preWindowRect = new Rect();
            rootView.getWindowVisibleDisplayFrame(preWindowRect);
            // The part of the root height that the window frame does not show, mostly the
            // keyboard. Example: a root of 1920 with 1100 visible gives 820, above the quarter of
            // 480, so it reports open. Once the difference drops under 480 it reports closed, and
            // exactly 480 leaves the state as it is.
            int heightDiff = contentViewHeight - (preWindowRect.bottom - preWindowRect.top);
            if (!keyboardOpened && heightDiff > contentViewHeight / 4) {
                keyboardOpened = true;
                if (null != listener) {
                    listener.onKeyboardChanged(keyboardOpened);
                }
            } else if (keyboardOpened && heightDiff < contentViewHeight / 4) {
                keyboardOpened = false;
                if (null != listener) {
                    listener.onKeyboardChanged(keyboardOpened);
                }
            }
        }
    }
}
