/*
 * Only passes the login's session to BaseApiClient; it adds no requests or fields of its own.
 */
package com.renvozo.meipaimv.api;

import com.renvozo.meipaimv.account.bean.OauthBean;

/**
 * The avatar requests' client; the avatar picker makes one with the login's token and sends
 * nothing through it (the avatar goes up through the uploader and /user/update.json).
 */
public class AvatarApi extends BaseApiClient {

    public AvatarApi(OauthBean oauthBean) {
        super(oauthBean);
    }
}
