/*
 * Renders each page into a fresh white bitmap in beginPage; endPage writes it out as the next
 * numbered PNG in the output folder and then releases it. Only one page is in progress at a time,
 * because the page field links the two calls, so the calls must alternate. pageFiles grows only
 * for files that were written, and its size sets the next number.
 */
package com.tf.thinkdroid.print.png;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints each page into a PNG file of the output folder, named after the output file with the
 * page number ("book_1.png", "book_2.png" ...); pageFiles lists them in order.
 */
public class PngPrintTarget extends com.tf.thinkdroid.print.PrintTarget {

    public final List<File> pageFiles = new ArrayList<File>();
    private final String baseName;
    private final File dir;
    private Bitmap page;

    public PngPrintTarget(String outputPath, String outputDir) {
        String name = new File(outputPath).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole: "report.docx" gives "report", while
        // ".hidden" stays ".hidden".
        this.baseName = dot > 0 ? name.substring(0, dot) : name;
        this.dir = new File(outputDir);
    }

    @Override
    public Canvas beginPage(int width, int height) {
        // Sizes of zero or less are raised to 1 pixel, because createBitmap rejects them.
        page = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        return new Canvas(page);
    }

    @Override
    public void endPage(Canvas canvas) {
        // Without a matching beginPage there is nothing to write.
        if (page == null) {
            return;
        }
        dir.mkdirs();
        // Numbers follow the count of saved files, so after a page that failed, the next page
        // reuses its number.
        File file = new File(dir, baseName + "_" + (pageFiles.size() + 1) + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
            pageFiles.add(file);
        } catch (IOException e) {
            // A partly written file is removed and never listed.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
            // Runs after success or failure alike, so the bitmap is always released and a second
            // endPage without a beginPage returns early.
            page.recycle();
            page = null;
        }
    }

    @Override
    public void finish() {
    }
}
