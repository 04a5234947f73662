/*
 * Maps the scheme names carried by web commands to the processor classes that handle them, and
 * gives out one lazily created processor per constant. Callers look up a constant with setScheme,
 * then call getSchemeProcessor on it.
 */
package com.renvozo.library.account.webauth.parse;

import android.support.annotation.Nullable;

/**
 * 定义了支持解析的scheme事件
 */
public enum AccountSdkCommandData {
    WEB_LOGIN_CONNECT("accountLoginConnect", AccountWebLoginConnectProcessor.class),
    WEB_OPEN_LOGIN("accountWebOpenAppLogin", AccountWebOpenLoginProcessor.class);

    private String mScheme;
    private SchemeProcessor mSchemeProcessor;
    private Class<? extends SchemeProcessor> mSchemeProcessorCls;

    AccountSdkCommandData(String scheme, Class<? extends SchemeProcessor> processorCls) {
        this.mScheme = scheme;
        this.mSchemeProcessorCls = processorCls;
    }

    /**
     * 通过 scheme 寻找相应的命令（忽略大小写）
     *
     * @param scheme scheme 名称
     * @return 匹配的命令，未找到时返回 null
     */
    public static AccountSdkCommandData setScheme(String scheme) {
        // Linear, case-insensitive scan over all constants: "ACCOUNTLOGINCONNECT" matches
        // WEB_LOGIN_CONNECT, and an unmatched name yields null.
        for (AccountSdkCommandData commandData : values()) {
            if (commandData.mScheme.toLowerCase().equals(scheme.toLowerCase())) {
                return commandData;
            }
        }
        return null;
    }

    /**
     *
     * 获取相应的处理类实例，首次调用时创建
     *
     * @return SchemeProcessor
     */
    @Nullable
    public SchemeProcessor getSchemeProcessor() {
        if (mSchemeProcessor != null) {
            return mSchemeProcessor;
        }

        // The instance is cached on the enum constant, so all callers share it. If newInstance
        // fails, the field stays null, null is returned, and the next call tries again.
        if (mSchemeProcessorCls != null) {
            try {
                mSchemeProcessor = mSchemeProcessorCls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mSchemeProcessor;
    }
}
