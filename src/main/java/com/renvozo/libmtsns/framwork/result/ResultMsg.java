/*
 * An immutable pairing of a code and a message. obtain maps a framework code to a string resource
 * name and resolves that name through the app's resources.
 */
package com.renvozo.libmtsns.framwork.result;

import android.content.Context;

import com.renvozo.libmtsns.framwork.util.SnsUtils;

/** A platform's answer: a code (see ResultCallback) and a message to show. */
public class ResultMsg {
    private final int code;
    private final String message;

    public ResultMsg(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The result for one of the framework's own codes, with its message. */
    public static ResultMsg obtain(Context context, int code) {
        String name;
        // -1006, -1008 and any unknown code all fall through to share_fail, so they share one
        // message.
        switch (code) {
            case 0:
                name = "share_success";
                break;
            case -1001:
                name = "share_processing";
                break;
            case -1002:
                name = "sns_authorize_need";
                break;
            case -1003:
                name = "login_first";
                break;
            case -1004:
                name = "share_error_params";
                break;
            case -1005:
                name = "share_error_connect";
                break;
            default:
                name = "share_fail";
                break;
        }
        // A resource missing from the app gives an empty message rather than an exception.
        return new ResultMsg(code, SnsUtils.getStringByName(context, name));
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
