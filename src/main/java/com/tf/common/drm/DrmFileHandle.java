/*
 * Wraps one DrmFile from DrmManager.openDrmFile and makes it readable. openFile asks the source
 * for a local copy, decrypts the protected document over that copy's canonical path, and opens the
 * result read-only. The decrypted content comes from the path the DrmFile was created with; the
 * source only decides where the plain copy is written.
 */
package com.tf.common.drm;

import com.seltatec.io.BinarySource;
import com.seltatec.io.FileRoBinary;

import java.io.File;
import java.io.IOException;

/**
 * <code>DrmFileHandle</code>
 *
 */
public final class DrmFileHandle {
    private DrmFile provider;
    private String canonicalPath;
    

    /**
     * Constructor
     */
    DrmFileHandle(DrmFile provider) {
        this.provider = provider;
    }
    
    /**
     * Decrypts the source's file to its canonical path and opens the result read-only.
     * @param source
     * @return 
     */
    public final FileRoBinary openFile(BinarySource source) {
        try {
            File file = source.createLocalCopyFile(null);
            canonicalPath = file.getCanonicalPath();
            provider.decryptTo(canonicalPath);
            return new FileRoBinary(new File(canonicalPath));
        } catch (IOException e) {
            // An IOException from creating the copy or resolving its path ends up here. A
            // DRMException thrown by decryptTo passes through unwrapped.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @see com.tf.common.drm.fasoo.DrmFile#isEditable()
     */
    public final boolean isInitialized() {
        return provider.isEditable();
    }    
}
