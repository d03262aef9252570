/*
 * Copies text to the system clipboard. The copyText that takes a context remembers the application
 * context, and the variants without a context use it. Until one call with a context has been made,
 * those variants do nothing.
 */
package com.tf.thinkdroid.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.ParcelableSpan;
import android.text.Spannable;

/**
 * The clipboard of the viewers: text goes to the system clipboard (styled text as its plain text).
 */
public final class ClipboardUtils {

    private static Context lastContext;

    private ClipboardUtils() {
    }

    /** Puts the text on the system clipboard. */
    public static void copyText(Context context, CharSequence text) {
        // The application context is kept instead of the caller's, so the static field does not
        // hold an activity.
        lastContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /** Puts the text on the clipboard of the context that copied last. */
    public static void copyText(CharSequence text) {
        if (lastContext != null) {
            copyText(lastContext, text);
        }
    }

    /** Puts the plain text of styled text on the system clipboard. */
    public static void copyStyled(CharSequence text) {
        if (lastContext != null) {
            // toString drops every span, so only the plain characters are copied.
            copyText(lastContext, text.toString());
        }
    }

    /** Drops the spans that the system clipboard cannot carry between apps. */
    public static void prepareForClipboard(Spannable text) {
        Object[] spans = text.getSpans(0, text.length(), Object.class);
        for (Object span : spans) {
            // Only parcelable spans can travel between processes; all others are removed from the
            // text in place.
            if (!(span instanceof ParcelableSpan)) {
                text.removeSpan(span);
            }
        }
    }
}
