/*
 * Polling response body holding the next poll interval, an optional upgrade and an is_liuhai int.
 */
package com.renvozo.meipaimv.polling;

import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.VersionBean;

public class PollingBean extends BaseBean {

    /**
     * Default poll interval in seconds; PollingManager also starts from it.
     */
    static final int DEFAULT_CYCLE = 180;

    /**
     * 有刘海屏手机
     */
    public static final int VALUE_NOTCHSCREEN = 1;

    int interval = DEFAULT_CYCLE;

    public VersionBean upgrade;

    public int is_liuhai;

}
