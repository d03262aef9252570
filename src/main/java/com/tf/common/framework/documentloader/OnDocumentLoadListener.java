/*
 * DocumentImporter calls onDocumentLoaded only after a successful load; the importer never calls
 * onDocumentUnloaded.
 */
package com.tf.common.framework.documentloader;

import com.tf.common.api.DocumentHandle;

/**
 * Told when a document of a loader has been loaded or is closed.
 */
public interface OnDocumentLoadListener {
    void onDocumentLoaded(DocumentHandle handle);

    void onDocumentUnloaded(DocumentHandle handle);
}
