/*
 * Parcelable carrier with no fields, so it crosses to the service as an empty object.
 */
package com.renvozo.mtuploader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra parameters of a token request, carried with the upload to the service; none are set by
 * the app yet.
 */
public class MtUploadRequestTokenBean implements Parcelable {

    public static final Creator<MtUploadRequestTokenBean> CREATOR = new Creator<MtUploadRequestTokenBean>() {
        @Override
        public MtUploadRequestTokenBean createFromParcel(Parcel source) {
            // Reads nothing, to match writeToParcel, which writes nothing. A field added later
            // must be written and read in the same order in both places.
            return new MtUploadRequestTokenBean();
        }

        @Override
        public MtUploadRequestTokenBean[] newArray(int size) {
            return new MtUploadRequestTokenBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
