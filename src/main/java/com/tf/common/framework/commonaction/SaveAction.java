/*
 * Starts and carries out document saves for the current activity. doIt reads save options from the
 * action args and their extra intent, and clears the pending send and exit flags in the
 * ContextRegistry when the extra result code is RESULT_CANCELED. Otherwise it starts a
 * SaveRunnable on a new thread, first showing a warning dialog when the document has a password.
 * SaveRunnable calls back into saveDocument, saveAsDocument and their wrappers, which wrap the
 * DocumentSaveAction call in activityDelegate export hooks and route failures through
 * handleSaveError, which posts toast runnables to the activity handler. The static saveCallback is
 * shared between doIt, which sets it, and SaveRunnable, which posts and clears it.
 */
package com.tf.common.framework.commonaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.branonia.clientlib.IntentReader;
import com.tf.base.CapabilityFlags;
import com.tf.base.DebugFlags;
import com.tf.base.TFLog;
import com.tf.common.api.ContextProvider;
import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.context.ContextRegistry;
import com.tf.common.framework.context.ContextValue;
import com.tf.common.framework.context.DocumentContext;
import com.tf.io.FilePath;
import com.tf.thinkdroid.common.R;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.common.app.TFActivity;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.ThumbnailUtils;

import java.io.File;

public class SaveAction extends Action {
	
	/**
	 * Action-arg key whose value, when it is a Runnable, becomes the saveCallback posted to the
	 * handler after the save.
	 */
	static final String SAVE_CALLBACK = "thinkdroid.action.savecallback";
	/**
	 * Shared static slot: doIt sets it, and SaveRunnable posts and clears it after a save unless
	 * the result's error code is 1007; a later doIt that supplies a callback overwrites one that
	 * was not yet posted.
	 */
	static Object saveCallback = null;
	
	/**
	 * ContextRegistry keys for booleans telling SaveRunnable to send the file or finish the
	 * activity after a successful save; doIt resets both to false on a cancelled result, and
	 * sendFile resets SEND_KEY.
	 */
	protected static final String SEND_KEY = "action.save.send";
	protected static final String EXIT_KEY = "action.save.exit";
	
	/**
	 * Action-arg keys holding Boolean flags; doIt casts their values to Boolean, so a non-Boolean
	 * value under one of these keys throws ClassCastException.
	 */
	protected static final String SESAMESAVE_KEY = "action.save.sesamesave";
	protected static final String SAVEAS_KEY = "action.save.saveas";
	public static final String ONEDRIVE_SAVEAS_KEY = "action.save.saveas.1drive";
	
	/**
	 * Args of the latest doIt call; saveAsDocument and SaveRunnable read the extra intent and the
	 * is_save_to_board flag from them after the save.
	 */
	ActionArgs actionParams;
	
	protected SaveAction() {
		super(null, 0);
	}

