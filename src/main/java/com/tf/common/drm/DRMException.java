/*
 * An unchecked exception that DRM code throws when a library call fails, with an optional cause.
 */
package com.tf.common.drm;

/**
 * A failure of a DRM library (a file it can't open, decrypt or protect).
 */
public class DRMException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DRMException(String message) {
        super(message);
    }

    public DRMException(String message, Throwable cause) {
        super(message, cause);
    }
}
