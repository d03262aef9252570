/*
 * Keeps a visibility flag for each group of action bar items (save, save-as, PDF export, share,
 * copy/paste) plus a read-only flag, and applies them to an IActionbarManager in
 * actionStateRebuild. The setters only record flags; nothing changes on screen until
 * actionStateRebuild runs. The item IDs and ID lists are fetched once in the constructor from
 * overridable getters, which here return null or 0, so only a subclass that overrides them makes
 * rebuild hide anything. Rebuild only hides items and registers them as invisible; it never makes
 * an item visible again.
 */
package com.tf.thinkdroid.common.app;

import android.view.View;

import com.tf.thinkdroid.common.widget.IActionbarManager;

public class ActionbarVisibilityState implements ActionController {
	protected IActionbarManager mActionbarManager;
	
	protected boolean mReadOnlyMode = false;
	
	protected boolean mSaveVisible = true;
	protected boolean mSaveAsVisible = true;
	protected boolean mPdfExportVisible = true;
	protected boolean mShareVisible = true;
	protected boolean mCopyPasteVisible = true;
	
	private int mSaveAsID;
	private int mSaveID;
	private int mPdfExportID;
	
	private int[] mShareIdList;  
	private int[] mCopyPasteList; 
	private int[] mReadOnlyInvisibleList;
	
	/**
	 * The getters are called from this constructor, so a subclass override runs before that
	 * subclass's own field initializers and must not rely on its instance fields.
	 */
	public ActionbarVisibilityState(IActionbarManager actionbarManager) {
		mActionbarManager = actionbarManager;
		mSaveAsID = getSaveAsID();
		mSaveID = getSaveID();
		mPdfExportID = getPdfExportID();
		
		mShareIdList = getShareList();
		mCopyPasteList = getCopyPastList();
		mReadOnlyInvisibleList = getReadOnlyInvisibleList();
	}
	
	@Override
	public void setReadOnlyMode(boolean readOnly) {
		mReadOnlyMode = readOnly;
	}
	
	@Override
	public boolean isReadOnlyMode() {
		return mReadOnlyMode;
	}

	@Override
	public void setShareVisible(boolean visible) {
		mShareVisible = visible;
	}

	@Override
	public boolean isShareVisible() {
		return mShareVisible;
	}

	@Override
	public void setSaveVisible(boolean visible) {
		mSaveVisible = visible;
	}
	
	@Override
	public boolean isSaveVisible() {
		return mSaveVisible;
	}
	
	@Override
	public void setSaveAsVisible(boolean visible) {
		mSaveAsVisible = visible;
	}

	@Override
	public boolean isSaveAsVisible() {
		return mSaveAsVisible;
	}

	@Override
	public void setPdfExportVisible(boolean visible) {
		mPdfExportVisible = visible;
	}
	
	public boolean isPdfExportVisible() {
		return mPdfExportVisible;
	}

	@Override
	public void setCopyPastVisible(boolean visible) {
		mCopyPasteVisible = visible;
	}

	@Override
	public boolean isCopyPastVisible() {
		return mCopyPasteVisible;
	}

	@Override
	public final void actionStateRebuild() {
		if (mActionbarManager == null) {
			return;
		}
		
		// The read-only list is hidden whenever read-only mode is on, regardless of the individual
		// visibility flags.
		if (mReadOnlyMode && mReadOnlyInvisibleList != null) {
			for (int i = 0; i < mReadOnlyInvisibleList.length; i++) {
				mActionbarManager.setItemVisibility(mReadOnlyInvisibleList[i], 
					View.INVISIBLE);
				
				mActionbarManager.addInvisibleItem(mReadOnlyInvisibleList[i]);
			}
		}
		
		if (!mShareVisible && mShareIdList != null) {
			for (int i = 0; i < mShareIdList.length; i++) {
				mActionbarManager.setItemVisibility(mShareIdList[i],
					View.INVISIBLE);
				
				mActionbarManager.addInvisibleItem(mShareIdList[i]);
			}
		}
		
		if (!mCopyPasteVisible && mCopyPasteList != null) {
			for (int i = 0; i < mCopyPasteList.length; i++) {
				mActionbarManager.setItemVisibility(mCopyPasteList[i],
					View.INVISIBLE);
				
				mActionbarManager.addInvisibleItem(mCopyPasteList[i]);
			}
		}
		
		// An ID of 0 means the subclass supplies no such item, so the flag is ignored.
		if (!mSaveVisible && mSaveID != 0) {
			mActionbarManager.setItemVisibility(mSaveID, View.INVISIBLE);
			mActionbarManager.addInvisibleItem(mSaveID);
		}
		
		if (!mSaveAsVisible && mSaveAsID != 0) {
			mActionbarManager.setItemVisibility(mSaveAsID, View.INVISIBLE);
			mActionbarManager.addInvisibleItem(mSaveAsID);
		}
		
		if (!mPdfExportVisible && mPdfExportID != 0) {
			mActionbarManager.setItemVisibility(mPdfExportID, View.INVISIBLE);
			mActionbarManager.addInvisibleItem(mPdfExportID);
		}
	}

	/**
	 * Null means there are no share items; rebuild checks for null before looping.
	 */
	@Override
	public int[] getShareList() {
		return null;
	}

	@Override
	public int[] getCopyPastList() {
		return null;
	}
	
	/**
	 * Items to hide in read-only mode; null means none.
	 */
	public int[] getReadOnlyInvisibleList() {
		return null;
	}
	
	public int getSaveID() {
		return 0;
	}
	
	public int getSaveAsID() {
		return 0;
	}
	
	public int getPdfExportID() {
		return 0;
	}
}
