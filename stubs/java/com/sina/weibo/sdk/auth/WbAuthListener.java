package com.sina.weibo.sdk.auth;

/** Stand-in for the Sina Weibo SDK (see WbSdk): the answer of a sign-in. */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage message);
}
