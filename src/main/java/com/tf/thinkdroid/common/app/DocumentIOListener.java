/*
 * Handles callbacks around opening and saving a document for the activity it is given, which must
 * be a TFActivity because every UI path casts it. beforeExport acquires a wake lock, records the
 * document's current path for the SDK broadcast, and posts a non-dismissable spinner dialog.
 * afterExport or onExportError release the lock and post dismissal of that dialog plus a toast.
 * After a successful save, afterExport updates the media store and points the activity's intent at
 * the saved file. The import and display callbacks mainly mark performance checkpoints when
 * DebugFlags is on.
 */
package com.tf.thinkdroid.common.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.branonia.clientlib.BranoniaConnect;
import com.tf.base.DebugFlags;
import com.tf.base.measure.PerformanceMeasure;
import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.helper.AddOnFunctionALCHelper;
import com.tf.thinkdroid.common.helper.BaseALCHelper;
import com.tf.thinkdroid.common.util.DeviceUtils;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.MediaScanHelper;
import com.tf.thinkdroid.sdk.receiver.OfficeSDKBroadCastUtil;

import java.io.File;

public class DocumentIOListener implements ActivityDelegate {
	/**
	 * Static, so shared by all instances. It is set in beforeExport, then passed to the SDK save
	 * broadcast and cleared in afterExport, but only when the SDK interface is on.
	 */
	private static String sdkSavedPath;

	private PowerManager.WakeLock wakeLock;
	/**
	 * Created in a runnable posted by beforeExport. Dismissed and nulled in runnables posted by
	 * afterExport or onExportError.
	 */
	private ProgressDialog progressDialog;

	private Context context;
	
	public DocumentIOListener(Context context) {
		this.context = context;
		this.wakeLock = DisplayUtils.createWakeLock(context);
	}

	@Override
	public final void afterExport(final DocumentContext documentContext, final String path, final String approvedFileName, final int type,
			final boolean relational, final boolean saveAs, final boolean original) {
		Log.d("DIEListener", "start onExported");
		Log.d("DIEListener", "path is.. " + path);
		
		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", DocumentIOListener.class.getName() + ".onExported-start");
		}

		// Releases the lock acquired in beforeExport.
		DisplayUtils.releaseWakeLock(wakeLock);
		
		documentContext.getFilePath();

		// Relational saves, and plain saves (not save-as) of type 11, rename media paths with
		// identical old and new paths. Every other save has its path scanned.
		if (relational) {
			MediaScanHelper.renameMediaPaths(this.context, path, path);
		} else {
			if (!saveAs && (type == 11)) {
				MediaScanHelper.renameMediaPaths(this.context, path, path);
			} else {
				MediaScanHelper.scanPath(this.context, path);
			}
		}
		
		

		final TFActivity activity = (TFActivity)this.context;

		// Copies the current intent and replaces only its data with the saved file's Uri, so later
		// getIntent calls see the new location.
		Intent intent = new Intent(activity.getIntent());
		intent.setData(Uri.fromFile(new File(path)));
		activity.setIntent(intent);
		
		activity.getHandler().post(new Runnable() {
			@Override
			public final void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// Failures in the Branonia notification are caught so the SDK broadcast and the
				// toast still run.
				try {
					if (FileTypes.isBranoniaInstalled(activity)) {
						BranoniaConnect.notifySaveCompleted(activity, path);
						Log.d("DIEListener", "sendBroadcast branonia intent..");
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
				
				if (TFActivity.mSdkConfig.isSDKInterface) {
                    OfficeSDKBroadCastUtil.onSaved(context, sdkSavedPath, path);
                    sdkSavedPath = null;
				}

				final String msg;
				if (!documentContext.isSavePathHidden()) {
					// No toast is shown when the save path is hidden. Otherwise the toast shows
					// the approved name or the full path, depending on the document context.
					msg = documentContext.usesApprovedName() ? approvedFileName : path;
					activity.showToast(String.format(activity.getString(R.string.msg_saved_to), msg), original);
				}
			}
		});
		
		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", DocumentIOListener.class.getName() + ".onExported-end");
		}
		
		// Runs after the activity's intent has been updated to the saved file.
		if (DeviceUtils.isSbeamSupported()) {
			TFActivity tfActivity = (TFActivity) this.context;
			tfActivity.setSBeamUris();
		}
		
