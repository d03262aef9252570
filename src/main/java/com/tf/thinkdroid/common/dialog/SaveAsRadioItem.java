/*
 * Radio item for one save-as format; it keeps RadioItem's fields and is rebuilt from a Parcel as
 * its own type.
 */
package com.tf.thinkdroid.common.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.tf.thinkdroid.common.widget.RadioItem;

/**
 * A format offered by the save-as screen: its save type (the radio id), its label and the
 * extension it adds to the name.
 */
public class SaveAsRadioItem extends RadioItem {

    public SaveAsRadioItem(int saveType, int labelResId, String extension) {
        super(saveType, labelResId, extension);
    }

    /**
     * Private, so only CREATOR rebuilds items, reading the Parcel as RadioItem does.
     */
    private SaveAsRadioItem(Parcel in) {
        super(in);
    }

    /**
     * Required by Parcelable, so a saved item comes back as a SaveAsRadioItem rather than a plain
     * RadioItem.
     */
    public static final Parcelable.Creator<SaveAsRadioItem> CREATOR = new Parcelable.Creator<SaveAsRadioItem>() {
        @Override
        public SaveAsRadioItem createFromParcel(Parcel in) {
            return new SaveAsRadioItem(in);
        }

        @Override
        public SaveAsRadioItem[] newArray(int size) {
            return new SaveAsRadioItem[size];
        }
    };
}
