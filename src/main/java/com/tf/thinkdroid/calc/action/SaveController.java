/*
 * Runs spreadsheet exports as a SpreadsheetPrintTask and reports the outcome. exportDocument and
 * exportPdf each build a target path in the share folder, configure a new task, and attach a
 * SaveTask callback before calling execute. The shared progress dialog is shown from onPreExecute
 * and dismissed in onPostExecute, both posted to the activity's handler; pressing back on the
 * dialog cancels the current task. After a successful run, onPostExecute may share the file, open
 * a send intent and notify the Branonia client. exportTask holds the latest export, and the back
 * handler and callbacks act on that task.
 */
package com.tf.thinkdroid.calc.action;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.branonia.clientlib.BranoniaConnect;
import com.tf.base.CapabilityFlags;
import com.tf.common.framework.context.DocumentContext;
import com.tf.cvcalc.doc.Workbook;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.util.ErrorLogger;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.concurrent.TaskCallback;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.MediaScanHelper;
import com.tf.thinkdroid.common.util.ShareUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;

import java.io.File;

public final class SaveController
{
	/**
	 * Replaced on each export; the dialog's back handler and SaveTask read it.
	 */
	public SpreadsheetPrintTask exportTask;
	
	/**
	 * When set, a successful export is shared and media-scanned, and mailing is skipped.
	 */
	public boolean shareOnly;
	
	public CalcViewerActivity activity;
	
	public ProgressDialog progressDialog;
	
	public SaveController(CalcViewerActivity activity)
	{
		this.activity = activity;
		
		// Back is overridden to cancel the running export, because the dialog itself is made not
		// cancelable below.
		progressDialog = new ProgressDialog(activity) {
			
			@Override
			public void onBackPressed() {
				activity.runOnUiThread(new Runnable() {
				    
				    public void run()
				    {
				        exportTask.cancel(true);
				        exportTask.cancelled = true;
				        progressDialog.dismiss();
				    }
				});
			}
		};
		
        progressDialog.setCancelable(false);
	}
	
	public final void exportDocument(int zipOutputType, int dpiMode)
	{
	    String fileName = getFileName();
	    
	    // Only type 1 produces a zip; the raw value is also copied to the task.
	    boolean isZipOutput = zipOutputType == 1;
	    
	    if (isZipOutput) {
            // Swaps the extension, so "Budget.xlsx" becomes "Budget.zip". A name without a dot
            // keeps its whole text before ".zip".
            int dot = fileName.lastIndexOf(".");
            if (dot >= 0) {
                fileName = fileName.substring(0, dot);
            }
            
	        fileName += ".zip";
	    }
		
		// The target is the share directory and the file name joined directly.
		String target = StoragePaths2.getShareDir(activity) + fileName;
		Workbook book = activity.getBook();
		
		exportTask = new SpreadsheetPrintTask(book);
		// Format 0 selects the document branch of the progress setup in onPreExecute.
		exportTask.outputFormat = 0;
		exportTask.zipOutput = zipOutputType;
		exportTask.dpiMode = dpiMode;
		// sendMail follows isZipOutput, so only a zip export leads to a send intent afterward.
		exportTask.addListener(new SaveTask(fileName, target, isZipOutput));
		exportTask.execute(activity, target, Boolean.valueOf(true), Integer.valueOf(0), Integer.valueOf(0), progressDialog);
	}
	
	/**
	 * Exports the active sheet's pages to a PDF file, named after the workbook, in the share
	 * folder; the saved-to message follows.
	 */
	public final void exportPdf()
	{
	    String fileName = getFileName();
	    int dot = fileName.lastIndexOf(".");
	    // Example: "Q3.report.xlsx" becomes "Q3.report.pdf". A name whose only dot is first, like
	    // ".xlsx", keeps all its text and becomes ".xlsx.pdf".
	    fileName = (dot > 0 ? fileName.substring(0, dot) : fileName) + ".pdf";
	    String target = StoragePaths2.getShareDir(activity) + fileName;
	    exportTask = new SpreadsheetPrintTask(activity.getBook());
	    exportTask.outputFormat = 1;
	    // PDF export passes sendMail as false, so no send intent follows.
	    exportTask.addListener(new SaveTask(fileName, target, false));
	    exportTask.execute(activity, target, Boolean.valueOf(true), Integer.valueOf(0), Integer.valueOf(0), progressDialog);
	}
	
	public final String getFileName()
	{
		return DocumentContext.get(activity.getBook()).getFileName();
	}
	
	public final class SaveTask extends TaskCallback.SimpleTaskCallback<Integer, Object> {
		
		/**
		 * Name shown in messages and send intents; filePath is the written file's location.
		 */
		String fileName;
		
		String filePath;

		boolean sendMail;
		