	/**
	 * Collects the options and then hands the save to a background thread; it returns without
	 * saving when the result is cancelled, there is no document or DocumentContext, or
	 * onBeforeSaveAction returns false.
	 */
	@Override
    protected void doIt(ActionArgs params) {
		actionParams = params;

		// save callback action 라면 callback을 등록한다.
		Object obj = params.get(SAVE_CALLBACK); 
		Runnable callback = (obj != null && obj instanceof Runnable) ? (Runnable) obj : null;
		
        // The callback is only replaced when a Runnable is supplied, so a call without one keeps a
        // callback registered earlier.
        if(callback != null)
        	saveCallback = callback;
        
		ActionFrameWorkActivity activity = getActivity();
		ContextRegistry cr = ContextRegistry.get((com.tf.common.api.ContextHolder)activity);
		
		Integer extraResultCode = getExtraResultCode(params);

		if (extraResultCode!=null && extraResultCode ==Activity.RESULT_CANCELED) {
			// Save action 진행시 에러 발생시 save 후 send, exit 동작을 취소한다.
			cr.put(EXIT_KEY, new ContextValue(false));
			cr.put(SEND_KEY, new ContextValue(false));

			return;
		}

		// Result-intent extras: whether an existing file was overwritten, the chosen directory,
		// the new name and the save-to-board flag; each stays false or null when there is no extra
		// intent.
		boolean overwrited_file = false;
		if(params != null && getExtraIntent(params) != null){
			overwrited_file = getExtraIntent(params).getBooleanExtra("overwrited_file", false);
		}

		String selectedDir = null;
		if(params != null && getExtraIntent(params) != null){
			selectedDir = getExtraIntent(params).getStringExtra("selected_dir");
		}
		
		String saveas_new_name = null;
		if(params != null && getExtraIntent(params) != null){
			saveas_new_name = getExtraIntent(params).getStringExtra("saveas_new_name");
		}

		boolean is_save_to_board = false;
		if(params != null && getExtraIntent(params) != null){
			is_save_to_board = getExtraIntent(params).getBooleanExtra("is_save_to_board", false);
		}
		// A true is_save_to_board in the args overrides a false extra, so either source can turn
		// it on.
		if (params != null && Boolean.TRUE.equals(params.get("is_save_to_board"))) {
			is_save_to_board = true;
		}

		// A missing key means false.
		boolean saveAs = params != null && params.containsKey(SAVEAS_KEY)? ((Boolean) params.get(SAVEAS_KEY)).booleanValue() : false;
		boolean sesameSave = params != null && params.containsKey(SESAMESAVE_KEY)? ((Boolean) params.get(SESAMESAVE_KEY)).booleanValue() : false;
		
		boolean oneDriveSaveAs = params != null && params.containsKey(ONEDRIVE_SAVEAS_KEY)? ((Boolean) params.get(ONEDRIVE_SAVEAS_KEY)).booleanValue() : false;
		
		ContextProvider context = (ContextProvider) activity;
		
		// For an external client, the result path from IntentReader replaces the selected_dir
		// extra.
		if (FileTypes.isExternalClient(activity)
                && getExtraIntent(params) != null) {
            // 외부 클라이언트에서 넘어온 경우 결과 경로를 IntentReader 로 읽는다.
            selectedDir = IntentReader.readResultPathExtra(getExtraIntent(params));
        }
		
		DocumentHandle doc = context.getDocument();
		if (doc == null) {
            return;
        }
        
		DocumentContext documentInfo = DocumentContext.get(doc);
		if (documentInfo == null) {
            return;
        }
        
		// The extra is removed once it has been copied, so a later save does not apply it again.
		String realPath = getActivity().getIntent().getStringExtra("local_contenturi_realpath");
		if ((realPath != null)) {
			// 인텐트에 남아 있는 실제 경로를 문서 정보에 다시 설정해준다
			documentInfo.setRealPath(realPath);
			getActivity().getIntent().removeExtra("local_contenturi_realpath");
		}
		
		boolean result = InputStreamReader2.getInstance().onBeforeSaveAction(context);
		if (!result) {
            return;
        }
        
        // Read on the calling thread and passed to SaveRunnable, so registry changes after this
        // point do not affect this save.
        final boolean	send		= cr.getBoolean(SEND_KEY);
	    final boolean	finishing	= cr.getBoolean(EXIT_KEY);

        Runnable actionRunnable =   new SaveRunnable(this, context, saveAs, selectedDir,
                                                     sesameSave, oneDriveSaveAs, saveas_new_name,
                                                     overwrited_file, is_save_to_board, activity,
                                                     send, finishing);
        
        // The thread is built before the branch so it can be started either directly or from the
        // dialog's OK button.
        Thread actionThread = new Thread(actionRunnable, "Android Save Action Thread");
        
        // With a password, a plain save always warns first; a save-as warns only when no directory
        // was chosen, e.g. saveAs true and selectedDir null shows the dialog.
        if(documentInfo.getPassword() != null) {
        	if(saveAs) {
        		if(selectedDir == null)
        			showLostPasswordDialog(actionThread);
        		else 
        			actionThread.start();
        	}
        	else {
        		showLostPasswordDialog(actionThread);
        	}
        } else {
        	actionThread.start();
        }
	}
	
