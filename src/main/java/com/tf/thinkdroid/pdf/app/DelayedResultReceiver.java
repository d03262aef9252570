/*
 * Waits for a result and, only for codes 0 and 2, posts a DelayedReceiverAction on the edit
 * state's text view to run 500 ms later; it ignores all other codes.
 */
package com.tf.thinkdroid.pdf.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class DelayedResultReceiver extends ResultReceiver
{
     final AnnotationEditors.FreeTextEditor.TextEditState editState;

    DelayedResultReceiver(AnnotationEditors.FreeTextEditor.TextEditState textEditState, Handler handler)
    {
        super(null);
        editState = textEditState;
    }

    protected void onReceiveResult(int resultCode, Bundle bundle)
    {
        if (resultCode == 2 || resultCode == 0)
            editState.editText.postDelayed(new DelayedReceiverAction(this), 500L);
    }

}
