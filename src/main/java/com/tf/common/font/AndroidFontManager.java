/*
 * Builds and loads a font catalogue. build scans the system font folder and the extracted resource
 * folder, asks AndroidFontAnalyzer for each font file's names, and stores family to absolute path
 * as a Properties file named tfont.list. initialize reads that file back into the static fonts
 * map, which getFontPath serves. build has to run before initialize finds anything; until then
 * initialize returns false. The map is shared by all callers and used only under the class lock.
 */
package com.tf.common.font;

import com.seltatec.io.EntryNames;
import com.tf.common.util.algo.SparseArray;
import com.tf.thinkdroid.common.util.ResourceExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The font manager of the Android application: a catalogue of the font files that the device
 * and the application hold (family name to file), built once into a font storage folder
 * ("tfont.list") and loaded from there.
 */
public class AndroidFontManager extends FontManager {

    static final String CATALOGUE = "tfont.list";
    private static final String[] SYSTEM_FONT_DIRS = { "/system/fonts" };

    /**
     * Family to file path. A successful initialize replaces its contents.
     */
    private static final Map<String, String> fonts = new HashMap<String, String>();

    /** Loads the catalogue kept in path; false when none was built there yet. */
    public static synchronized boolean initialize(String path) {
        // Without the file there is no catalogue yet, so the call returns false.
        File file = new File(path, CATALOGUE);
        if (!file.isFile()) {
            return false;
        }
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            p.load(in);
        } catch (IOException e) {
            return false;
        } finally {
            EntryNames.closeQuietly(in);
        }
        // Cleared only after the file has loaded, so a failed load keeps the previous catalogue in
        // place.
        fonts.clear();
        for (String family : p.stringPropertyNames()) {
            fonts.put(family, p.getProperty(family));
        }
        return true;
    }

    /** The write viewer's start: the catalogue kept in path must be there already. */
    public static boolean initializeForWrite(String path) {
        return initialize(path);
    }

    /**
     * Builds the catalogue in path from the fonts of the system folders and the fonts that the
     * application extracted (ResourceExtractor): each file under the family it names for the
     * default locale.
     */
    public static synchronized void build(String path) {
        File dir = new File(path);
        // The result of mkdirs is ignored; if the folder can't be made, the write below fails with
        // an IOException.
        dir.mkdirs();
        Properties p = new Properties();
        // System folders are scanned first. Because add keeps the first file for each family, a
        // system font wins over an extracted font of the same family.
        for (String d : SYSTEM_FONT_DIRS) {
            add(p, new File(d));
        }
        // When the resource path is null, only the system fonts are listed.
        String res = ResourceExtractor.getResourcePath();
        if (res != null) {
            add(p, new File(res));
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, CATALOGUE));
            p.store(out, "font catalogue");
        } catch (IOException e) {
            // A failed write deletes the partial file, so initialize reports no catalogue instead
            // of reading a partial one.
            new File(dir, CATALOGUE).delete();
        } finally {
            EntryNames.closeQuietly(out);
        }
    }

    private static void add(Properties p, File dir) {
        // listFiles gives null for a folder that is missing or can't be read.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        int lang = AndroidFontMappingTable.getLanguageID();
        for (File f : files) {
            // Lower-cased with Locale.US so that the extension test doesn't depend on the device
            // locale.
            String n = f.getName().toLowerCase(java.util.Locale.US);
            if (!n.endsWith(".ttf") && !n.endsWith(".otf") && !n.endsWith(".ttc")) {
                continue;
            }
            SparseArray<AndroidFontAnalyzer.FontName> names = AndroidFontAnalyzer.getFontName(f.getAbsolutePath());
            if (names == null || names.size() == 0) {
                continue;
            }
            // Picks the names for the locale's language id, else the English ones (1033, which
            // also holds the Macintosh names), else the first entry. For example, on a Korean
            // device a font with only 1033 and 1041 names is listed under its English family.
            AndroidFontAnalyzer.FontName name = names.get(lang, names.get(1033, names.valueAt(0)));
            // The subfamily is ignored, so the regular and bold files of one family share a key
            // and the first in listing order wins. Fonts with no family record are skipped.
            if (name.family != null && !p.containsKey(name.family)) {
                p.setProperty(name.family, f.getAbsolutePath());
            }
        }
    }

    /** The file of a family, or null. */
    public static synchronized String getFontPath(String family) {
        return fonts.get(family);
    }
}
