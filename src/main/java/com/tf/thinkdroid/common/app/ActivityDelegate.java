/*
 * Callbacks through which a document screen reports each step of reading its document, from before
 * import to a finished or failed load, and each export with its outcome. Most calls carry the
 * document's handle; afterExport carries the document context instead, and onPreviewShown and
 * onExportError carry nothing.
 */
package com.tf.thinkdroid.common.app;

import com.tf.common.api.DocumentHandle;
import com.tf.common.framework.context.DocumentContext;

/**
 * What a document screen tells about loading and saving its document
 * ({@link TFActivity#activityDelegate}); {@link DocumentIOListener} is the implementation.
 */
public interface ActivityDelegate {
	void onBeforeImport(DocumentHandle documentHandle);

	void onPreviewShown();

	void onFirstShown(DocumentHandle documentHandle);

	void onModelLoadCompleted(DocumentHandle documentHandle);

	void onImportError(DocumentHandle documentHandle, String filePath, int errorCode, Throwable cause);

	void beforeExport(DocumentHandle documentHandle, String path, String approvedFileName, boolean relational);

	void afterExport(DocumentContext documentContext, String path, String approvedFileName, int type,
			boolean relational, boolean saveAs, boolean original);

	void onExportError();

	/** The document is read: a temporary copy it was read from is no longer needed. */
	void cleanupTempFile(DocumentHandle documentHandle);
}
