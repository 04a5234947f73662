/*
 * Delivers server results to their ApiRequest on the main thread. The message's what code picks
 * which callback runs and how the ApiMessage payload is cast.
 */
package com.renvozo.meipaimv.api.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvozo.library.lotus.process.Lotus;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.lotus.SettingFragmentImpl;

/**
 * The handler to dispatch the server return results.
 */
public class ApiResultHandler extends Handler {
    /**
     * Binding to the main looper makes every handleMessage call run on the UI thread, whichever
     * thread sent the message.
     */
    public ApiResultHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be a non-null ApiMessage for every code, including 4, because its request
        // and data are read before the switch; codes other than 0 to 4 are dropped.
        ApiMessage callback = (ApiMessage) msg.obj;

        ApiRequest request = callback.getCallback();
        Object data = callback.getData();
        switch (msg.what) {
            case 0:
                request.onServerError((ErrorBean) data);
                break;
            case 1:
                request.dispatchResult(msg.arg1, data);
                break;
            case 2:
                request.dispatchResult(msg.arg1, data);
                break;
            case 3:
                request.onError((APIException) data);
                break;
            case 4:
                Lotus.getInstance().invoke(SettingFragmentImpl.class).globalLogout();
                break;
        }
    }
}