	/**
	 * Gets the delegate class name for the type from CommonActionType and instantiates it
	 * reflectively; returns null when lookup or instantiation throws (the exception is printed) or
	 * when the object is not an ActionDelegator.
	 */
	protected static ActionDelegator createSaveDelegate(int type) {
		ActionDelegator saveDelegate = null;
		String className = CommonActionType.fromType(type).saveAction;
		try {
			Class<?> aClass = Class.forName(className);
			Object obj = aClass.newInstance();
			if (obj instanceof ActionDelegator) {
				saveDelegate = (ActionDelegator) obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saveDelegate;
	}
	
	/**
	 * Only OK starts the thread; Cancel just closes the dialog, so no save happens.
	 */
	private void showLostPasswordDialog(final Thread thread) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.msg_lost_password);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok,
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						thread.start();
					}
				});

		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	
	public void afterSave(ContextProvider cp) {
		TFActivity activity = (TFActivity)cp;
		activity.getUndoManager();
	}
	
	/**
	 * Skips the thumbnail for remote, thumbnail-disabled, new, template or password-protected
	 * documents and when CapabilityFlags reports it unsupported; a RuntimeException while saving
	 * is logged and rethrown only when DebugFlags is enabled.
	 */
	public void createThumbnail(ContextProvider context) {
		DocumentContext docCtx = DocumentContext.get(context.getDocument());
		if (docCtx.isRemote()) {
            return;
        }
        
		if (docCtx.isThumbnailDisabled()) {
            return;
        }
        
		if (docCtx.isNewDocument()) {
            return;
        }
        
		if (docCtx.isTemplate()) {
            return;
        }
        
		if (docCtx.getPassword() != null) {
            return;
        }
        
		if (CapabilityFlags.isThumbnailUnsupported()) {
            return;
        }
        
		TFActivity activity = (TFActivity)context;
		try {
			ThumbnailUtils.saveThumbnail(activity);	
		} catch (RuntimeException e) {
			TFLog.debug(TFLog.Category.COMMON, "could not create thumbnail image.");
			TFLog.debug(TFLog.Category.COMMON, e.getMessage(), e);
			if (DebugFlags.isEnabled()) {
                throw e;
            }
        }
	}
	
	/**
	 * Saves in place: calls beforeExport with the current path and name, runs DocumentSaveAction,
	 * reports the result to the type's delegator, then calls handleSaveError and onExportError on
	 * failure or afterExport with process type 11 on success.
	 */
	public final com.seltatec.document.DocumentResult saveDocument(ContextProvider context, DocumentContext docCtx, boolean sesameSave) {
		DocumentSaveAction documentSaveAction = InputStreamReader2.getInstance();
		
		
		TFActivity activity = (TFActivity)context;
		
		
		DocumentHandle doc = activity.getDocument();
		DocumentContext documentInfo = DocumentContext.get(doc);
		String filePath = documentInfo.getFilePath();
		boolean sesameMode = documentInfo.isSesameMode();
		String displayName = documentInfo.getDisplayName();
		activity.activityDelegate.beforeExport(doc, filePath, displayName, sesameMode);
		
		com.seltatec.document.DocumentResult result = documentSaveAction.saveDocument(context, docCtx, sesameSave);
		InputStreamReader2.getInstance().getActionDelegator(context.getType()).onSaveResult(context, result);
		
		if (!result.success) {
			this.handleSaveError(context, result);
			
			DocumentHandle toDoc = activity.getDocument();
			DocumentContext toDocumentInfo = DocumentContext.get(toDoc);
			String fromPath = toDocumentInfo.getFilePath();
			displayName = toDocumentInfo.getDisplayName();
			activity.activityDelegate.onExportError();
		} else {
			DocumentHandle toDoc = activity.getDocument();
			DocumentContext toDocumentInfo = DocumentContext.get(toDoc);
			String fromPath = toDocumentInfo.getFilePath();
			displayName = toDocumentInfo.getDisplayName();
			boolean replaceDirectory = toDocumentInfo.isSesameMode();
			// 11: 저장
			activity.activityDelegate.afterExport(toDocumentInfo, fromPath, displayName,
					11,
					false, replaceDirectory, sesameSave);

		}
		return result;
	}
	
	/**
	 * Save-as with no target path, using the activity intent's file_display_name extra as the
	 * name; saveCurrentDocumentDefault is the same call with oneDriveSaveAs false.
	 */
	public final com.seltatec.document.DocumentResult saveCurrentDocument(ContextProvider context, boolean oneDriveSaveAs) {
		return saveAsDocument(context, null, getActivity().getIntent().getStringExtra("file_display_name"), -1, false, false, false, oneDriveSaveAs);
	}

	public final com.seltatec.document.DocumentResult saveCurrentDocumentDefault(ContextProvider context) {
		return saveAsDocument(context, null, getActivity().getIntent().getStringExtra("file_display_name"), -1, false, false, false, false);
	}
	
	/**
	 * separatedPath is {directory ending in '/', file name}, and the parts are joined for
	 * onBeforeSave. saveFormat is not forwarded; -1 is always passed to the delegator.
	 */
	public final com.seltatec.document.DocumentResult saveAsDocument(ContextProvider context, String separatedPath[], String display,
			int saveFormat, boolean replaceExisting, boolean insertToFileList, boolean sesameSave, boolean oneDriveSaveAs) {
		DocumentSaveAction documentSaveAction = InputStreamReader2.getInstance();
		
		TFActivity activity = (TFActivity)context;
		
		
		// beforeExport runs only when a target path is given, with directory and file name joined,
		// e.g. {"/a/", "b.docx"} gives "/a/b.docx".
		if(separatedPath != null){
			DocumentHandle doc = activity.getDocument();
			// Save 경로와 이름은 separatedPath 에서 사용
			activity.activityDelegate.beforeExport(doc, separatedPath[0]+separatedPath[1], display, insertToFileList);
		}
		
		com.seltatec.document.DocumentResult result = documentSaveAction.saveAsDocument(context, separatedPath, display, -1, insertToFileList, sesameSave, oneDriveSaveAs);
		InputStreamReader2.getInstance().getActionDelegator(context.getType()).onSaveResult(context, result);
		if(!result.success){
			DocumentHandle toDoc = context.getDocument();
			String fromPath = "";
			if(separatedPath != null)
				fromPath = separatedPath[0] + separatedPath[1];
			
			// 오류 코드 1007 이 아닌 경우에만 오류를 표시하고 loading 화면을 중지한다
			if(result.errorCode != 1007) {
				this.handleSaveError(context, result);
				activity.activityDelegate.onExportError();
			}
			
		} else {
			DocumentHandle toDoc = activity.getDocument();
			DocumentContext toDocumentInfo = DocumentContext.get(toDoc);
			String fromPath = toDocumentInfo.getFilePath();
			String displayName = toDocumentInfo.getDisplayName();
			
			// is_save_to_board is read again from actionParams, from the extra intent and the
			// action arg as in doIt, and passed to afterExport.
			boolean is_save_to_board = false;
			Intent extra = getExtraIntent(actionParams);
			if (extra != null ) {
				is_save_to_board = extra.getBooleanExtra("is_save_to_board", false);
			}
			if (actionParams != null && Boolean.TRUE.equals(actionParams.get("is_save_to_board"))) {
				is_save_to_board = true;
			}
			
			// 12: 다른 이름으로 저장
			activity.activityDelegate.afterExport(toDocumentInfo, fromPath, displayName, 
					12, 
					replaceExisting, is_save_to_board, sesameSave);
		}
		
		return result;
	}
	
	/**
	 * Picks the toast to post: error code 1008 in a context of type 2 shows the result's message,
	 * or its exception's message when that is null or empty. Otherwise, unless errorHandled is
	 * set, codes 1005 and 1006 show the read-only toast and any other code shows the generic
	 * failure toast. Toasts are posted to the handler because saves call this from the save
	 * thread.
	 */
	private void handleSaveError(ContextProvider context, com.seltatec.document.DocumentResult result) {
		
		boolean	nowCloud = (context.getType() == 2);
		
		boolean readonly = result.errorCode == 1008;
		if(readonly && nowCloud) {

			String message = result.errorMessage;
			if(message == null || message.equals(""))
				message = result.exception.getMessage();
			
			TFActivity activity = (TFActivity)context;
			activity.getHandler().post(new ShowErrorRunnable(this, activity, message));

		} else {
			if(!result.errorHandled) {
				if (result.errorCode == 1006 || result.errorCode == 1005) {
					
			        TFActivity activity = (TFActivity)context;
		        	activity.getHandler().post(new ReadOnlyErrorRunnable(this, activity));

			    } else {
			    	
			        TFActivity activity = (TFActivity)context;
		        	activity.getHandler().post(new SaveFailedRunnable(this, activity));
			    }
			}
		}
	}

	/**
	 * Static helpers for building the action args that doIt reads back; autoboxing stores the
	 * Boolean values that doIt casts to.
	 */
	public static final void setSesameSave(ActionArgs params, boolean flag) {
		params.put(SESAMESAVE_KEY, flag);
	}
	
	public static final void setSaveAs(ActionArgs params, boolean flag) {
		params.put(SAVEAS_KEY, flag);
	}
	
	/**
	 * Stores the "is_save_to_board" key in the action args. The save code reads that key from the
	 * action args as well as the extra intent.
	 */
	public static final void setSaveToBoard(ActionArgs params, boolean flag) {
		params.put("is_save_to_board", flag);
	}

	// 새 문서이거나 현재 경로에 파일이 없으면 새 파일로 본다.
	static boolean isNewFile(SaveAction action, DocumentContext documentInfo) {
		boolean newFile = true;
		if (!documentInfo.isNewDocument()) {
			// A null file path also counts as a new file.
			String path = documentInfo.getFilePath();
			if (path != null && new FilePath(path).exists()) {
				newFile = false;
			}
		}
		return newFile;
	}

	/**
	 * Shares the document's file through a send intent whose subject is the app name plus the file
	 * name. The request code is 4128 only when finishAfterSend is true and -1 otherwise. SEND_KEY
	 * is then reset, so the next save does not send again.
	 */
	static void sendFile(SaveAction action, ContextProvider context, boolean finishAfterSend) {
		Activity activity = (Activity) context;
		String path = DocumentContext.get(context.getDocument()).getFilePath();
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		String subject = activity.getString(R.string.app_name) + " - " + file.getName();
		IntentUtils.startShareForResult(activity, IntentUtils.createSendIntent(action.getActivity(), uri, subject), finishAfterSend ? 4128 : -1);
		ContextRegistry.get((com.tf.common.api.ContextHolder) activity)
				.put(SEND_KEY, new ContextValue(Boolean.valueOf(false)));
	}
}
