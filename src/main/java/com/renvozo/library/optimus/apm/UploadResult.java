/*
 * Holds a server reply as a code and an extCode, both -1 until parsed, and maps them to a message.
 * parseResponse reads the two ints from JSON, and isSuccess requires both to be 0. getMessage
 * prefers an explicitly set message, then picks a fixed string by code and, for other nonzero
 * codes, by extCode.
 */
package com.renvozo.library.optimus.apm;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResult {

    private int code = -1;
    private int extCode = -1;
    private String message;
    private String rawJson = null;

    /**
     * Empty or unparsable text gives a result with both codes at -1 and no raw JSON; missing keys
     * also default to -1 through optInt. rawJson is stored only after the text parses.
     */
    public static UploadResult parseResponse(final String json) {
        UploadResult result = new UploadResult();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jSon = new JSONObject(json);
                result.setRawJson(json);
                result.setCode(jSon.optInt("code", -1));
                result.setExtCode(jSon.optInt("extCode", -1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return this.code == 0 && this.extCode == 0;
    }

    /**
     * For example, code 0 with no message set returns null, and code -1 returns the same string as
     * the extCode default. Code 5 with extCode 3 returns the string for extCode 3.
     */
    public String getMessage() {
        if (!TextUtils.isEmpty(this.message)) {
            return this.message;
        }
        switch (this.code) {
            case 0: {
                return null;
            }
            case -1: {
                return "\u8bf7\u6c42\u5931\u8d25";
            }
            default: {
                return this.getErrorMessage();
            }
        }
    }

    /**
     * extCode values 1 to 5 each have their own string. Any other value, including -1, falls back
     * to the string also used for code -1.
     */
    private String getErrorMessage() {
        switch (this.extCode) {
            case 1: {
                return "\u83b7\u53d6requestbody\u53d1\u751f\u4e0d\u53ef\u9884\u77e5\u7684\u5f02\u5e38";
            }
            case 2: {
                return "\u534f\u8bae\u89e3\u6790\u5931\u8d25 ";
            }
            case 3: {
                return "\u534f\u8bae\u53ef\u80fd\u88ab\u7be1\u6539 ";
            }
            case 4: {
                return "\u534f\u8bae\u540e\u7eed\u5904\u7406\u5931\u8d25 ";
            }
            case 5: {
                return "\u5176\u5b83\u539f\u56e0";
            }
            default: {
                return "\u8bf7\u6c42\u5931\u8d25";
            }
        }
    }

    public void setExtCode(final int extCode) {
        this.extCode = extCode;
    }

    public void setRawJson(final String rawJSon) {
        this.rawJson = rawJSon;
    }

    public String getRawJson() {
        return this.rawJson;
    }
}
