/*
 * Saves a copy of the open spreadsheet in two passes. The first call, with no result code, opens
 * an export picker that starts in the file's folder and uses this action's ID as the request code.
 * When the picker returns OK, the original bytes are copied from the intent data or document
 * source to the chosen path. Any other result code does nothing.
 */
package com.tf.thinkdroid.calc.action;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.calc.CalcMenuAction;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.util.ErrorLogger;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.seltatec.io.BinarySource;
import com.seltatec.io.EntryNames;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SaveCopyAction extends CalcMenuAction
{
    public SaveCopyAction(TFActivity activity, int actionId)
    {
        super(activity, actionId);
    }
    
	@Override
	protected final void doIt(Action.ActionArgs args) {
        Integer resultCode = getExtraResultCode(args);
        
        if (resultCode == null) {
        	CalcViewerActivity activity = getCalcActivity();
			
			DocumentContext documentContext = DocumentContext.get(activity.getBook());
			String filePath = documentContext.getFilePath();
			String startDir = StoragePaths2.getDirForFile(filePath);
			Intent intent = IntentUtils.createExportIntent(filePath, startDir, activity, 0);
			// Using the action ID as the request code routes the picker's result back to this
			// action.
			IntentUtils.startActivityForResult(activity, intent, getActionID());
        } 
		else if (resultCode.intValue() == Activity.RESULT_OK) {
        	CalcViewerActivity activity = getCalcActivity();
			// The picker's "selected_dir" extra is used directly as the destination file path.
			String path = getExtraIntent(args).getStringExtra("selected_dir");
			
			ContentResolver resolver = activity.getContentResolver();
			Intent intent = activity.getIntent();
			Uri data = intent.getData();
			
			File destFile = new File(path);
			
			DocumentContext documentContext = DocumentContext.get(activity.getBook());
			BinarySource source = documentContext.getSource();
			
			// Reads the source bytes as opened rather than the in-memory workbook, so the copy
			// matches the original file.
			InputStream is = IntentUtils.openInputSource(resolver, data, source).getStream();
			BufferedOutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(destFile));
				
				EntryNames.copy(is, os);
				
				// The success toast names the absolute destination path.
				activity.showToast(activity.getString(R.string.msg_saved_to, destFile.getAbsolutePath()), false);
			} 
			catch (IOException e) {
				// A write failure is logged and reported by toast; both streams are still closed
				// in the finally block.
				ErrorLogger.logError("error on saving document", e);
				activity.showToast(activity.getString(R.string.msg_failed), false);
			}
			finally {
				EntryNames.closeQuietly(is);
				EntryNames.closeQuietly(os);
			}
		}
    }
}
