/*
 * Wraps a possibly null user bean as share data; the share URL is null whenever the bean is null.
 */
package com.renvozo.meipaimv.community.share.bean;

import com.renvozo.meipaimv.bean.UserBean;

public class ShareUserData implements IShareData {
    
    private final UserBean mUserBean;
    
    public ShareUserData(UserBean userBean) {
        this.mUserBean = userBean;
    }
    
    @Override
    public String getShareUrl() {
        return mUserBean == null ? null : mUserBean.getUrl();
    }
    
    public UserBean getUserBean() {
        return mUserBean;
    }
    
}
