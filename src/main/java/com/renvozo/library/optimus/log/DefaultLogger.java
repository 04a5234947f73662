/*
 * Writes through Android Log, choosing the priority by method, and drops a message when the stored
 * level exceeds that method's threshold.
 */
package com.renvozo.library.optimus.log;

import android.util.Log;

import com.renvozo.library.optimus.store.RecordStore;

/**
 * 默认的Log打印还是使用Android自身的Log进行处理操作
 */
public class DefaultLogger implements RecordStore {
    private int level = 0;

    @Override
    public int getCode() {
        return level;
    }

    @Override
    public void setCode(int code) {
        level = code;
    }

    @Override
    public void storeValue(String key, String value) {
        // Thresholds are debug 1, info 2, warn 3 and error 4. Example: at level 3 only updateValue
        // and replaceValue print; level 5 or above prints nothing; the default of 0 prints
        // everything.
        if (level <= 2) {
            Log.i(key, value);
        }
    }

    @Override
    public void deleteValue(String key, String value) {
        if (level <= 1) {
            Log.d(key, value);
        }
    }

    @Override
    public void updateValue(String key, String value) {
        if (level <= 3) {
            Log.w(key, value);
        }
    }

    @Override
    public void replaceValue(String key, String value) {
        if (level <= 4) {
            Log.e(key, value);
        }
    }
}
