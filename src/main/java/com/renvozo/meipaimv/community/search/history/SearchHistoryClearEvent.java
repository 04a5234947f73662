package com.renvozo.meipaimv.community.search.history;

/**
 * 搜索历史 --- Event
 */
public class SearchHistoryClearEvent {
}
