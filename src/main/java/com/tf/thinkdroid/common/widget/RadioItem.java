/*
 * Carries a radio choice to another screen through a Parcel. writeToParcel writes id, text and
 * extension in that order, and the Parcel constructor reads them back in that same order through
 * the main constructor, so the two must change together. CREATOR is the static field through which
 * the platform rebuilds items, and arrays of them, from a Parcel.
 */
package com.tf.thinkdroid.common.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A choice of a radio group handed to another screen: its view id, its label (a string resource)
 * and the extension it stands for.
 */
public class RadioItem implements Parcelable {

    private final int id;
    private final int text;
    private final String extension;

    public RadioItem(int id, int text, String extension) {
        this.id = id;
        this.text = text;
        this.extension = extension;
    }

    protected RadioItem(Parcel in) {
        this(in.readInt(), in.readInt(), in.readString());
    }

    public final int getId() {
        return id;
    }

    /** The label's string resource. */
    public final int getText() {
        return text;
    }

    public final String getExtension() {
        return extension;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(text);
        dest.writeString(extension);
    }

    public static final Parcelable.Creator<RadioItem> CREATOR = new Parcelable.Creator<RadioItem>() {
        @Override
        public RadioItem createFromParcel(Parcel in) {
            return new RadioItem(in);
        }

        @Override
        public RadioItem[] newArray(int size) {
            return new RadioItem[size];
        }
    };
}
