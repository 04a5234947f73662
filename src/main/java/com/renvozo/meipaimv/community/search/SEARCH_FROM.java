/*
 * Tags a search's origin; SearchUnifyFragment uses DEFAULT for typed or resumed searches and MORE
 * for a preset word.
 */
package com.renvozo.meipaimv.community.search;

public enum SEARCH_FROM {
    DEFAULT,
    POPULAR, // 热门推荐关键字搜索
    MORE
}
