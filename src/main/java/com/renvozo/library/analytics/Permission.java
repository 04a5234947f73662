package com.renvozo.library.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public enum Permission implements Parcelable {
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

    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel source) {
            // The int is taken as an ordinal, and an out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            return Permission.values()[source.readInt()];
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };
    private int mIndex;

    public int getIndex() {
        return mIndex;
    }

    private Permission(int index) {
        mIndex = index;
    }
}