		public SaveTask(String fileName, String filePath, boolean sendMail) {
			this.fileName = fileName;
			this.filePath = filePath;
			this.sendMail = sendMail;
		}

		@Override
		public void onPreExecute() {
		    activity.getHandler().post(new Runnable()
	        {
	            
	            public void run()
	            {
	                // Document export shows a determinate spinner with a general message. Other
	                // formats show an indeterminate spinner whose message names the file.
	                if (exportTask.outputFormat == 0) 
	                {
	                    String message = activity.getString(R.string.msg_saving_general);
	                    
	                    progressDialog.setMessage(message);
	                    progressDialog.setIndeterminate(false);
	                    progressDialog.setCanceledOnTouchOutside(false);
	                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	                    progressDialog.show();
	                }
	                else
	                {
	                    progressDialog.setIndeterminate(true);
	                    progressDialog.setCanceledOnTouchOutside(false);
	                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	                    
	                    String message = String.format(activity.getString(R.string.msg_saving), fileName);
	                    
	                    progressDialog.setMessage(message);
	                    progressDialog.show();
	                }
	            }
	        });
		}
		
		@Override
		public void onProgressUpdate(Integer[] progress) {
			// progress[0] is the total and progress[1] the current step, fed straight into the
			// dialog's max and value.
			int totalProgress = progress[0];
			int curProgress = progress[1];
			
			progressDialog.setMax(totalProgress);
			progressDialog.setProgress(curProgress);
		}
		
		@Override
		public void onCancelled() {
			
		}
		
		@Override
		public void onPostExecute(final Object result) {
		    activity.getHandler().post(new Runnable()
	        {
	            public void run()
	            {
	                // The dialog is closed before any result handling, including on failure.
	                progressDialog.dismiss();
	                
	                // A Throwable result means the export failed: a toast appears, and no share,
	                // mail or notification follows.
	                if (result instanceof Throwable) {
	                    String text = activity.getString(R.string.msg_failed_to_save);
	                    activity.showToast(text, false);
	                    return;
	                }
	                
	                // When no ranges were printed, the saved-to message is skipped.
	                if (exportTask.ranges.size() != 0) {
	                    String text = String.format(activity.getString(R.string.msg_saved_to), fileName);
	                    activity.showToast(text, false);
	                }
	                
	                // shareOnly takes precedence over sendMail.
	                if (shareOnly) {
	                    ShareUtils.shareFile(activity, filePath);
	                    MediaScanHelper.scanPath(activity, filePath);
	                }
	                else if (sendMail) {
	                    
	                    // Format 2 never mails; exportDocument and exportPdf set formats 0 and 1.
	                    if (exportTask.outputFormat != 2) {
	                        File file = new File(filePath);
	                        
	                        // With file provider support, a content URI is sent and the receiving
	                        // app is granted read permission. Otherwise a plain file URI is used.
	                        if (CapabilityFlags.supportsFileProvider()) {
	                            Uri fileUri = TFFileProvider.getUriForFile(activity, FileProviderUtils.getAuthority(activity), file);
	                            Intent intent = null;
	                            
	                            try {
	                                // Mail opens only when something was printed; a failure
	                                // building the intent is logged and skipped.
	                                if (exportTask.ranges.size() > 0 && !shareOnly) {
	                                    intent = IntentUtils.createSendIntent(activity, fileUri, fileName);
	                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                                }
	                            }
	                            catch (Exception exception) {
	                                exception.printStackTrace();
	                                ErrorLogger.logError("failed to send mail", exception);
	                            }
	                            if (intent != null) {
	                                IntentUtils.startActivity(activity, intent);
	                            }
	                        }
	                        else {
	                            Uri fileUri = Uri.fromFile(file);
	                            Intent intent = null;
	                            try
	                            {
	                                if (exportTask.ranges.size() > 0 && !shareOnly)
	                                {
	                                    intent = IntentUtils.createSendIntent(activity, fileUri, fileName);
	                                }
	                            }
	                            catch (Exception exception)
	                            {
	                                exception.printStackTrace();
	                                ErrorLogger.logError("failed to send mail", exception);
	                            }
	                            if (intent != null) {
	                                IntentUtils.startActivity(activity, intent);
	                            }
	                        }
	                    }
	                }
	                
	                // Runs after every non-failed export. Any error from the client is printed and
	                // swallowed, so it cannot break the post-export steps.
	                try
	                {
	                    if (FileTypes.isBranoniaInstalled(activity)) {
	                        BranoniaConnect.notifySaveCompleted(activity, filePath);
	                        
	                        Log.d("CalcViewerExporter", "sendBroadcast branonia intent..");
	                    }
	                }
	                catch (Throwable e) {
	                    e.printStackTrace();
	                }
	            }
	        });
		}
	}
}
