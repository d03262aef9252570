/*
 * Document handle with the two checks a screen makes before sending the file on.
 */
package com.tf.thinkdroid.common.document;

import com.tf.common.api.DocumentHandle;

/**
 * A document that a screen shares: whether it is DRM-protected and whether it has changes that are
 * not saved yet (neither can be sent as it is).
 */
public interface Document extends DocumentHandle {
    boolean isDRMFile();

    boolean needSaved();
}
