/*
 * Carries four crop-box settings from a launching activity to the crop screen inside an Intent
 * extra, written and read back through Parcelable.
 */
package com.renvozo.library.account.photocrop;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountSdkCropExtra implements Parcelable{
	public static final Creator<AccountSdkCropExtra> CREATOR = new Creator<AccountSdkCropExtra>() {
		@Override
		public AccountSdkCropExtra createFromParcel(Parcel in) {
			return new AccountSdkCropExtra(in);
		}

		@Override
		public AccountSdkCropExtra[] newArray(int size) {
			return new AccountSdkCropExtra[size];
		}
	};
	public int clipPadding = 0;
	public float clipRadius = 0;
	public float clipRatio = 1;
	/**
	 * clipWidth is passed to setClipBoxWidth, which sets the box's border stroke width, not the
	 * box size.
	 */
	public int clipWidth = 2;

	public AccountSdkCropExtra() {
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; changing one side without the
	 * other scrambles the values.
	 */
	protected AccountSdkCropExtra(Parcel in) {
		clipPadding = in.readInt();
		clipRadius = in.readFloat();
		clipRatio = in.readFloat();
		clipWidth = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(clipPadding);
		dest.writeFloat(clipRadius);
		dest.writeFloat(clipRatio);
		dest.writeInt(clipWidth);
	}
}
