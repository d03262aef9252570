/*
 * Copies each file of the assets' fonts folder into a resources folder under the app's files
 * directory, skipping files that are already present with content. It then publishes the folder
 * and the asset names in static fields. Callers such as the font set-up must run extract before
 * getResourcePath or assetNames give anything. The method is synchronized, so two callers never
 * write the same file at once.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.seltatec.io.EntryNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the fonts that the application carries (its "fonts" assets) into its own storage, where
 * the font code reads them as files.
 */
public final class ResourceExtractor {

    /** The names of the extracted files; null until extract has run. */
    public static String[] assetNames;
    /** The folder they are in. */
    public static File assetDirectory;

    private ResourceExtractor() {
    }

    /** Extracts the font assets (a file already there is kept). */
    public static synchronized void extract(Context context) {
        // apart from the "fonts" folder of the application's storage, where the user's downloaded fonts are
        File dir = new File(context.getFilesDir(), "resources");
        // If the folder is not there after this, each FileOutputStream throws and the loop moves
        // on.
        dir.mkdirs();
        AssetManager assets = context.getAssets();
        String[] names;
        try {
            names = assets.list("fonts");
        } catch (IOException e) {
            // A listing failure is treated as no assets, so extract still completes and sets the
            // fields.
            names = null;
        }
        if (names == null) {
            names = new String[0];
        }
        for (String name : names) {
            File target = new File(dir, name);
            // An empty file is treated as a failed earlier copy and is written again.
            if (target.isFile() && target.length() > 0) {
                continue;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assets.open("fonts/" + name);
                out = new FileOutputStream(target);
                EntryNames.copy(in, out);
            } catch (IOException e) {
                // A partial copy is deleted, so the next extract finds no file and retries it.
                target.delete();
            } finally {
                EntryNames.closeQuietly(in);
                EntryNames.closeQuietly(out);
            }
        }
        // The fields are set only after the loop, so getResourcePath stays null until a first pass
        // has finished.
        assetDirectory = dir;
        assetNames = names;
    }

    /** The folder of the extracted fonts; null before extract. */
    public static String getResourcePath() {
        return assetDirectory == null ? null : assetDirectory.getAbsolutePath();
    }
}
