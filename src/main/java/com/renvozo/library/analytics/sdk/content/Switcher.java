/*
 * Parcelable data switchers that an AnalyticsContext turns on and off. They are parceled by
 * ordinal and saved in storage by name, so renaming a constant breaks saved values and reordering
 * constants breaks parceled ones.
 */
package com.renvozo.library.analytics.sdk.content;

import android.os.Parcel;
import android.os.Parcelable;

public enum Switcher implements Parcelable {
    NETWORK(0), LOCATION(1), WIFI(2), APP_LIST(3);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, not mIndex, so reordering the constants changes how parceled values
        // are read back.
        dest.writeInt(ordinal());
    }

    public static final Creator<Switcher> CREATOR = new Creator<Switcher>() {
        @Override
        public Switcher createFromParcel(Parcel source) {
            // The int is taken as an ordinal, and an out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            return Switcher.values()[source.readInt()];
        }

        @Override
        public Switcher[] newArray(int size) {
            return new Switcher[size];
        }
    };
    /**
     * The index given in the constructor, 0 to 3. It matches the ordinals for the current order.
     */
    private int mIndex;

    public int getIndex() {
        return mIndex;
    }

    private Switcher(int index) {
        mIndex = index;
    }
}
