/*
 * Reports whether the screen has a notch, together with the current orientation, to a listener and
 * as a FlagCount event on the default EventBus. Reports come from three sources: the initial state
 * in onCreate, each orientation change from the OrientationWatcher, and FlagHolder events received
 * on the main thread. The watcher runs only between onResume and onPause. The EventBus
 * registration lasts from onCreate to onDestroy.
 */
package com.renvozo.meipaimv.util;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.base.lifecycle.SimpleLifecycle;
import com.renvozo.meipaimv.event.FlagCount;
import com.renvozo.meipaimv.event.FlagHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotchScreenSupportDetector extends SimpleLifecycle implements OrientationWatcher.OrientationListener {

    private final OrientationWatcher notchDetector;
    private final NotchSupportListener listener;

    public NotchScreenSupportDetector(@NonNull FragmentActivity activity, @NonNull NotchSupportListener listener) {
        super(activity);
        // Passes this as the OrientationListener, so onOrientation receives changes once the
        // watcher is enabled.
        notchDetector = new OrientationWatcher(activity, this);
        this.listener = listener;
    }

    private void dispatchNotchSupport(boolean notchSupport, int orientation) {
        if (listener != null) {
            listener.onNotchSupportChanged(notchSupport, orientation);
        }
        EventBus.getDefault().post(new FlagCount(notchSupport, orientation));
    }

    @Override
    public void onOrientation(int orientation) {
        boolean has = NotchScreenUtil.hasNotchScreen();
        dispatchNotchSupport(has, orientation);
    }

    @Override
    public void onCreate() {

        EventBus.getDefault().register(this);
        // This first report goes only to the listener, uses ScreenUtils values instead of
        // NotchScreenUtil, and posts no FlagCount.
        listener.onNotchSupportChanged(ScreenUtils.hasNotch(), ScreenUtils.getDisplayRotationSide());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNotchScreenSupportChanged(FlagHolder event) {
        if (notchDetector != null) {
            int orientation = notchDetector.getOrientation();
            // Takes the notch flag from the event and the orientation from the watcher, then sends
            // both to the listener and reposts them as a FlagCount.
            dispatchNotchSupport(event.flag, orientation);
        }
    }

    @Override
    public void onPause() {
        if (notchDetector != null) {
            notchDetector.disable();
        }
    }

    @Override
    public void onResume() {
        if (notchDetector != null) {
            notchDetector.enable();
        }
    }

    public interface NotchSupportListener {
        void onNotchSupportChanged(boolean notchSupport, int orientation);
    }

}
