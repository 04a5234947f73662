/*
 * Declares a single query for whether an implementing object is currently selected.
 */
package com.renvozo.meipaimv.community.feedline.tag;

public interface Selectable {

    boolean isSelected();
}
