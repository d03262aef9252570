/*
 * Judges from the Uri alone, without asking its provider, whether a document came as a mail
 * attachment.
 */
package com.tf.thinkdroid.common.util;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.Locale;

/**
 * What a document's Uri tells about where the document is.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** Whether the Uri is a content Uri of a mail application's attachment. */
    public static boolean isAttachmentUri(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return false;
        }
        // Lower-casing with Locale.US keeps the match the same whatever the device language. A
        // missing authority or path counts as "", so only the other part can match.
        String authority = uri.getAuthority() == null ? "" : uri.getAuthority().toLowerCase(Locale.US);
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
        return authority.contains("mail") || authority.contains("attachment") || path.contains("attachment");
    }
}
