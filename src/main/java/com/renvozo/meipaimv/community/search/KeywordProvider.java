/*
 * Exposes the current search text; SearchUnifyFragment returns its input box's untrimmed contents.
 */
package com.renvozo.meipaimv.community.search;

public interface KeywordProvider {

    String getKeyword();
}
