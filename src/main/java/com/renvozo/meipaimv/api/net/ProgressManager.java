/*
 * Lazily created singleton that keeps the latest ProgressData for each key object and at most one
 * ProgressListener per key. It pushes a key's stored data to that key's listener whenever the data
 * changes. updateState records only a state change, while updateProgress replaces the whole
 * record; both end in refresh, which looks up the listener and hands it the current data.
 */
package com.renvozo.meipaimv.api.net;

import com.renvozo.meipaimv.api.net.listener.ProgressListener;

import java.util.HashMap;

public class ProgressManager {
    private final static String TAG = ProgressManager.class.getName();
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ProgressManager INSTANCE = null;
    private final HashMap<Object, ProgressData> progressData;
    private final HashMap<Object, ProgressListener> listeners;

    private ProgressManager(){
        listeners = new HashMap<Object, ProgressListener>();
        progressData = new HashMap<Object, ProgressData>();
    }

    public static ProgressManager getInstance(){
        // The outer check skips locking once the instance exists; the inner check, under the class
        // lock, stops two threads that both saw null from each building one.
        if(INSTANCE == null){
            synchronized (ProgressManager.class){
                if(INSTANCE == null){
                    INSTANCE = new ProgressManager();
                }
            }
        }
        return INSTANCE;
    }

    private void putProgress(ProgressData data, Object flag){
        progressData.put(flag, data);
    }

    /**
     * An unknown key gets a fresh ProgressData with this state and a notification; a known key is
     * changed and reported only when its state differs, so repeating the same state notifies
     * nobody.
     */
    public void updateState(ProgressData.DownloadState state, Object flag){
        ProgressData data = progressData.get(flag);
        if(data == null){
            putProgress(new ProgressData(state), flag);
            refresh(flag);
        }else if(data.state != state){
            data.state = state;
            putProgress(data, flag);
            refresh(flag);
        }
    }

    public void updateProgress(ProgressData data, Object flag){
        putProgress(data, flag);
        refresh(flag);
    }

    public void notifyListener(Object flag){
        final ProgressListener listener = listeners.get(flag);
        if(listener!= null){
            // Passes the stored object itself, so the listener sees the same instance later
            // updates of that key modify.
            listener.onProgress(getProgress(flag));
        }
    }

    public ProgressData getProgress(Object flag){
        return progressData.get(flag);
    }

    public void refresh(final Object flag){
        notifyListener(flag);
    }

}
