package com.renvozo.libmtsns.Tencent;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

/** Settings of the QQ platform: its app id is the AppKey. */
public class PlatformTencentConfig extends PlatformConfig {
}
