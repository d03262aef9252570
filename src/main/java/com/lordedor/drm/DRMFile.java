package com.lordedor.drm;

/** A DRM-protected document, as its handler opens it. */
public interface DRMFile {
    /** Writes the decrypted document to the given path. */
    void decryptTo(String path) throws DRMException;

    /** Counts one more opening against the document's licence. */
    void decreaseOpenCount() throws DRMException;
}
