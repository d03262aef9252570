package com.fsn.cauly;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Cauly ad SDK (not served here; an ad service is not rebuilt): opens an ad's page in the browser.
 */
public final class CaulyBrowserUtil {
    private CaulyBrowserUtil() {
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
