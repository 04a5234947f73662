/*
 * Bundles a UserBean with an optional message and a public flag that starts false; the no-argument
 * constructor leaves both user and message null.
 */
package com.renvozo.meipaimv.event;

import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.UserBean;

public class UserState {
    public boolean flag = false;
    private UserBean user;
    /**
     * Null when no message was given, including after the no-argument constructor.
     */
    @Nullable
    private String message = null;

    public UserState(){}

    public UserState(UserBean user, @Nullable String message){
        this.user = user;
        this.message = message;
    }

    public UserBean getUser() {
        return user;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
