/*
 * Dialog click handler that saves the document. When a save-as target exists it opens the save-as
 * screen. Otherwise it writes the modified annotations back to filePath, refreshes the view and
 * shows a toast, then either closes the document or hands a pending intent on. A file that exists
 * but is not writable gets a prompt whose positive button opens save-as. A missing file gets a
 * failure toast.
 */
package com.tf.thinkdroid.pdf.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;

final class RenderView$53 implements DialogInterface.OnClickListener {

    RenderView$53(RenderView renderView, boolean flag, boolean flag1, Intent intent) {
        view = renderView;
        closeOnSave = flag;
        closeAfterSave = flag1;
        inputIntent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (view.state.saveAsFile != null) {
        	((RenderScreen)view.host).showSaveAs(true, closeOnSave);
            return;
        }
        {
            // the document has an attached file, so just save back to that.
            File file = new File(view.state.filePath);
            // canWrite is false for both a read-only file and a missing one; the exists() check
            // below tells the two apart.
            if (file.canWrite()) {
                try {
                    // first, save the doc.
                    String s = view.state.filePath;
                    view.saveModifiedAnnots(s, true, false);

                    // then refresh the view.
                    view.refreshAfterSave();
                    String message = String.format(view.host.getString(2131165513), file.getPath());
                    Toast.makeText(view.host, message, 0).show();


                    // closeAfterSave takes priority over a pending intent. With neither set, the
                    // handler returns and the document stays open.
                    if (closeAfterSave) {
                    	view.closeDoc(closeOnSave);
                        return;

                    } else if (inputIntent != null) {
                    	view.closeDoc(false);
                    	((RenderScreen) view.host).onNewIntentContinued(inputIntent, true);
                        return;
                    }
                } catch (Exception e) {
                	Toaster.show(view.host, 2131166002, false, false);
                }
                return;
            }
            if (file.exists()) {
            	// read-only. prompt for save as.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.host);
                builder.setTitle(2131166090);
                builder.setMessage(2131166067);
                builder.setPositiveButton(2131165942, new RenderView$53$1(this));
                builder.setNegativeButton(2131165947, new RenderView$53$2(this));
                builder.show();
                return;
            }

            Toaster.show(view.host, 2131166068, false, false);
        }
    }

    final RenderView view;
    final boolean closeOnSave;
    final boolean closeAfterSave;

    final Intent inputIntent;

}
