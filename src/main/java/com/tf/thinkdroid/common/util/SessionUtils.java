/*
 * Reports a document's session state as 0, 1 or 2 by listing the session directory that
 * StoragePaths2 gives for the session path.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.net.Uri;

import com.seltatec.io.RoBinary;

import java.io.File;

/**
 * Whether a document has a session of this application (a session directory of its Uri).
 */
public final class SessionUtils {

    private SessionUtils() {
    }

    /**
     * 2 when the document is open in a session (its session directory holds files), 1 when it is
     * not, 0 when there is no document.
     */
    public static int getSessionState(RoBinary binary, String sessionPath, Context context) {
        if (binary == null) {
            return 0;
        }
        File dir = new File(StoragePaths2.getSessionDir(context, Uri.parse(sessionPath)));
        String[] files = dir.list();
        // dir.list returns null when the folder does not exist or cannot be read, so a missing
        // folder and an empty one both give 1.
        return files != null && files.length > 0 ? 2 : 1;
    }
}
