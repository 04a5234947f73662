/*
 * Callback that runs a search for a keyword, tagged with its origin.
 */
package com.renvozo.meipaimv.community.search;

public interface SearchListener {

    void search(String keyword, SEARCH_FROM searchFrom);
}
