/*
 * Sends the open workbook's file to another app through a send intent. Both click handlers copy
 * the launching intent's data URI and the file name from the content resolver into a two-slot
 * ActionArgs and pass it to action(args). doIt finds the document's file on disk, using a copy
 * beside the source file if the recorded path is missing. It then wraps the file in a
 * TFFileProvider content URI with a read grant and starts the send. The action is bound to
 * controller 5 and is disabled for read-only documents.
 */
package com.tf.thinkdroid.calc.action;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.tf.base.DebugFlags;
import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.ctrl.ControllerBase;
import com.tf.thinkdroid.calc.ctrl.ControllerManager;
import com.tf.thinkdroid.calc.util.ErrorLogger;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.seltatec.io.FileRoBinary;

import java.io.File;
import java.io.IOException;

public final class SendFileAction extends CalcMenuAction implements MenuItem.OnMenuItemClickListener {
    public SendFileAction(TFActivity activity, int id, ControllerManager controller) {
        super(activity, id, new ControllerBase[]{controller.getController(5)});
    }

    @Override
    protected final void doIt(ActionArgs args) {
        // Nothing is sent unless the caller put both a data URI and a file name in the arguments,
        // as the two click handlers do.
        if (getExtraData(args) == null || getExtraFileName(args) == null) {
            return;
        }

        CalcViewerActivity activity = getCalcActivity();
        DocumentContext props = DocumentContext.get(activity.getBook());
        String path = props.getFilePath();
        // The file itself is located through the document's recorded path, not through the URI in
        // the arguments.
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            // fall back to a copy of the source file next to it
            File srcFile = getSourceFile(props);
            // The file name is resolved against the source file's folder. If the file is still missing
            // there, the source is copied to it. A failed copy is only printed in debug builds,
            // and sending goes on anyway.
            file = new File(srcFile.getParentFile(), file.getName());
            if (!file.exists()) {
                try {
                    StoragePaths2.copyFile(srcFile, file);
                } catch (IOException e) {
                    if (DebugFlags.isEnabled()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Files go through the content provider with a read grant so the receiving app can open
        // them (a file URI would end the app on Android 7 and later).
        if(path.contains("/provider_files/")) {
            // In this branch a failure to start the target activity is caught and logged under the
            // "SEND" tag, so the action ends quietly.
            Uri uri = TFFileProvider.getUriForFile(getCalcActivity(),
                    FileProviderUtils.getAuthority(getCalcActivity()), file);
            
            Intent sendIntent = IntentUtils.createSendIntent(getCalcActivity(), uri, file.getName());
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                IntentUtils.startActivity(getCalcActivity(), sendIntent);
            } catch(Exception e) {
                Log.e("SEND", e.getMessage());
            }
            
        } else {
            // In this branch only building the intent is guarded: a failure there is logged and
            // stops the send, while an exception from starting the activity is not caught here.
            Uri uri = TFFileProvider.getUriForFile(activity, FileProviderUtils.getAuthority(activity), file);
            Intent intent;
            String name = file.getName();
            try {
                intent = IntentUtils.createSendIntent(activity, uri, name);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log("failed to send mail", e);
                return;
            }
            IntentUtils.startActivity(activity, intent);
        }
    }

    /** The file that the document's bytes were read from (its source, loaded when it opened). */
    private static File getSourceFile(DocumentContext props) {
        // The document's read-only binary is cast to FileRoBinary to reach its source file. An
        // IOException becomes an IllegalStateException, so doIt stops instead of sending.
        try {
            return ((FileRoBinary) props.getSource().getRoBinary()).srcFile;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void onClick(View v) {
        CalcViewerActivity activity = getCalcActivity();
        // The capacity of two matches the two extras set below.
        ActionArgs args = new ActionArgs(2);

        Intent intent = activity.getIntent();
        setExtraData(args, intent.getData());
        setExtraFileName(args, IntentUtils.getFileName(activity.getContentResolver(), intent));

        action(args);
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        CalcViewerActivity activity = getCalcActivity();
        ActionArgs args = new ActionArgs(2);

        Intent intent = activity.getIntent();
        setExtraData(args, intent.getData());
        setExtraFileName(args, IntentUtils.getFileName(activity.getContentResolver(), intent));

        action(args);
        return true;
    }

    @Override
    public final boolean isEnabled() {
        boolean enabled = super.isEnabled();
        CalcViewerActivity activity = getCalcActivity();
        DocumentContext props = DocumentContext.get(activity.getBook());
        // As in the open action, a read-only document disables sending.
        return enabled && !props.isReadOnly();
    }
}
