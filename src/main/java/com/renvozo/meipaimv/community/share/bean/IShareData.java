/*
 * Serializable contract for anything that can be shared, exposing only the URL to share.
 */
package com.renvozo.meipaimv.community.share.bean;

import java.io.Serializable;

public interface IShareData extends Serializable {

    String getShareUrl();
}
