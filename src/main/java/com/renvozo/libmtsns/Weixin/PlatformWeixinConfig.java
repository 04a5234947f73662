/*
 * Holds the Weixin platform settings on top of the shared PlatformConfig: an app secret, a share
 * thumbnail size and a user-info cache interval. Both numeric setters raise values below a floor
 * up to that floor. The secret is passed through StringCipher each time it is read.
 */
package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.crypto.StringCipher;
import com.renvozo.libmtsns.framwork.i.PlatformConfig;

public class PlatformWeixinConfig extends PlatformConfig {
    /** 微信包名 */
    public static final String WEIXIN_PACKAGE = "com.tencent.mm";
    /** 微信登录授权时的权限 */
    public static final String WEIXIN_SCOPE = "snsapi_userinfo";

    private static final int DEFAULT_THUMBNAILSIZE = 20;
    /**
     * Floor for the cache interval in seconds, so setUserInterval(3) stores 10 and
     * setUserInterval(60) stores 60.
     */
    private static final long DEFAULT_USER_INTERVAL = 10;

    private String AppSecret;
    private int ThumbnailSize = DEFAULT_THUMBNAILSIZE;
    /**
     * This field has no initializer, so it stays 0 until setUserInterval is called. ThumbnailSize,
     * by contrast, starts at 20.
     */
    private long UserInterval;

    /** 获取微信开放平台申请的应用密钥 */
    public String getAppSecret() {
        // setAppSecret stores its argument unchanged, and this cipher call with false runs on
        // every read.
        return StringCipher.cipher(AppSecret, false);
    }
    public int getThumbnailSize(){
        return ThumbnailSize;
    }

    /**
     * 获取用户信息缓存时间，单位：秒
     */
    public long getUserInterval(){
        return UserInterval;
    }

    /**
     * 设置微信平台应用密钥
     */
    public void setAppSecret(String appSecret) {
        AppSecret = appSecret;
    }

    /**
     * 设置分享缩略图大小。最小值为20
     * @param thumbnailSize - 缩略图压缩后大小
     */
    public void setThumbnailSize(int thumbnailSize) {
        this.ThumbnailSize = Math.max(thumbnailSize, DEFAULT_THUMBNAILSIZE);
    }

    /**
     * 设置用户信息缓存时间。最小间隔为10秒
     * @param interval - 用户信息缓存时间，单位：秒
     */
    public void setUserInterval(long interval){
        this.UserInterval = Math.max(interval, DEFAULT_USER_INTERVAL);
    }
    
}
