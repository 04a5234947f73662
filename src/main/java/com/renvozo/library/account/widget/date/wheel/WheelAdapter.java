/*
 * Supplies a wheel's items by index, plus the length of the longest text, which the wheel uses to
 * size its width.
 */
package com.renvozo.library.account.widget.date.wheel;

/**
 * The items of an {@link AccountSdkWheelView}.
 */
public interface WheelAdapter {

    int getItemCount();

    /** The text of an item, or null outside 0 to getItemCount()-1. */
    String getItem(int index);

    /** The length of the longest item's text. */
    int getMaxLength();
}
