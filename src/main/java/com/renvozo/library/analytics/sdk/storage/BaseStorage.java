/*
 * Keeps a key-value map in memory as a JSON object loaded from one file, and writes it back
 * lazily. markInitialized reads the file, then registers this object as a main-thread idle
 * handler. Every put or overlay marks the map dirty, and the next idle callback saves it, raising
 * the PREFS_VERSION counter stored inside the same JSON. Subclasses override load, save or the
 * accessors to add a backup copy, reloading on change, or read-only behaviour.
 */
package com.renvozo.library.analytics.sdk.storage;

import android.os.MessageQueue;

import com.renvozo.library.analytics.sdk.deviceinfo.JsonUtil;
import com.renvozo.library.analytics.sdk.file.ManagedFile;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.task.Initializable;
import com.renvozo.library.analytics.sdk.task.TaskManager;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseStorage implements MessageQueue.IdleHandler, Initializable, Storage {


    /**
     * Null until load runs, so any get or put before markInitialized throws NullPointerException;
     * isInitialized tests exactly this.
     */
    protected JsonUtil.JsonWrapper data;
    
    protected ManagedFile file;

    /**
     * Set by every put and by each key that overlayJson copies. It is cleared only after a
     * successful write, so a failed save is retried at the next idle callback.
     */
    private boolean dirty = false;

    BaseStorage(ManagedFile file) {
        this.file = file;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return data.getInt(key, defaultValue);
    }

    public long getVersion() {
        return data.getLong("PREFS_VERSION", 0L);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return data.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return data.getString(key, defaultValue);
    }

    protected void overlayFrom(BaseStorage sourceStorage, boolean overlayVersion) {
        overlayJson(sourceStorage.data.getJsonObject(), overlayVersion);
    }


    protected void overlayJson(JSONObject source, boolean ignoreVersion) {
        Iterator<String> it = source.keys();
        JSONObject target = data.getJsonObject();
        int errorCount = 0;
        while (it.hasNext()) {
            String key = it.next();
            // With ignoreVersion false, the source's PREFS_VERSION is skipped so this storage
            // keeps its own counter. For example, source {a:1, PREFS_VERSION:5} copies only a.
            // Keys already present are overwritten.
            if (ignoreVersion || !"PREFS_VERSION".equals(key)) {
                try {
                    target.put(key, source.get(key));
                    dirty = true;
                } catch (JSONException e) {
                    errorCount++;
                    Logger.warn("JsonStorage", "Failed put json on overlayJsonValue:" + key);
                }
            }
        }
        Logger.info("JsonStorage", "OverlayJsonValue end! errorCount:" + errorCount);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return data.getBoolean(key, defaultValue);
    }

    @Override
    public Storage putInt(String key, int value) {

        data.putInt(key, value);
        dirty = true;
        return this;
    }

    @Override
    public Storage putLong(String key, long value) {
        data.putLong(key, value);
        dirty = true;
        return this;
    }

    @Override
    public Storage putString(String key, String value) {
        data.putString(key, value);
        dirty = true;
        return this;
    }

    @Override
    public Storage putBoolean(String key, boolean value) {
        data.putBoolean(key, value);
        dirty = true;
        return this;
    }

    protected void load() {

        JSONObject object = null;
        try {

            try {
                String json = file.readText();
                object = new JSONObject(json);
                Logger.info("JsonStorage", "Successful load json:" + file.getPath());
            } catch (IOException e) {
                Logger.error("JsonStorage", "Failed read json file:" + file.getPath());
            } catch (JSONException e) {
                Logger.error("JsonStorage", "Failed init json:" + file.getPath());
            }
        } finally {
            // A missing, unreadable or malformed file ends here with an empty object, so data is
            // never null after load.
            if (object == null) {
                object = new JSONObject();
            }
        }
        data = JsonUtil.wrap(object);
    }

    protected void save() {
        JsonUtil.JsonWrapper ds = data;
        // The counter rises before writing, so version 3 is saved as 4. If the write fails, the
        // in-memory value stays raised and the retry adds one more.
        ds.putLong("PREFS_VERSION", getVersion() + 1);
        JSONObject object = ds.getJsonObject();

        try {
            file.write(object.toString());
            dirty = false;
            Logger.debug("JsonStorage", "Successful save json:" + file.getPath());
        } catch (IOException e) {
            Logger.error("JsonStorage", "Failed save json:" + file.getPath());
        }
    }


    ManagedFile getFile() {
        return file;
    }


    @Override
    public void markInitialized() {
        load();
        TaskManager.addIdleHandler(this);
    }

    @Override
    public boolean isInitialized() {
        return data != null;
    }

    @Override
    public boolean queueIdle() {
        if (dirty) {
            save();
        }
        // Returning true keeps the handler registered for every later idle moment.
        return true;
    }
}
