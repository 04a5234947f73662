/*
 * Handles the web command that opens login by posting its callbackEvent string as a CallbackEvent
 * on the default EventBus, for whatever subscribers are registered.
 */
package com.renvozo.library.account.webauth.parse;

import android.text.TextUtils;

import com.renvozo.library.account.event.CallbackEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 识别并处理 web 端打开登录
 */
public class AccountWebOpenLoginProcessor extends SchemeProcessor {

    @Override
    public boolean process(JSONObject singleCommand) {
        if (null != singleCommand) {
            // A missing or empty callbackEvent posts nothing and returns false.
            String callbackEvent = singleCommand.optString("callbackEvent");
            if (!TextUtils.isEmpty(callbackEvent)) {
                postCallbackEvent(callbackEvent);
                return true;
            }
        }

        return false;
    }

    /**
     * 通过事件总线下发callback事件
     *
     * @param callbackEvent 下发的事件
     */
    private void postCallbackEvent(String callbackEvent) {
        EventBus.getDefault().post(new CallbackEvent(callbackEvent));

    }
}
