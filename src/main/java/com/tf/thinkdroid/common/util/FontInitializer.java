/*
 * Runs the font set-up under the class lock. The extracter singleton is installed, the bundled
 * font assets are copied out, and the catalogue in the storage folder is loaded or, when loading
 * fails, built and then loaded. The initialized flag records whether the final load succeeded.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;

import com.tf.common.font.AndroidFontManager;
import com.tf.thinkdroid.ni.AndroidFontExtracter;

/**
 * The first-run font set-up: the application's fonts are extracted and the font catalogue is
 * built in the font storage, then loaded.
 */
public final class FontInitializer {

    private static volatile boolean initialized;

    private FontInitializer() {
    }

    /** Sets the fonts up once; later calls return at once. */
    public static synchronized void ensureInit(Context context) {
        // The application context is used throughout, so the extracter is never given the activity
        // passed in.
        Context app = context.getApplicationContext();
        // the catalogue is the storage folder's: it is built again when that folder lacks it
        if (initialized && AndroidFontManager.initialize(StoragePaths2.getStoragePath(app) + "/")) {
            return;
        }
        if (AndroidFontExtracter.getInstance() == null) {
            AndroidFontExtracter.setInstance(new AndroidFontExtracter(app));
        }
        ResourceExtractor.extract(app);
        String path = StoragePaths2.getStoragePath(app) + "/";
        // Build runs only after a load fails, and initialized comes from the second load, so a
        // build that still yields no catalogue leaves it false and the next call starts over.
        if (!AndroidFontManager.initialize(path)) {
            AndroidFontManager.build(path);
            initialized = AndroidFontManager.initialize(path);
        } else {
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
