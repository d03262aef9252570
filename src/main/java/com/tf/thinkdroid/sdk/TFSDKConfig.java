/*
 * Carries three viewer flags across an Intent as a Parcelable. By default save and save-as are
 * allowed and the SDK interface mode is off. The parcel holds the flags as three ints in a fixed
 * order, which the parcel constructor and writeToParcel must keep the same.
 */
package com.tf.thinkdroid.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an SDK client allows the viewer that it opens (extra "sdk-config"): whether the client
 * takes the document's events itself, and whether save and save-as are offered.
 */
public class TFSDKConfig implements Parcelable {
	public boolean isSDKInterface = false;
	public boolean bSave = true;
	public boolean bSaveAs = true;

	public TFSDKConfig() {
	}

	protected TFSDKConfig(Parcel in) {
		// Any nonzero int reads as true.
		isSDKInterface = in.readInt() != 0;
		bSave = in.readInt() != 0;
		bSaveAs = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so there are no content flags to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isSDKInterface ? 1 : 0);
		dest.writeInt(bSave ? 1 : 0);
		dest.writeInt(bSaveAs ? 1 : 0);
	}

	public static final Parcelable.Creator<TFSDKConfig> CREATOR = new Parcelable.Creator<TFSDKConfig>() {
		@Override
		public TFSDKConfig createFromParcel(Parcel in) {
			return new TFSDKConfig(in);
		}

		@Override
		public TFSDKConfig[] newArray(int size) {
			return new TFSDKConfig[size];
		}
	};
}
