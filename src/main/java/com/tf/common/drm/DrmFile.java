package com.tf.common.drm;

/**
 * A file of a DRM library.
 */
public interface DrmFile {

    /** Whether the file's rights allow it to be changed. */
    boolean isEditable();

    /** Writes the file's plain content to targetPath. */
    void decryptTo(String targetPath);
}
