/*
 * Carries the outcome of one save from the code that writes the document to the code that reports
 * it. Every field is fixed at construction except errorHandled, which the reporter sets so that a
 * failure is not shown twice. On success errorCode, exception and errorMessage carry nothing of
 * use.
 */
package com.seltatec.document;

import com.tf.common.api.DocumentHandle;

/**
 * How a save ended: the document, the save type written, and on failure an error code (1005,
 * 1006 the file could not be written, 1007 no path was chosen, 1008 refused) with its cause and
 * a message for the user.
 */
public class DocumentResult {

    public final boolean success;
    public final DocumentHandle document;
    public final int saveType;
    public final int errorCode;
    public final String path;
    public final String fileName;
    public final boolean silent;
    public final Throwable exception;
    public final String errorMessage;
    /** Set once the failure has been shown to the user. */
    public boolean errorHandled;

    /**
     * Leaves errorMessage null, for results with no message for the user, such as a success or a
     * silent save.
     */
    public DocumentResult(boolean success, DocumentHandle document, int saveType, int errorCode,
            String path, String fileName, boolean silent, Throwable exception) {
        this(success, document, saveType, errorCode, path, fileName, silent, exception, null);
    }

    public DocumentResult(boolean success, DocumentHandle document, int saveType, int errorCode,
            String path, String fileName, boolean silent, Throwable exception, String errorMessage) {
        this.success = success;
        this.document = document;
        this.saveType = saveType;
        this.errorCode = errorCode;
        this.path = path;
        this.fileName = fileName;
        this.silent = silent;
        this.exception = exception;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // path and fileName are appended to each other directly; silent, exception and
        // errorMessage are left out of the text.
        return "DocumentResult[success=" + success + ", saveType=" + saveType + ", errorCode="
                + errorCode + ", path=" + path + fileName + "]";
    }
}
