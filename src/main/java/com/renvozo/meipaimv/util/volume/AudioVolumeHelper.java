/*
 * Replaces the volume keys' default handling with an in-app volume window for the music stream.
 * handleKeyDown consumes volume up and down while the activity is not finishing. The first press
 * only shows an AudioVolumeWindow with the current level; later presses, while that window is
 * still up for the same activity, step the volume once and refresh the display. The AudioManager
 * is fetched once from the application context and kept in a static field. dismissWindow closes
 * whatever window is current.
 */
package com.renvozo.meipaimv.util.volume;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * 处理音量调节逻辑
 */

public class AudioVolumeHelper {

    private static AudioManager audioManager;

    public static int getMaxVolume(AudioManager audioManager) {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getCurrentVolume(AudioManager audioManager) {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void increaseVolume(AudioManager audioManager) {
        // Flags of 0 request no system volume panel or sound, so the custom window is the only
        // feedback.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    public static void decreaseVolume(AudioManager audioManager) {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    static void log(String content) {
    }

    public static void dismissWindow() {
        AudioVolumeWindow.dismissCurrent();
    }

    /**
     * Returns true only for the two volume keys, so callers can let other keys through; event must
     * be non-null whenever the activity is live.
     */
    public static boolean handleKeyDown(Activity activity, KeyEvent event) {
        boolean handled = false;
        if (activity != null && !activity.isFinishing()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    AudioVolumeHelper.log("onKeyDown: KEYCODE_VOLUME_DOWN");
                    AudioVolumeHelper.showVolumeWindow(activity, false);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    AudioVolumeHelper.log("onKeyDown: KEYCODE_VOLUME_UP");
                    AudioVolumeHelper.showVolumeWindow(activity, true);
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * Runs under the class lock, so concurrent calls cannot interleave the lazy AudioManager setup
     * with window creation.
     */
    private synchronized static void showVolumeWindow(Activity activity, boolean isTurnUp) {
        if (audioManager == null) {
            // The application context keeps the static field from holding on to an activity.
            audioManager = getAudioManager(activity.getApplicationContext());
        }
        AudioVolumeWindow audioVolumeWindow = AudioVolumeWindow.obtainForActivity(activity);
        if (audioVolumeWindow == null) {
            // A new window shows the level without changing it, so the press that opens the window
            // does not adjust the volume.
            audioVolumeWindow = new AudioVolumeWindow(
                    activity,
                    getCurrentVolume(audioManager),
                    getMaxVolume(audioManager));
        } else {
            if (isTurnUp) {
                increaseVolume(audioManager);
            } else {
                decreaseVolume(audioManager);
            }
        }
        //更新窗口显示的音量
        audioVolumeWindow.updateVolume(getCurrentVolume(audioManager), isTurnUp);
    }
}
