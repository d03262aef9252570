/*
 * Writes parse messages to the Android debug log under the tag PDFError, prefixing the text
 * position in brackets when it is 0 or more.
 */
package com.tf.thinkdroid.pdf.pdf;

import android.util.Log;

public final class PdfLog
{
    public static boolean reportedError = false;
    public static void logError(int textPos, String msg) {
        // nothing is logged once loading has been cancelled
        if (CMapRegistry.instance != null && CMapRegistry.instance.isCancelled())
        {
            return;
        }
        if (textPos >= 0) {
            Log.d("PDFError", "[" + textPos + "] Message : " + msg);
            return;
        }
        Log.d("PDFError", "Message : " + msg);
    }

}
