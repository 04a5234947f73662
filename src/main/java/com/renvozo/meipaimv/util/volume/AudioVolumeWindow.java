/*
 * Shows a small overlay window with a volume icon and level bar near the top of an activity, and
 * hides it after a period with no updates. One window at a time is tracked through a static weak
 * reference; obtainForActivity returns it only for the activity that created it and destroys it
 * otherwise. The constructor adds the view and fades it in over 250 ms, and when the fade ends the
 * hide timer is posted for 3 s. Each updateVolume restarts that timer unless the fade-in is still
 * running. On timeout the view fades out and destroy removes it, after which the instance ignores
 * updates.
 */
package com.renvozo.meipaimv.util.volume;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meipaimv.common.R;

import java.lang.ref.WeakReference;

public class AudioVolumeWindow {
    private Activity activity;

    /**
     * Weak, so this static field alone does not keep a window alive; destroy clears it.
     */
    private static WeakReference<AudioVolumeWindow> instance;
    /**
     * True only during the fade-in; while set, updateVolume leaves posting the timer to the
     * fade-in's end listener.
     */
    private boolean animating;
    /**
     * Bound to the main looper, so the hide timer and its fade-out run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View windowView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private AudioVolumeProgressBar volumeBar;
    private ImageView volumeIcon;
    private int currentIconRes = R.drawable.audio_volume_up_ic;

    private int currentVolume;
    private int maxVolume;

    /**
     * Set by destroy so that late updateVolume calls do nothing.
     */
    private boolean destroyed;

    /**
     * Drops pending callbacks and any running animation, fades the view out, then destroys the
     * window.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            AudioVolumeHelper.log("audio window on timer timeout");

            handler.removeCallbacksAndMessages(null);
            if (windowView != null) {
                cancelAnimation();
                windowView.animate().alpha(0f).setDuration(250L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        destroy();
                    }
                }).start();
            }
        }
    };

    @Nullable
    static AudioVolumeWindow obtainForActivity(Activity activity) {
        // Returns null both when nothing is current and when the current window belonged to
        // another activity, so the caller builds a new one.
        AudioVolumeWindow instanceLocal = (instance == null) ? null : instance.get();
        AudioVolumeHelper.log("get audio window instance = " + instanceLocal);
        if (instanceLocal != null) {
            if (instanceLocal.activity != activity) {
                AudioVolumeHelper.log("audio window instance not belongs to current activity");
                instanceLocal.destroy();
                instanceLocal = null;
            }
        }
        return instanceLocal;
    }

    static void dismissCurrent() {
        AudioVolumeWindow audioVolumeWindow = (instance == null) ? null : instance.get();
        if (audioVolumeWindow != null) {
            audioVolumeWindow.destroy();
        }
    }

    AudioVolumeWindow(Activity activity, int currentVolume, int maxVolume) {
        AudioVolumeHelper.log("create new audio window = " + this + ", parent activity = " + activity);
        this.activity = activity;
        this.maxVolume = maxVolume;
        this.currentVolume = currentVolume;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.width = DensityUtils.dpToPx(171f);
        int topPadding = DensityUtils.dpToPx(30f);
        Resources resources = BaseApplication.getApplication().getResources();
        // Centers the 30 dp window within the top action bar height; for example, a 144 px bar and
        // a 90 px window give y = 27 px.
        layoutParams.y = (int) ((resources.getDimensionPixelSize(R.dimen.top_action_bar_height) - topPadding) / 2f);
        layoutParams.height = topPadding;
        // Not focusable, so key events such as further volume presses keep reaching the activity;
        // not touch modal, so touches outside the window pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        addWindowView(activity);
        // Registered as current only after the view has been attached.
        instance = new WeakReference<>(this);
        destroyed = false;
    }

    private void addWindowView(Context context) {
        // Inflated without a parent because the WindowManager, not a view tree, hosts it.
        windowView = LayoutInflater.from(context).inflate(R.layout.dialog_audio_volume_window, null);
        volumeIcon = (ImageView) windowView.findViewById(R.id.iv_audio_volume_window);
        volumeBar =  (AudioVolumeProgressBar) windowView.findViewById(R.id.pb_audio_volume_window);
        // Max is set before progress because only setProgress redraws.
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(currentVolume);
        windowManager.addView(windowView, layoutParams);
        animating = true;
        // Starts transparent so the fade-in runs from 0 to 1.
        windowView.setAlpha(0);
        windowView.animate().alpha(1f).setDuration(250L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AudioVolumeHelper.log("audio window on show animation end");
                animating = false;
                // The hide timer starts only when the fade-in ends; updates that arrive during the
                // fade do not post it.
                handler.postDelayed(hideRunnable, 3000L);
            }
        }).start();
    }

    private void cancelAnimation() {
        if (windowView != null) {
            // Clearing the listener before cancelling keeps the cancel from reaching the end
            // callbacks, which would otherwise destroy the window or post the hide timer.
            windowView.clearAnimation();
            windowView.animate().setListener(null).cancel();
        }
    }

    /**
     * Stops the timer and animation, removes the view synchronously if it is still attached, and
     * drops the static reference and view fields.
     */
    public void destroy() {
        destroyed = true;
        AudioVolumeHelper.log("destroy audio window = " + this);
        handler.removeCallbacksAndMessages(null);
        if (instance != null) {
            instance.clear();
        }
        instance = null;
        cancelAnimation();
        if (windowManager != null && windowView != null) {
            // Removes the view only while it is still attached to the window manager.
            if (windowView.getParent() != null) {
                windowManager.removeViewImmediate(windowView);
            }
        }
        windowView = null;
        windowManager = null;
        volumeBar = null;
    }

    public void updateVolume(int newVolume, boolean volumeUp) {
        // Clears any pending hide timer first; it is posted again below when no fade-in is
        // running.
        handler.removeCallbacksAndMessages(null);

        AudioVolumeHelper.log("audio window update volume = " + newVolume + ", volumeUp = " + volumeUp);
        if (destroyed) {
            AudioVolumeHelper.log("audio window was destroyed");
            return;
        }

        // Clamped to 0..maxVolume, so -1 becomes 0 and 20 with a max of 15 becomes 15.
        newVolume = Math.max(0, newVolume);
        newVolume = Math.min(maxVolume, newVolume);

        if (volumeBar != null) {
            volumeBar.setProgress(newVolume);
        }

        if (volumeIcon != null) {
            int iconRes;
            // Zero shows the mute icon in either direction; otherwise the icon follows the key
            // pressed.
            if (volumeUp) {
                if (newVolume > 0) {
                    iconRes = R.drawable.audio_volume_up_ic;
                } else {
                    iconRes = R.drawable.audio_volume_mute_ic;
                }
            } else {
                if (newVolume > 0) {
                    iconRes = R.drawable.audio_volume_down_ic;
                } else {
                    iconRes = R.drawable.audio_volume_mute_ic;
                }
            }

            // currentIconRes starts as the up icon, so a first up press with volume above 0 does
            // not reload the drawable.
            if (iconRes != this.currentIconRes) {
                this.currentIconRes = iconRes;
                volumeIcon.setImageResource(iconRes);
            }
        }
        // Outside the fade-in, a running fade-out is cancelled and the view made opaque again, so
        // a press during the fade-out keeps the window instead of destroying it.
        if (!animating) {
            AudioVolumeHelper.log("reset audio window timer");
            if (windowView != null) {
                cancelAnimation();
                windowView.setAlpha(1f);
            }
            handler.postDelayed(hideRunnable, 3000L);
        }
    }
}
