/*
 * Holds the cached AB session: a list of codes with hit counts, the last access time, a timeout
 * and a version. It is stored as one JSON string. parse reads that string, merge folds in a server
 * reply, and toString reserializes only when a change set the dirty flag. toString also restarts
 * an expired session first, so reading it can change it.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class SessionData {

    public static final String SESSIONAL_AB = "sessional_data";
    private static final String KEY_AB_CODES = "ab_codes";
    private static final String KEY_LAST_ACCESS = "last_access";
    private static final String KEY_TIMEOUT = "timeout";

    /**
     * Caches the last parsed or serialized string; toString returns it unchanged unless dirty is
     * set.
     */
    private String json = null;
    private boolean dirty = false;
    private AbCode[] codes = null;
    private long lastAccess = 0;
    /**
     * Timeout in milliseconds; 0 means the session never expires.
     */
    private long timeout = 0;
    private String version = "3.2.6";

    public SessionData() {
    }

    public static SessionData parse(String json) {
        SessionData sd = null;

        // Null or empty input yields null; callers then create a new session or return "".
        if (json == null || TextUtils.isEmpty(json)) {
            return sd;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            sd = new SessionData();
            // A missing ab_codes array throws, so the whole session parses as null.
            JSONArray jarrCodes = jsonObject.getJSONArray(KEY_AB_CODES);
            int len = jarrCodes.length();

            ArrayList<AbCode> list = new ArrayList<AbCode>(len);
            for (int i = 0; i < len; ++i) {
                JSONObject jsonAbCode = jarrCodes.getJSONObject(i);
                // Entries without an integer code are dropped.
                AbCode code = AbCode.parse(jsonAbCode, true);
                if (code != null) {
                    list.add(code);
                }
            }

            sd.codes = list.toArray(new AbCode[list.size()]);
            sd.timeout = jsonObject.optInt(KEY_TIMEOUT, 0);
            // A missing last_access counts as now, so such a session starts fresh.
            sd.lastAccess = jsonObject.optLong(KEY_LAST_ACCESS, System.currentTimeMillis());
            sd.version = jsonObject.optString("version", "3.2.6");

            sd.json = json;
            // Marked dirty so the first toString reserializes to the normalized form, without the
            // dropped entries.
            sd.dirty = true;
        } catch (Exception e) {
            e.printStackTrace();
            sd = null;
        }
        return sd;
    }

    /**
     * On a JSONException, json keeps its previous value.
     */
    private void serialize() {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();

            jsonStringer.key(KEY_AB_CODES).array();
            if (codes != null) {
                for (int i = 0; i < codes.length; ++i) {
                    codes[i].writeTo(jsonStringer);
                }
            }
            jsonStringer.endArray();

            jsonStringer.key(KEY_LAST_ACCESS).value(lastAccess);
            jsonStringer.key(KEY_TIMEOUT).value(timeout);
            jsonStringer.key("version").value(version);

            jsonStringer.endObject();
            this.json = jsonStringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void refreshAccess() {
        lastAccess = System.currentTimeMillis();
        dirty = true;
    }

    /**
     * The server list becomes the new set of codes. A code already stored keeps its stored object
     * and count, a new code takes the server's hit_count, and stored codes absent from the reply
     * are dropped. Example: stored [1 (count 3), 2] merged with server [2, 5] gives [2 (stored),
     * 5].
     */
    public void merge(JSONObject local, long access) {
        try {
            JSONArray jarrCodes = local.getJSONArray(KEY_AB_CODES);
            int len = jarrCodes.length();

            ArrayList<AbCode> list = new ArrayList<AbCode>(len);
            for (int i = 0; i < len; ++i) {
                JSONObject jsonAbCode = jarrCodes.getJSONObject(i);
                AbCode code = AbCode.parse(jsonAbCode, false);
                if(code != null) {
                    if(codes != null) {
                        boolean exist = false;
                        for(int j = 0; j < codes.length; ++j) {
                            if(codes[j].getCode() == code.getCode()) {
                                list.add(codes[j]);
                                exist = true;
                                break;
                            }
                        }
                        if(!exist) {
                            list.add(code);
                        }
                    } else {
                        list.add(code);
                    }
                }
            }

            codes = list.toArray(new AbCode[list.size()]);
            // The server's "session" value is in seconds: 1800 becomes 1,800,000 ms, and a missing
            // value gives 0, which never expires.
            timeout = local.optInt("session", 0) * 1000L;
            lastAccess = access;
        } catch (Exception e) {
            e.printStackTrace();
        }

        dirty = true;
    }

    public boolean isExpired() {
        // Example: with a timeout of 1,800,000 ms, a lastAccess 31 minutes ago is expired.
        return timeout > 0 && System.currentTimeMillis() - lastAccess > timeout;
    }

    /**
     * Restarts the session: all counts go back to 0 and the access time becomes now.
     */
    public void touchAll() {
        if (codes != null) {
            for (AbCode code : codes) {
                code.resetCount();
            }
        }
        lastAccess = System.currentTimeMillis();
        dirty = true;
    }

    @Override
    public String toString() {
        // Serializing an expired session resets it first, so the returned string never holds stale
        // counts.
        if (isExpired()) {
            touchAll();
        }

        if (dirty) {
            dirty = false;
            serialize();
        }
        return json;
    }
}
