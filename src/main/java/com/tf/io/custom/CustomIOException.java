/*
 * Marks an IOException from a non-local file system, so a catcher can tell it apart from local
 * failures and show its message.
 */
package com.tf.io.custom;

import java.io.IOException;

/**
 * A failure of a file system other than the local one; its message is shown to the user.
 */
public class CustomIOException extends IOException {

    private static final long serialVersionUID = 1L;

    public CustomIOException(String message) {
        super(message);
    }

    public CustomIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
