/*
 * Treats a MarkAny-protected file as readable in place. decryptTo copies its bytes, as read, to
 * the target path, and isEditable always allows changes.
 */
package com.tf.common.drm.markany;

import com.seltatec.io.EntryNames;
import com.tf.common.drm.DRMException;
import com.tf.common.drm.DrmFile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file protected by MarkAny document security. The library shows a permitted application the
 * plain content when it reads the file, and protects it again when it is saved
 * (MarkanyDRMHandlerSpi.encryptFile), so the content is copied as read and may be edited.
 */
public class MarkanyDrmFile implements DrmFile {

    private final String path;

    public MarkanyDrmFile(String path) {
        this.path = path;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void decryptTo(String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        // Any failure to open either stream or to copy ends in a DRMException that names the
        // source path, with the IOException as its cause.
        try {
            in = new FileInputStream(path);
            // FileOutputStream creates the target, or truncates it if it exists.
            out = new FileOutputStream(targetPath);
            EntryNames.copy(in, out);
        } catch (IOException e) {
            throw new DRMException("[DRM] could not read " + path, e);
        } finally {
            // Both streams are closed here even when the copy failed, so neither file stays open.
            EntryNames.closeQuietly(in);
            EntryNames.closeQuietly(out);
        }
    }
}
