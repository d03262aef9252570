/*
 * Imports the document named by the activity's launch intent on a background thread. It reads the
 * intent's data URI and extras, works out a source string and a display name, and passes them with
 * the activity's loader and loader actions to a DocumentImporter built for the activity. The
 * thread only reads state the activity already holds, so it must start after the activity's intent
 * and loader are ready. Start and end marks go into the "INIT_OPEN" performance measure.
 */
package com.tf.thinkdroid.common.app;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.tf.base.DebugFlags;
import com.tf.base.measure.PerformanceMeasure;
import com.tf.common.api.ContextProvider;
import com.tf.common.framework.documentloader.DocumentImporter;
import com.tf.common.framework.documentloader.DocumentImporterFactory;
import com.tf.common.framework.documentloader.DocumentLoader;
import com.tf.common.framework.documentloader.LoaderAction;

import java.io.File;
import java.net.URI;
import java.util.List;

final class DocumentLoadThread extends Thread {
    final TFActivity activity;

    DocumentLoadThread(TFActivity activity, String name) {
        super(name);
        this.activity = activity;
    }

    @Override
    public final void run() {
        PerformanceMeasure.mark("INIT_OPEN", (new StringBuilder(String.valueOf(TFActivity.class.getName()))).append(".unifiedLoad-start").toString());
        ContextProvider cp = activity;
        DocumentLoader loader = cp.getDocumentLoader();
        Intent intent = activity.getIntent();
        Uri srcUri = intent.getData();
        boolean newfile = intent.getBooleanExtra("newfile", false);
        boolean templateFile = intent.getBooleanExtra("templatefile", false);
        String documentName = intent.getStringExtra("file_display_name");
        List<LoaderAction> actions = cp.getLoaderActions();
        DocumentImporter importer = DocumentImporterFactory.create(activity);
        // With no importer the thread does nothing else, and the end mark is not recorded.
        if (importer != null) {
            String password = "";
            String dataName = null;
            String dataString;
            // A new file has no source to read, so the importer gets a null data string. Otherwise
            // the URI string is used, which requires the intent to carry data.
            if (newfile) {
                dataString = null;
            } else {
                dataString = srcUri.toString();
            }
            // For a new file the name still comes from the URI's last path segment, when a URI is
            // present.
            if (newfile && null != srcUri) {
                URI u = URI.create(srcUri.toString());
                dataName = (new File(u)).getName();
            }
            if (null != dataString && dataString.startsWith("file")) {
                try {
                    URI u = URI.create(dataString);
                    File f = new File(u);
                    dataName = f.getName();
                    dataString = f.getAbsolutePath();
                } catch (Exception e) {
                    // strip the "file://" prefix
                    dataString = dataString.substring(7, dataString.length());
                    File f = new File(dataString);
                    dataName = f.getName();
                }
            }
            if (DebugFlags.isEnabled()) {
                Log.d("Thinkdroid", (new StringBuilder("intent Document Name : ")).append(documentName).toString());
            }
            String name;
            // The caller's "file_display_name" extra takes priority over the name taken from the
            // path.
            if (documentName != null) {
                name = documentName;
            } else {
                name = dataName;
            }
            String tempPath = activity.getIntent().getStringExtra("local_contenturi_realpath");
            importer.importDocument(loader, dataString, actions, name, templateFile, password);

            PerformanceMeasure.mark("INIT_OPEN", (new StringBuilder(String.valueOf(TFActivity.class.getName()))).append(".unifiedLoad-end").toString());
        }
    }
}
