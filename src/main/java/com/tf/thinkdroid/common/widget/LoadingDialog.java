/*
 * A spinner with no measured progress that the user can cancel with Back; WaitDialog builds on it
 * and turns cancelling off.
 */
package com.tf.thinkdroid.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning progress dialog shown while a screen works; Back cancels it.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
        setCancelable(true);
    }
}
