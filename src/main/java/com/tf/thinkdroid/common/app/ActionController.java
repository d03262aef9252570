package com.tf.thinkdroid.common.app;

/**
 * What a viewer's action bar may show: read-only mode and the visibility of the share, save,
 * save-as, PDF export and copy/paste items. {@link ActionbarVisibilityState} is the implementation.
 */
public interface ActionController {
	void setReadOnlyMode(boolean readOnly);
	boolean isReadOnlyMode();
	void setShareVisible(boolean visible);
	boolean isShareVisible();
	void setSaveVisible(boolean visible);
	boolean isSaveVisible();
	void setSaveAsVisible(boolean visible);
	boolean isSaveAsVisible();
	void setPdfExportVisible(boolean visible);
	void setCopyPastVisible(boolean visible);
	boolean isCopyPastVisible();
	/** Applies the flags to the action bar's items. */
	void actionStateRebuild();
	int[] getShareList();
	int[] getCopyPastList();
}