		Log.d("DIEListener", "end onExported");
	}

	@Override
	public void onBeforeImport(DocumentHandle documentHandle) {
		Log.d("DIEListener", "onBeforeImport-start");
		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", DocumentIOListener.class.getName() + ".onBeforeImport-start");
		}
		
		final TFActivity activity = (TFActivity) context;
		
		// The motion provider lookup is run on the UI thread.
		activity.runOnUiThread(new Runnable() {		
			@Override
			public final void run() {
				// The motion provider is only retrieved here; its value is not used.
				BaseALCHelper helper = activity.activityHelper;
				if (helper instanceof AddOnFunctionALCHelper) {
					((AddOnFunctionALCHelper)helper).getMotionProvider();
				}
			}
		});
		
		activity.rescheduleIdleTimers();
		
		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", DocumentIOListener.class.getName() + ".onBeforeImport-end");
		}
		Log.d("DIEListener", "onBeforeImport-end");
	}

	@Override
	public final void onPreviewShown() {
		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", DocumentIOListener.class.getName() + ".onPreviewShown");
		}
	}

	@Override
	public void onFirstShown(DocumentHandle documentHandle) {
		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", DocumentIOListener.class.getName() + ".onFirstShown");
		}
	}

	@Override
	public void onModelLoadCompleted(DocumentHandle documentHandle) {
		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", DocumentIOListener.class.getName() + ".onModelLoadCompleted");
		}
		
		View contentView = ((TFActivity) context).findViewById(android.R.id.content);
		if (contentView != null) {
			// Marks the content view with a tag string once the model has loaded.
			contentView.setTag("onModelLoadCompleted");
		}
	}

	@Override
	public final void beforeExport(final DocumentHandle documentHandle, final String path, final String approvedFileName, final boolean relational) {
		
		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", DocumentIOListener.class.getName() + ".onBeforeExport");
		}
		
		final TFActivity activity = (TFActivity)context;

		// Held through the save until afterExport or onExportError releases it.
		DisplayUtils.acquireWakeLock(wakeLock);

		if (TFActivity.mSdkConfig.isSDKInterface) {
			DocumentContext ctx = DocumentContext.get(documentHandle);
            // Saves the path from before the export so afterExport can report both the old and the
            // new path to the SDK.
            sdkSavedPath = ctx.getFilePath();
			OfficeSDKBroadCastUtil.onSaveing(context);
		}
		
		activity.getHandler().post(new Runnable() {
			@Override
			public final void run() {
				String msg;
				if (DocumentContext.get(documentHandle).isSavePathHidden()) {
					msg = activity.getString(R.string.msg_saving_general);
				} else {
					String fileName = path;
					// For relational saves only the approved name or the bare file name is shown;
					// for example, "/sdcard/a/report.docx" with no approved name shows
					// "report.docx". Otherwise the full path is shown.
					if (relational) {
						if (approvedFileName != null) {
							fileName = approvedFileName;
						} else {
							fileName = new File(fileName).getName();
						}
					}
					msg = String.format(activity.getString(R.string.msg_saving), fileName);
				}

				// Back press shows a "cannot cancel" toast instead of calling the default
				// handling, so the dialog stays up until the save finishes or fails. Touches
				// outside are also ignored.
				progressDialog = new ProgressDialog(activity) {
					@Override
					public final void onBackPressed() {
						activity.showToast(activity.getString(R.string.msg_cannot_cancel_save), false);
					}
				};
				
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setIndeterminate(true);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(msg);
				
				// Types 2, 1 and 3 choose the title; any other type leaves the dialog untitled.
				if (activity.getType() == 2) {
					progressDialog.setTitle(R.string.tfwrite);
				} else if (activity.getType() == 1) {
					progressDialog.setTitle(R.string.tfcalc);
				} else if (activity.getType() == 3) {
					progressDialog.setTitle(R.string.tfshow);
				}
				progressDialog.show();
			}
		});
	}

	@Override
	public void cleanupTempFile(DocumentHandle documentHandle) {
		// This local shadows the context field. Only a temporary document with a known path has
		// its file deleted.
		DocumentContext context = DocumentContext.get(documentHandle);
		if (context != null && context.isTemporary() && context.getFilePath() != null) {
			new File(context.getFilePath()).delete();
		}
	}

	@Override
	public void onImportError(DocumentHandle documentHandle, String filePath, int errorCode, Throwable cause) {
		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", DocumentIOListener.class.getName() + ".onImportError");
		}

		DisplayUtils.releaseWakeLock(wakeLock);
	}

	@Override
	public final void onExportError() {

		if (DebugFlags.isEnabled()) {
			PerformanceMeasure.mark("INIT_OPEN", DocumentIOListener.class.getName() + ".onExportError");
		}

		final TFActivity activity = (TFActivity) context;
		
		// Tells the SDK listener about the failure before the dialog is dismissed and the failure
		// toast is shown on the handler.
		if (TFActivity.mSdkConfig.isSDKInterface) {
            OfficeSDKBroadCastUtil.onSaveError(context);
        }
		
		activity.getHandler().post(new Runnable() {
			@Override
			public final void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				((TFActivity) context).showToast(context.getString(R.string.msg_failed_to_save), false);
			}
		});

		DisplayUtils.releaseWakeLock(wakeLock);
	}
}
