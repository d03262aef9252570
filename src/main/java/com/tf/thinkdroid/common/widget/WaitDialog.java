/*
 * The loading spinner with cancelling turned off, so Back and touches outside leave it up.
 */
package com.tf.thinkdroid.common.widget;

import android.content.Context;

/**
 * The dialog shown while the user waits for work that can't be cancelled.
 */
public class WaitDialog extends LoadingDialog {

    public WaitDialog(Context context) {
        super(context);
        setCancelable(false);
    }
}
