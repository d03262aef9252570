/*
 * Implements the loader's before and after hooks for a TFActivity by forwarding to its
 * activityDelegate. beforeLoad announces the import; afterLoad reports only failures, passing on
 * the result's document, error code and error.
 */
package com.tf.common.framework.commonaction;

import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.documentloader.LoadResult;
import com.tf.common.framework.documentloader.LoaderAction;
import com.tf.thinkdroid.common.app.TFActivity;

/**
 * The load steps that every document screen shares: its delegate hears that the import starts and,
 * when the import fails, of the error.
 */
public class CommonAction implements LoaderAction {
	private final TFActivity activity;

	public CommonAction(TFActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeLoad(DocumentHandle handle, String filePath) {
		activity.activityDelegate.onBeforeImport(handle);
	}

	@Override
	public void afterLoad(LoadResult result, String filePath) {
		// A successful load gets no callback here.
		if (!result.success) {
			activity.activityDelegate.onImportError(result.document, filePath, result.errorCode, result.error);
		}
	}
}
