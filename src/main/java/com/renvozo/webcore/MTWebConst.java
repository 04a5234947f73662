/*
 * Holds the enum that picks which web engine TbsManager starts.
 */
package com.renvozo.webcore;

public class MTWebConst {

    /**
     * 指定网页内核
     */
    public enum WebType {
        SYSTEM, TBS, @Deprecated XWALK
    }
}
