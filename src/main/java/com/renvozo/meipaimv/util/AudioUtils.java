package com.renvozo.meipaimv.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {

    public static AudioManager getAudioManager(Context context) {
        // The caller must pass a non-null context.
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 申请使用音频流。每一次应用程序想要播放声音的时候，它必须要请求获取音频焦点
     *
     * @param context
     * @return true:请求成功 false:请求失败
     */
    public static boolean requestAudioFocus(Context context) {
        AudioManager audioManager = getAudioManager(context);

        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(null,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        // Only AUDIOFOCUS_REQUEST_GRANTED counts as success, and a delayed or failed grant returns
        // false. No listener is registered, so focus-loss callbacks are not received.
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
            return true;
        } else {
            return false;
        }
    }
}
