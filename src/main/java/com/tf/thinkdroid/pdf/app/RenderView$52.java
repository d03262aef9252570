/*
 * Completion callback for a save-as, from the source file to the new file1. It writes the modified
 * annotations into the new file, reopens the view on it, confirms with a toast, and passes the
 * path to the media scanner and the share helper. It notifies the receiver when notifyReceiver is
 * set. Any exception shows a failure toast, notifies failure if asked, and deletes the new file.
 */
package com.tf.thinkdroid.pdf.app;

import android.net.Uri;
import android.widget.Toast;

import com.tf.thinkdroid.common.util.FileShareHelper;
import com.tf.thinkdroid.common.util.MediaScannerHelper;
import com.tf.thinkdroid.sdk.receiver.ReceiverNotifier;

import java.io.File;

final class RenderView$52 implements FileSaveCallback {

    RenderView$52(RenderView renderView, boolean flag) {
        view = renderView;
        notifyReceiver = flag;
    }

    @Override
    public final void onFileSaved(File file, File file1) {
        String s = file1.getPath();
        try {
            view.saveModifiedAnnots(s, true, true);
            view.openSavedFile(Uri.fromFile(file1), file1.getName(), s);
            String s2 = String.format(view.host.getString(2131165513), file1.getPath());
            Toast.makeText(view.host, s2, 0).show();

            MediaScannerHelper.scanFile(view.host, s);
            FileShareHelper.shareFile((UnifiedRenderScreen) view.host, s);

            if (notifyReceiver)
            {
                ReceiverNotifier.notifySaved(view.host, file.getAbsolutePath(), file1.getAbsolutePath());
            }
        } catch (Exception e) {
            Toaster.show(view.host, 2131166002, false, false);
            if (notifyReceiver)
            {
                ReceiverNotifier.notifyFailed(view.host);
            }
            try
            {
                // delete can only throw SecurityException, and that is swallowed, so the failure
                // path itself does not throw.
                file1.delete();
            }
            catch (SecurityException securityexception) { }
        }
    }

    final RenderView view;
    final boolean notifyReceiver;
}
