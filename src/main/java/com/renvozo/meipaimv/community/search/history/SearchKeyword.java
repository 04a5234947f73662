/*
 * Holds one search keyword, set at construction and read back through getKeyword.
 */
package com.renvozo.meipaimv.community.search.history;

public class SearchKeyword {
	private String keyword;

	public SearchKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}
