/*
 * Saves the show document by preparing the activity and tagging the action arguments, then hands
 * off to the common save path. Once saving finishes, it clears undo state and rebuilds slide
 * thumbnails. action() stops an active show state and resets the static autoSaving flag. It then
 * marks the arguments as a save-as or a sesame save, depending on the action ID. afterSave() wipes
 * the pending edit and undo history and posts the saved notification to the UI thread.
 * createThumbnail() regenerates the slide bitmap cache only for a local, writable, already
 * existing document that is not inside an archive.
 */
package com.tf.thinkdroid.show.action;

import android.content.Intent;
import android.net.Uri;

import com.tf.base.CapabilityFlags;
import com.tf.common.api.ContextProvider;
import com.tf.common.framework.commonaction.CommonSaveAction;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.util.PathUtils;
import com.tf.io.FilePath;
import com.tf.thinkdroid.common.app.Action.ActionArgs;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.show.ShowDocContext;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.SlideBitmapCache;
import com.tf.thinkdroid.show.common.R;
import com.tf.thinkdroid.show.doc.DocumentAccessor;
import com.tf.thinkdroid.show.undo.UndoManager;

import java.io.File;

/**
 * Document를 저장한다.<br>
 * */
public final class SaveAction extends CommonSaveAction {

	/**
	 * Static, so every instance shares it. It is set true only by a sesame save whose args lack
	 * "action.save.interval" or hold it as false, and it is reset at the start of each action()
	 * call.
	 */
	protected static boolean autoSaving = false;
	/** {@inheritDoc} */
	@Override
	public final void action (ActionArgs actionArgs) {
		final ShowActivity showActivity = (ShowActivity)getActivity();
		if (showActivity.getShowState().isActive() == true) {
			showActivity.getShowState().deactivate();
		}

		showActivity.prepareSave();
		// Reset before the ID check so that a plain save or save-as never carries the flag over
		// from an earlier sesame save.
		autoSaving = false;
		if (actionArgs == null) {
			// Null args are replaced so the flag setters below always have a map to write into.
			actionArgs = new ActionArgs(2);
		}
		int id = getActionID();
		if (id == R.id.show_action_save_as) {
			CommonSaveAction.setSaveAs( actionArgs, true );
			if(FileTypes.isOneDriveEnabled(getActivity())) {
				actionArgs.put("action.save.saveas.1drive", Boolean.valueOf( true ));
			}
		} else if (id == R.id.show_action_sesame_save) {
			CommonSaveAction.setSesameSave( actionArgs, true );
			if (actionArgs != null && actionArgs.containsKey("action.save.interval")) {
				// Example: interval true leaves autoSaving false, while interval false or a
				// missing key sets it true. The stored value must be a Boolean for this cast.
				if (!((Boolean) actionArgs.get("action.save.interval")).booleanValue()) {
					autoSaving = true;
				}
			} else {
				autoSaving = true;
			}
		}
		super.action(actionArgs);
	}

	/** {@inheritDoc} */
	@Override
	protected final void afterSave (ContextProvider cp) {
		ShowActivity showActivity = (ShowActivity)cp;
		UndoManager undoManager = ShowActivity.getUndoManager();
		// Clearing both the pending edit and the history means no undo step can reach back past
		// the saved state.
		undoManager.pendingEdit = null;
		undoManager.history.clear();

		// Posted rather than called directly so the saved notification runs on the UI thread.
		showActivity.postToUiThread( new Runnable() {
			@Override
			public final void run () {
				ShowActivity.onDocumentSaved();
			}
		});
	}

	@Override
	protected final void createThumbnail (ContextProvider cp) {
		// Each guard below returns with no thumbnail: archived, temporary, read-only, new or
		// wrapped documents, and restricted storage.
		DocumentContext docContext = DocumentContext.get( cp.getDocument() );
		if (docContext.isInArchive()) {
			return;
		}
		if (docContext.isTemporary()) {
			return;
		}
		if (docContext.isReadOnly()) {
			return;
		}
		if (docContext.isNewDocument()) {
			return;
		}
		if (docContext.getWrapper() != null) {
			return;
		}
		if (CapabilityFlags.isRestrictedStorage()) {
			return;
		}
		ShowActivity acTy = (ShowActivity)cp;
		if(acTy.getIntent().getBooleanExtra("is_cache_file", false) == true) return;

		// A copy of the launch intent gets its data pointed at the saved local file, so later
		// getIntent() readers see the current path. If any lookup is null or the path is not
		// local, the copy keeps the old data.
		Intent intent = new Intent(acTy.getIntent());

		ShowDocContext showContext = acTy.getDocumentState();
		if (showContext != null) {
			DocumentAccessor doc = showContext.getSession().accessor;
			if (doc != null) {
				DocumentContext newDocContext = DocumentContext.get( doc.document );
				if (newDocContext != null) {
					String docPath = newDocContext.getFilePath();
					if (docPath != null && PathUtils.isLocalPath( docPath )) {
						FilePath orgPath = new FilePath( docPath );
						String orgPathString = orgPath.getPath();
						intent.setData( Uri.fromFile( new File( orgPathString ) ) );
					}
				}
			}
		}
		acTy.setIntent(intent);

		// Runs before the cache generates bitmaps from the activity, which now carries the updated
		// intent.
		ShowActivity.prepareThumbnail();

		SlideBitmapCache.getInstance().generate(acTy);
	}
}
