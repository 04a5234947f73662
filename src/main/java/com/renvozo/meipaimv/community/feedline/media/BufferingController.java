/*
 * Shows a buffering indicator through a main-looper Handler: startBuffering posts a message after
 * mCurrentDelay ms, and its handler calls onShow unless the host reports an error, then zeroes the
 * delay. stopBuffering cancels that message and calls onHide on the main thread. The view is
 * fetched from BufferHost on every call, and a null view turns start and stop into no-ops. reset
 * restores the first positive delay passed to setDelay.
 */
package com.renvozo.meipaimv.community.feedline.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.feedline.media.listener.BufferViewListener;

/**
 * Shows the buffer view after a delay once buffering starts and hides it again when buffering ends.
 */
public class BufferingController {

    public interface BufferHost {
        boolean isPrepared();

        boolean hasError();

        void pausePlayback();

        BufferViewListener getBufferView();
    }

    private static final int MSG_SHOW_BUFFER = 0x2;

    private BufferHost mHost;
    /**
     * Stays -1 until setDelay gets a positive value. reset copies it into mCurrentDelay, and
     * Handler treats a negative delay as no wait.
     */
    private int mInitialDelay = -1;
    private int mCurrentDelay = 0;
    private boolean mIsIdle = true;
    private boolean mPending;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (mHost.getBufferView() != null) {
                if (!mHost.hasError()) {
                    mHost.getBufferView().onShow();
                }
                setDelay(0);
            }
            mPending = false;
        }
    };

    public BufferingController(@NonNull BufferHost host) {
        mHost = host;
    }

    public void startBuffering() {
        if (mHost.getBufferView() != null) {
            applyBufferState(0);
        }
    }

    /**
     * Only the first positive value becomes the initial delay. For example, setDelay(500), then
     * setDelay(0), then reset leaves mCurrentDelay at 500.
     */
    public void setDelay(int delayMs) {
        if (mInitialDelay == -1 && delayMs > 0) {
            mInitialDelay = delayMs;
        }
        mCurrentDelay = delayMs;
    }

    public void stopBuffering() {
        if (mHost.getBufferView() != null) {
            applyBufferState(8);
        }
    }

    public void reset() {
        cancelPending();
        mIsIdle = true;
        mCurrentDelay = mInitialDelay;
    }

    @SuppressWarnings(value = {"WeakerAccess"})
    public void release() {
        reset();
        mHost.pausePlayback();
    }

    // state 0 schedules showing the buffer view, any other state hides it
    private void applyBufferState(int state) {
        switch (state) {
            case 0: {
                // While a positive delay is already pending, repeated starts keep the running
                // timer instead of restarting it.
                if (mCurrentDelay <= 0 || !mPending) {
                    mIsIdle = false;
                    mPending = true;
                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_BUFFER, mCurrentDelay);
                }
                break;
            }

            default:
                if (!mIsIdle) {
                    // A prepared host gets a zero delay, so a later rebuffer shows at once.
                    if (mHost.isPrepared()) {
                        setDelay(0);
                    }
                    mPending = false;
                    cancelPending();
                    // onHide touches the view, so off the main thread it is posted to the main
                    // looper.
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        mHost.getBufferView().onHide();
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mHost.getBufferView().onHide();
                            }
                        });
                    }
                }
                break;
        }
    }

    private void cancelPending() {
        mHandler.removeMessages(MSG_SHOW_BUFFER);
    }

}
