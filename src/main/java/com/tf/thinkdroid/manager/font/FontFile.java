/*
 * Pairs a font file on disk with the FontDownloader record that describes it.
 */
package com.tf.thinkdroid.manager.font;

import java.io.File;

/**
 * A downloaded font file and what is known of it.
 */
public class FontFile {

    public final FontDownloader downloader;
    private final File file;

    public FontFile(File file, FontDownloader downloader) {
        this.file = file;
        this.downloader = downloader;
    }

    /** The path of the font file. */
    public String buildPath() {
        // A relative file is resolved against the process's current directory.
        return file.getAbsolutePath();
    }
}
