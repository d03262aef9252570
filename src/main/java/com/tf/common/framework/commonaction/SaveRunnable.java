/*
 * Runs one save on a background thread and then acts on the result. A ContextRegistry onSave flag
 * makes a run return at once when another is in progress, and the finally block clears it. An
 * explicit save-as goes to saveAsDocument or saveCurrentDocument; otherwise a chain of document
 * checks picks an in-place save (process type 11) or a save-as (12). After success it updates
 * intents and the activity result, starts board, upload, media scan and thumbnail work, then posts
 * the save callback and either the send or the finish runnable to the activity handler.
 */
package com.tf.common.framework.commonaction;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tf.base.DebugFlags;
import com.tf.common.api.ContextProvider;
import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.context.ContextRegistry;
import com.tf.common.framework.context.DocumentContext;
import com.tf.io.FilePath;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.common.util.UploadRunnable;

final class SaveRunnable implements Runnable {

	final SaveAction saveAction;
	final boolean saveAs;
	/**
	 * Directory or full path chosen on the save-as screen; for a save-as it is split at the last
	 * '/'.
	 */
	final String path;
	final boolean sesameSave;
	final boolean oneDriveSaveAs;
	/**
	 * New name from saveas_new_name; passed as the display name to saveAsDocument and stored as
	 * file_display_name after a type-12 save.
	 */
	final String displayName;
	final boolean replaceExisting;
	final boolean saveToBoard;
	final ActionFrameWorkActivity activity;
	/**
	 * Snapshots of SEND_KEY and EXIT_KEY; used only after a successful save, and send takes
	 * precedence over finish.
	 */
	final boolean sendFile;
	final boolean finish;
	final ContextProvider context;

    SaveRunnable(SaveAction action, ContextProvider context, boolean saveAs, String fileDir,
            boolean sesameSave, boolean onedrive, String displayName, boolean replace,
            boolean saveToBoard, ActionFrameWorkActivity activity, boolean send, boolean finish) {


        saveAction        = action;
        this.context      = context;
        this.saveAs       = saveAs;
        this.path         = fileDir;
        this.sesameSave   = sesameSave;
        this.oneDriveSaveAs = onedrive;
        this.displayName  = displayName;
        replaceExisting   = replace;
        this.saveToBoard  = saveToBoard;
        this.activity     = activity;
        sendFile          = send;
        this.finish       = finish;
    }

