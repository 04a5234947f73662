/*
 * Holds one AB code and its count. It can read either the stored session form ("code"/"count") or
 * the server form ("ab_code"/"hit_count"), and it always writes the stored form back, so
 * SessionData can reread its own output with local set to true.
 */
package com.renvozo.library.abtesting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class AbCode {

    private int code;
    private int count;

    private AbCode() {
    }

    /**
     * A missing or non-integer code key makes this return null; a missing count defaults to 0.
     */
    public static AbCode parse(JSONObject jsonObject, boolean local) {
        AbCode code = null;
        try {
            code = new AbCode();
            if (local) {
                code.code = jsonObject.getInt(KEY_CODE);
                code.count = jsonObject.optInt(KEY_COUNT, 0);
            } else {
                code.code = jsonObject.getInt(KEY_AB_CODE);
                code.count = jsonObject.optInt(KEY_HIT_COUNT, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            code = null;
        }
        return code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Writes only the local keys, matching parse(..., true).
     */
    public void writeTo(JSONStringer jsonStringer) {
        try {
            jsonStringer.object().key(KEY_CODE).value(code).key(KEY_COUNT).value(count).endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by SessionData.touchAll when an expired session restarts.
     */
    public void resetCount() {
        count = 0;
    }

    private static final String KEY_CODE = "code";
    private static final String KEY_COUNT = "count";

    private static final String KEY_AB_CODE = "ab_code";
    private static final String KEY_HIT_COUNT = "hit_count";

}
