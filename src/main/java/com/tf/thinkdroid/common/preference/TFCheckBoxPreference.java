/*
 * Check box preference with the platform's behaviour unchanged, offering the two usual
 * constructors.
 */
package com.tf.thinkdroid.common.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/** The check box preference of the app's settings screens. */
public class TFCheckBoxPreference extends CheckBoxPreference {

    public TFCheckBoxPreference(Context context) {
        super(context);
    }

    /**
     * This is the form that inflation from preference XML calls.
     */
    public TFCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
