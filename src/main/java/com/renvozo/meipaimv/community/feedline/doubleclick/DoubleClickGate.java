package com.renvozo.meipaimv.community.feedline.doubleclick;

/**
 * Checked first in onDoubleClick; returning false drops the double click.
 */
public interface DoubleClickGate {
        /**
         * 双击行为是否放行
         * @return true 表示允许执行双击点赞
         */
       boolean isReady();
}
