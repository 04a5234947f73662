/*
 * The url itself is the preference key, so a record is found only by the exact same url string.
 * deleteRecord removes one through apply, which writes in the background and reports no failure.
 */
package com.renvozo.download.http.resume;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved state of interrupted downloads, one JSON record per url ("filesize": the whole file's
 * length, "write": the bytes already written), kept in the preferences file "download_resume".
 */
public class ResumeRecordStore {

    private final SharedPreferences prefs;

    public ResumeRecordStore(Context context) {
        // Private mode: only this app can read the file.
        prefs = context.getSharedPreferences("download_resume", Context.MODE_PRIVATE);
    }

    /**
     * null when there is no record or it can't be read.
     */
    public JSONObject queryRecord(String url) {
        String value = prefs.getString(url, null);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public void deleteRecord(String url) {
        prefs.edit().remove(url).apply();
    }
}