    @Override
    public final void run() {

		ContextRegistry cr = ContextRegistry.get(context);
		// A run that finds onSave set returns before the try, so it leaves the flag for the
		// running save to clear.
		if(cr.getBoolean("onSave")) {
			return;
		}
		cr.setOnSave(true);
		try {

		DocumentHandle doc = context.getDocument();
        if (doc == null) {
            // Early returns here still pass through finally, which clears onSave.
            return;
        }

		DocumentContext documentInfo = DocumentContext.get(doc);
		if (documentInfo == null) {
            return;
        }

		com.seltatec.document.DocumentResult saveResult = null;
		
		// 11: 저장, 12: 다른 이름으로 저장
		int action = 12;
		
		// sesameSave sends even a save-as request into the document-check branch below.
		if(saveAs && path == null && !sesameSave){
			// 다른 이름으로 저장에서 저장 위치가 지정되지 않은 경우 현재 문서 정보로 저장한다.
			saveResult = saveAction.saveCurrentDocument(context, oneDriveSaveAs);

		} else  if (saveAs && path != null && !sesameSave){
			
			// Splits after the last '/': "/sdcard/Docs/a.docx" gives {"/sdcard/Docs/", "a.docx"};
			// a path without '/' gives an empty directory.
			String[] separatedPath = {path.substring(0, path.lastIndexOf('/') + 1), path.substring( path.lastIndexOf('/')+1, path.length())};
			// 다른 이름으로 저장 옵션의 설정이 모두 처리되어 저장이 요청된 경우
			saveResult = saveAction.saveAsDocument(context, separatedPath, displayName, -1, replaceExisting, saveToBoard, sesameSave, false);
			
		} else {
			
			// Neither explicit save-as case applies, so the method is chosen from the document's
			// state.
			ActionDelegator saveDelegate = InputStreamReader2.getInstance().getActionDelegator(context.getType());

			boolean modified = documentInfo.isModified();
			boolean readOnly = documentInfo.isReadOnly();

			boolean templateFile = documentInfo.isTemplate();

			String uriString = ((TFActivity)saveAction.getActivity()).originalUri.toString();
			boolean fromContentFile = uriString.startsWith("content://");
			String currrentDocumentFilePath = documentInfo.getFilePath();
			boolean isCacheFile = false;

			// A path inside the app cache dir or files dir, or (for non-external clients) the
			// StoragePaths2 cache root, counts as a cache file; a null path does too.
			if(currrentDocumentFilePath != null){
				boolean isExternalClient = FileTypes.isExternalClient(activity);
				if( (currrentDocumentFilePath.indexOf(activity.getCacheDir().getAbsolutePath()) != -1) ||
					(currrentDocumentFilePath.indexOf(activity.getFilesDir().getAbsolutePath()) != -1) ||
					((currrentDocumentFilePath.indexOf(StoragePaths2.getCacheRootDir()) != -1) && !isExternalClient)
					) {
					isCacheFile = true;					
				}
			} else {
				isCacheFile = true;
			}

			int fileType = documentInfo.getDocumentType();

			// Document types listed here are sent down the save-as paths below.
			boolean nonExportableFilter = fileType == 302
					|| fileType == 305
					|| fileType == 303
					|| fileType == 306
					|| fileType == 202
					|| fileType == 204
					|| fileType == 205
					|| fileType == 206
					|| fileType == 207
					|| fileType == 208
					|| fileType == 211
					|| fileType == 212
					|| fileType == 262
					|| fileType == 263
					|| fileType == 213
					|| fileType == 214;
			
			// 템플릿 확장자(xlt, xltx, pot, potx)는 파일 이름으로도 확인한다
			if(currrentDocumentFilePath!=null){
				// When the path is known, the flag is recomputed from the type list plus the name
				// suffix; the suffix is matched without a dot, so any path ending in "pot"
				// qualifies.
				if(nonExportableFilter || 
					currrentDocumentFilePath.toLowerCase().endsWith("xlt") || 
					currrentDocumentFilePath.toLowerCase().endsWith("xltx") || 
					currrentDocumentFilePath.toLowerCase().endsWith("pot") || 
					currrentDocumentFilePath.toLowerCase().endsWith("potx")
						){
					nonExportableFilter = true;
				} else {
					nonExportableFilter = false;
				}
				
			}
			if (DebugFlags.isEnabled()) {
				Log.d("TF-AndroidSaveAction", "modified=" + modified);
				Log.d("TF-AndroidSaveAction", "readOnly=" + readOnly);
				Log.d("TF-AndroidSaveAction", "templateFile=" + templateFile);
				Log.d("TF-AndroidSaveAction", "fromContentFile=" + fromContentFile);
				Log.d("TF-AndroidSaveAction", "isCacheFile=" + isCacheFile);
				Log.d("TF-AndroidSaveAction", "nonExportableFilter=" + nonExportableFilter);
				Log.d("TF-AndroidSaveAction", "currrentDocumentFilePath=" + currrentDocumentFilePath);
				Log.d("TF-AndroidSaveAction", "FileUtils.getCacheRootDir()=" + StoragePaths2.getCacheRootDir());
				Log.d("TF-AndroidSaveAction", "activity.getCacheDir().getAbsolutePath()=" + activity.getCacheDir().getAbsolutePath());
				Log.d("TF-AndroidSaveAction", "(activity.getFilesDir().getAbsolutePath()=" + activity.getFilesDir().getAbsolutePath());
				Log.d("TF-AndroidSaveAction", documentInfo.toString());
			}

			// If sesameSave is set but the document is unmodified, the ordinary checks below apply
			// instead.
			if (sesameSave && modified) {
				
				if(SaveAction.isNewFile(saveAction, documentInfo)
						|| readOnly
						|| templateFile
						|| nonExportableFilter){
					
					// 새 파일이거나 그대로 저장할 수 없는 파일은 
					// sesame save 가 설정되었어도 Save as 처리를 해준다
					
					// default saveAs options는 기존 파일과 같은 위치, 이름으로 하지만 중복이면 파일명 뒤에 숫자를 붙임
					String toPath = saveDelegate.getDefaultSaveDirectory();
					String toName = saveDelegate.getDefaultSaveFileName(context, documentInfo);

					// 문서 타입별 내보내기 형식 (161: docx, 254: xlsx, 304: pptx)
					int exportFormat = -1;
					
					// Other context types keep exportFormat -1 and so get an empty extension.
					switch (context.getType()) {
					case 1:
						exportFormat = 254;
						break;
					case 2:
						exportFormat = 161;
						break;
					case 3:
						exportFormat = 304;
						break;
					default:
						break;
					}

					boolean isNewFile = SaveAction.isNewFile(saveAction, documentInfo);
					// An existing extension is stripped before the export one is added, e.g.
					// "report.xlsx" becomes "report" and then "report.xlsx" again for type 1.
					if(isNewFile || nonExportableFilter){
						
						String lastStringToCheckExtension = toName.toLowerCase(); 
						
						// 이미 확장자가 붙어 있으면 제거한 뒤 내보내기 확장자를 붙인다.
						boolean hasExtension = false;
						if (lastStringToCheckExtension.endsWith(".docx") ||
								 lastStringToCheckExtension.endsWith(".csv") ||
								 lastStringToCheckExtension.endsWith(".txt") ||
								 lastStringToCheckExtension.endsWith(".xlt") || 
								 lastStringToCheckExtension.endsWith(".xlsx") ||
								 lastStringToCheckExtension.endsWith(".xltx") ||
								 lastStringToCheckExtension.endsWith(".xlsm") ||
								 lastStringToCheckExtension.endsWith(".pot") || 
								 lastStringToCheckExtension.endsWith(".potx") ||
								 lastStringToCheckExtension.endsWith(".pps") ||
								 lastStringToCheckExtension.endsWith(".ppsx") ||
								 lastStringToCheckExtension.endsWith(".pptx")
							){
							hasExtension = true;
						}
						
						if(hasExtension){
							int extensionPosition = toName.lastIndexOf(".");
							toName = toName.substring(0,extensionPosition); 
						}
					}
					
					String exportExtension = "";
					if(exportFormat == 161){
						exportExtension = ".docx";
					} else if (exportFormat == 254){
						exportExtension = ".xlsx";
					} else if (exportFormat == 304){
						exportExtension = ".pptx";
					}
					// Makes sure the directory ends with a separator before it is combined with
					// the file name.
					if (!toPath.endsWith("/")
							&& !toPath.endsWith("\\"))
						toPath = toPath + "/";
					
					FilePath dir = new FilePath(toPath);
					FilePath checker = new FilePath(dir, toName + exportExtension);
					// Appends 1, 2, ... until no file exists: with report.xlsx and report1.xlsx
					// present, num ends at 2 and the target is report2.xlsx.
					int num = 0;
					while(checker.exists()){
						String checkName = toName + ++num;
						checker = new FilePath(dir, checkName + exportExtension);
					}
					
					String[] separatedPath = null;
					String newfileNameWithExtension = num == 0? toName + exportExtension : toName + num + exportExtension;
					separatedPath = new String[]{toPath, newfileNameWithExtension};
					
					// Sesame Save 는 Save as 형태로 처리한다
					saveResult = saveAction.saveAsDocument(context, separatedPath, null, -1, false, saveToBoard, sesameSave, false);
					action = 12;

				} else {
					// 이미 저장 위치와 파일명이 있는 경우에 sesamesave 를 동일 위치에 동일 이름으로 저장해준다. 
					saveResult = saveAction.saveDocument(context, documentInfo, sesameSave);
					action = 11;
				}

			} else if (readOnly) {
				// readOnly 인 경우 다른 이름으로 저장한다.
				saveResult = saveAction.saveCurrentDocumentDefault(context);
				action = 12;
				
			} else if (documentInfo.isSaveAsRequired()) {
				saveResult = saveAction.saveCurrentDocumentDefault(context);
				action = 12;
					
			} else if (documentInfo.isFromArchive()) {
				saveResult = saveAction.saveCurrentDocumentDefault(context);
				action = 12;
				
			} else if (SaveAction.isNewFile(saveAction, documentInfo)) {
				// 새 파일이 아직 생성되지 않은 경우 다른이름으로 저장한다.
				saveResult = saveAction.saveCurrentDocumentDefault(context);
				action = 12;
				
			} else if (templateFile) {
				// 템플릿의 경우 다른이름으로 저장한다.
				saveResult = saveAction.saveCurrentDocumentDefault(context);
				action = 12;
				
			} else if (nonExportableFilter) {
				saveResult = saveAction.saveCurrentDocumentDefault(context);
				action = 12;

			} else if (fromContentFile && isCacheFile){
				// 콘텐츠 프로바이더로 넘어와 캐시 위치에 있는 파일은 다른 이름으로 저장이 되도록 해준다
				saveResult = saveAction.saveCurrentDocumentDefault(context);
				action = 12;
				
			} else if (modified) {
				// save option을 설정하지 않았을때는 기본 저장이 된다.
				saveResult = saveAction.saveDocument(context, documentInfo, false);
				action = 11;

			}
			
			// No branch matched, e.g. an unmodified file that can be saved in place, so a failed
			// result with error code 10000 is built; that skips the success steps and the send and
			// exit follow-ups.
			if(saveResult == null){
				saveResult = new com.seltatec.document.DocumentResult(false, doc, -1, 10000, null, null, false, new IllegalStateException("save fail"));
			}
		}
		
		ContextProvider context = this.context;
		
		// Steps after the save use the result's document rather than doc.
		DocumentContext docCtx = DocumentContext.get(saveResult.document);
		
		int processType = action;

		TFActivity activity = (TFActivity)this.activity;
		
		boolean result = saveResult.success;
		
		if (result) {
			if (processType == 12) {
				// Stores the display name used for this save-as (possibly null) for later
				// saveCurrentDocument calls, and drops saveas_new_name from the extra so it is not
				// applied again.
				activity.getIntent().putExtra("file_display_name", displayName);
				if(saveAction.actionParams != null ){
					Intent extra = Action.getExtraIntent(saveAction.actionParams);
					if (extra != null  ) {
						extra.removeExtra("saveas_new_name");
					}
				}
			}
			
			boolean is_save_to_board = false;
			// Board handling here reads only the extra intent's is_save_to_board.
			Intent extra = Action.getExtraIntent(saveAction.actionParams);
			if (extra != null ) {
				is_save_to_board = extra.getBooleanExtra("is_save_to_board", false);
				if (is_save_to_board) {
					Intent intent = new Intent();
					// The service intent is tied to this package unless DebugFlags is enabled.
					if (!DebugFlags.isEnabled()) {
						intent.setPackage(this.activity.getPackageName());
	                }

	                intent.setAction("com.tf.intent.action.ADDTO_BOARD");
					intent.putExtras(extra);
					// The activity intent's extras are added after the extra intent's, so they win
					// on duplicate keys.
					intent.putExtras(activity.getIntent());
					this.activity.startService(intent);
				}
				
				if (is_save_to_board) {
					if (FileTypes.isExternalClient(this.activity)) {
						Intent broadcast = new Intent("com.tf.intent.action.SAVED_COLLECTION_FILE");
						broadcast.putExtras(extra);
						this.activity.sendBroadcast(broadcast, "com.tf.thinkdroid.permission.THINKDROID_BROADCAST");
					}
				}
				
			}
			
			// Remote documents saved in place are uploaded: the saved real path and selected_dir
			// are put into the activity intent, then UploadRunnable runs on the UI thread.
			if (docCtx.isRemote() && processType == 11) {
				Activity theActivity = saveAction.getActivity();
				final Intent intent = theActivity.getIntent();

				intent.putExtra("savedFilePath", docCtx.getRealPath());
				intent.putExtra("destFileDirForUpload", intent.getStringExtra("selected_dir"));
				
				String pkg = theActivity.getPackageName();
				Log.i(pkg, "Uploader.start");

				theActivity.runOnUiThread(new UploadRunnable(intent, theActivity));
			}

			// Type-12 results tell the calling screen to refresh its file list.
			if (processType == 12) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("file_list_refresh", true);
				activity.setResult(Activity.RESULT_OK, resultIntent);
			}

			// Local save-as results are media-scanned unless they were saved to the board.
			if(processType == 12 && is_save_to_board == false && !docCtx.isRemote()){
				String docPath = docCtx.getFilePath();
				com.tf.thinkdroid.common.util.MediaScanHelper.scanPath(this.activity, docPath);
			}
			
			// A new delegate is created reflectively only to check backup; if a BackupFilePath
			// property is set, that file is scanned too.
			ActionDelegator saveDelegate = saveAction.createSaveDelegate(context.getType());
			if(saveDelegate!= null && saveDelegate.isBackupEnabled(context)){
				String backupFilePath = docCtx.getProperty("BackupFilePath", (String) null);
				if(backupFilePath!=null){
					com.tf.thinkdroid.common.util.MediaScanHelper.scanPath(this.activity, backupFilePath);
				}
			}
			
			if(DebugFlags.isEnabled()) Log.d("AndroidSaveAction", "processDocumentExportResult isNewFile : " + docCtx.isNewDocument());
			saveAction.afterSave(context);
			saveAction.createThumbnail(context);

		}

    	// The callback is skipped and kept when the error code is 1007; otherwise it is posted
    	// whether or not the save succeeded, and then cleared so it runs once.
    	if(SaveAction.saveCallback != null && saveResult.errorCode != 1007){

			if(DebugFlags.isEnabled())  Log.d("AndroidSaveAction", "SAVECALLBACK action call");
			activity.getHandler().post((Runnable)SaveAction.saveCallback);
			SaveAction.saveCallback = null;
		}
		
    	// Save 이후에 send 동작을 수행해야 하는 경우
    	if (sendFile && result) {
			((TFActivity)this.context).getHandler().post(new SendFileRunnable(this));
		}
    	
    	// Save 이후에 exit 동작을 수행해야 하는 경우
    	else if(finish && result) {
			((TFActivity)this.context).getHandler().post(new FinishActivityRunnable(this));
		}

    	// Cleared when the run ends on any path, after follow-up work is posted, so the next save can start.
		} finally {
    	cr.setOnSave(false);
		}
	}

}
