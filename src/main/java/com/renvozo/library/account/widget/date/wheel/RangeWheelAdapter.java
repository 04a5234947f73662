/*
 * Exposes a contiguous, inclusive range of integers as wheel items, turning each index into
 * minValue + index and rendering it with an optional format pattern.
 */
package com.renvozo.library.account.widget.date.wheel;

public class RangeWheelAdapter implements WheelAdapter {
    private int maxValue;
    private int minValue;
    private String format;

    public RangeWheelAdapter() {
        this(0, 9);
    }

    public RangeWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public RangeWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemCount() {
        // Inclusive count: the default range 0..9 gives 10 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemCount()) {
            // For example, minValue 5 and index 2 give 7, shown as "07" with format "%02d".
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getMaxLength() {
        // Adds one for the minus sign: the range -12..5 gives length 2 + 1 = 3.
        int maxLength = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        return minValue < 0 ? maxLength + 1 : maxLength;
    }
}
