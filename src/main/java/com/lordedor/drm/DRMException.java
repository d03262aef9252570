/*
 * The checked exception that DRMHandler and DRMFile throw when a protected file can't be opened or
 * decrypted.
 */
package com.lordedor.drm;

/** A DRM-protected document can't be opened or decrypted. */
public class DRMException extends Exception {
    private static final long serialVersionUID = 1L;

    public DRMException(String message) {
        super(message);
    }

    public DRMException(String message, Throwable cause) {
        super(message, cause);
    }
}
