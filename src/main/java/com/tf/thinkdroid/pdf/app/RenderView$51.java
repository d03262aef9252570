/*
 * Dialog click handler that saves a copy of saveAsFile into the external storage root, under
 * state.fileName.
 */
package com.tf.thinkdroid.pdf.app;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

final class RenderView$51 implements DialogInterface.OnClickListener {

    RenderView$51(RenderView renderView) {
        view = renderView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Adds a separator only when it is missing, so "/storage" becomes "/storage/" and the join
        // never doubles or drops the slash.
        final String filepath = (!baseDir.endsWith(File.separator)) ? (baseDir + File.separator) : baseDir;
        String lastSavePath = filepath + view.state.fileName;
        final File file2 = new File(lastSavePath);
        view.doSaveAs(view.state.saveAsFile, file2);
    }

    final RenderView view;
}
