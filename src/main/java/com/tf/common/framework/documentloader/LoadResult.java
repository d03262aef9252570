/*
 * An immutable record of one load's outcome. DocumentImporter builds failed ones itself, with type
 * -1 when the format was not yet found, and reads success, document and error to update the
 * context and tell listeners.
 */
package com.tf.common.framework.documentloader;

import com.tf.common.api.DocumentHandle;

/**
 * How a load ended: the document, the filter type it was read with, and on failure an error code
 * (1002 unsupported format, 1003 encrypted, 1004 out of memory, 1006 failed, 1007 cancelled, 1008
 * cancelled by the user, 1012 invalid) with its cause.
 */
public class LoadResult {

    public final boolean success;
    public final DocumentHandle document;
    public final int type;
    public final int errorCode;
    public final Throwable error;

    public LoadResult(boolean success, DocumentHandle document, int type, int errorCode, Throwable error) {
        this.success = success;
        this.document = document;
        this.type = type;
        this.errorCode = errorCode;
        this.error = error;
    }

    @Override
    public String toString() {
        // The error part appears only when a cause is set, e.g. LoadResult[success=false, type=-1,
        // errorCode=1006, error=java.io.FileNotFoundException: /x].
        return "LoadResult[success=" + success + ", type=" + type + ", errorCode=" + errorCode
                + (error != null ? ", error=" + error : "") + "]";
    }
}
