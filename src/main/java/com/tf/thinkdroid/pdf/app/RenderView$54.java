/*
 * Dialog click handler that closes the document. With shouldClose set, it calls closeDoc with
 * closeAfterSave. Otherwise, if an intent is pending, it closes with false and passes the intent
 * on to the screen. With neither, it does nothing.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;
import android.content.Intent;

final class RenderView$54 implements DialogInterface.OnClickListener {

    RenderView$54(RenderView renderView, boolean flag, boolean flag1, Intent intent) {
        view = renderView;
        shouldClose = flag;
        closeAfterSave = flag1;
        inputIntent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (shouldClose)
        {
            view.closeDoc(closeAfterSave);
            return;
        }
        if (inputIntent != null)
        {
            view.closeDoc(false);
            ((RenderScreen)view.host).onNewIntentContinued(inputIntent, true);
            return;
        } else
        {
            return;
        }
    }

    final RenderView view;
    final boolean shouldClose;
    final boolean closeAfterSave;
    final Intent inputIntent;
}
