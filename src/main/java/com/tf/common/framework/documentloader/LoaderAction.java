package com.tf.common.framework.documentloader;

import com.tf.common.api.DocumentHandle;

/**
 * Work run around each load of a screen's document.
 */
public interface LoaderAction {

    /** Before the document is read from filePath (null for a new document). */
    void beforeLoad(DocumentHandle handle, String filePath);

    /** After the load, whatever its result. */
    void afterLoad(LoadResult result, String filePath);
}
