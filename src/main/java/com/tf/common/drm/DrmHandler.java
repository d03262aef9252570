/*
 * Wraps a DRM library for DrmManager. initialize reports whether the library can be used, and the
 * handler then detects protected files, opens them as DrmFile and protects output files.
 */
package com.tf.common.drm;

/**
 * A DRM library, as DrmManager uses it.
 */
public interface DrmHandler {

    /** Prepares the library; false if it can't be used. */
    boolean initialize();

    boolean isDrmFile(String path);

    DrmFile createFile(String path);

    /** Protects the file at inputPath into outputPath. */
    void encryptFile(String inputPath, String outputPath);

    /** Releases or applies protection of the file in place. */
    void encryptFileInPlace(String path);
}
