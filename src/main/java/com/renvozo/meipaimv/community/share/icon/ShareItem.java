/*
 * Empty marker type grouping share menu entries, such as resource-based items.
 */
package com.renvozo.meipaimv.community.share.icon;

public interface ShareItem {

}
