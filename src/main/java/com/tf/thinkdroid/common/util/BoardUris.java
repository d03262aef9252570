/*
 * Holds the board's content Uris as static fields, which stay null until something assigns them.
 */
package com.tf.thinkdroid.common.util;

import android.net.Uri;

/**
 * The content Uris of the board (the shared documents board provider), made on first use.
 */
public final class BoardUris {

    /** The table of the thumbnails of the board's files. */
    public static Uri fileThumbnailsUri;

    private BoardUris() {
    }
}
