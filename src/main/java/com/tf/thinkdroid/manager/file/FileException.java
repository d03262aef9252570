/*
 * Carries a numeric error code in the public mErrorCode field and in the message as "file error
 * <code>"; the second constructor also keeps the underlying cause.
 */
package com.tf.thinkdroid.manager.file;

/**
 * A file operation of a FileService failed. The error code tells callers what went wrong; code
 * 1000 makes a running batch (such as a delete) stop.
 */
public class FileException extends Exception {

    public int mErrorCode;

    public FileException(int errorCode) {
        super("file error " + errorCode);
        mErrorCode = errorCode;
    }

    public FileException(Throwable cause, int errorCode) {
        super("file error " + errorCode, cause);
        mErrorCode = errorCode;
    }
}
