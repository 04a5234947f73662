package com.renvozo.meipaimv.community.search;

/**
 * Result category passed to the result fragment; the unified search always asks for ALL.
 */
public enum SEARCH_UNITY_TYPE {
    ALL,    // 全部
    Video,  // 视频
    User    // 用户
}
