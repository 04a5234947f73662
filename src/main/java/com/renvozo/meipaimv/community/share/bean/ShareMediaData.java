/*
 * Wraps a possibly null media bean as share data, and derives its share URL, its lock state and
 * whether the logged-in account owns it.
 */
package com.renvozo.meipaimv.community.share.bean;

import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;

public final class ShareMediaData implements IShareData {
    
    private final MediaBean mMediaBean;

    public ShareMediaData(MediaBean mediaBean) {
        this.mMediaBean = mediaBean;
    }
    
    public MediaBean getMediaBean() {
        return mMediaBean;
    }

    @Override
    public String getShareUrl() {
        return mMediaBean == null ? null : mMediaBean.getUrl();
    }

    public boolean isLocked() {
        // A null bean or a null lock flag counts as unlocked, so the Boolean is only unboxed when
        // it is present.
        return mMediaBean != null && mMediaBean.getLocked() != null ? mMediaBean.getLocked() : false;
    }

    public boolean isMine() {
        boolean isMine = false;
        if (mMediaBean != null) {
            UserBean userBean = mMediaBean.getUser();
            if (userBean != null) {
                long myUid = AccessTokenKeeper.getOauthBean().getUid();
                // The null check on the id must come first, because the Long is unboxed for the ==
                // comparison with the logged-in uid and a null would throw.
                isMine = userBean.getId() != null && userBean.getId() == myUid;
            }
        }
        return isMine;
    }

}
