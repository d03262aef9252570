/*
 * Builds a PDF either through the platform PrintedPdfDocument (API level 19 and later) or through
 * the native TfPdfWriter on older levels, and every method first branches on isPdfApiSupported.
 * Context, font name, suppression flag and font-manager status are static, so they are shared by
 * all instances and reset by each constructor. The expected order is setContext, construction,
 * setPageSize, then beginPage and endPage for each page, and finally saveAsPdf. The font-selection
 * helpers and drawTextWithFallback choose typefaces character by character, but only on the writer
 * path.
 */
package com.tf.thinkdroid.pdf.export;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import com.tf.base.DebugFlags;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.print.PdfCanvas;
import com.tf.thinkdroid.print.PrintCanvasUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TfPdfDocument {
    /**
     * Shared by every instance; setPageSize hands it to PrintedPdfDocument, so setContext must run
     * before the first setPageSize on the platform path.
     */
    private static Context context;
    public PdfWriterCanvas pdfCanvas = null;
    /**
     * Static, so one setFontName call affects all instances; the constructor clears it, and
     * selectFontForChars changes nothing while it is null.
     */
    private static String fontName = null;

    /**
     * Static switch: while true, isTextCanvas and isGraphicCanvas report false; the constructor
     * and a successful saveAsPdf both reset it to false.
     */
    private static boolean suppressed = false;
    private Canvas currentCanvas = null;
    private int pageWidth = 1000;
    private int pageHeight = 1000;
    private int scale = 1;
    /**
     * Status of the latest writer call; the size check in setPageSize stores 3 here, and endPage
     * and saveAsPdf return it.
     */
    private int lastResult;
    /**
     * Counts pages begun on either path; on the platform path it also numbers the next page and,
     * while still 0, lets setPageSize build the document.
     */
    private int pageNumber = 0;
    /**
     * Result of initFontManager; a value of 0 makes isFontManagerUnavailable true, which sends
     * font selection to the writer-font branch.
     */
    private static int fontInitStatus = 0;
    // Hangul syllable U+B0A1, used in place of Hangul text
    private static final int[] fallbackChars = new int[] { 0xB0A1,
            0xB0A1
            };
    /**
     * A one-character string built from the first entry of fallbackChars; Hangul text is swapped
     * for it before a writer font is chosen.
     */
    private static final String fallbackChar = new String(fallbackChars, 0, 1);
    private PdfDocument.Page currentPage = null;
    private PrintedPdfDocument printedDocument;

    /**
     * Resets the shared static state, so creating a document discards earlier font and suppression
     * settings. Below API level 19 it starts the native writer with the default 1000 x 1000 size
     * and scale 1; at 19 and later nothing more is prepared until setPageSize.
     */
    public TfPdfDocument() {
        fontName = null;
        currentPage = null;
        suppressed = false;
        fontInitStatus = 0;
        if (!isPdfApiSupported()) {
            TfPdfWriter.initialize();
            TfPdfWriter.createPdfDocument(scale, pageWidth, pageHeight);
        }
        // lastResult still holds its default 0 here, so the writer path always goes on to set the
        // storage path and start the font manager.
        if (lastResult == 0) {
            if (isPdfApiSupported()) {
                return;
            }
            TfPdfWriter.setFileStoragePath(StoragePaths2.getStoragePath());
            fontInitStatus = TfPdfWriter.initFontManager();
        }
    }

    /**
     * See if the text contains a Hangul character.
     */
    private static boolean containsHangul(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(text.charAt(i));

            if (Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicodeBlock)
                    || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicodeBlock)
                    || Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one char falls outside Hangul and the four Latin blocks: "café"
     * gives false, while CJK text or a lone surrogate half gives true; an empty string gives
     * false.
     */
    public static boolean containsNonLatin(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(text.charAt(i));

            if (!Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicodeBlock)
                    && !Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(unicodeBlock)
                    && !Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock)
                    && !Character.UnicodeBlock.BASIC_LATIN.equals(unicodeBlock)
                    && !Character.UnicodeBlock.LATIN_EXTENDED_A.equals(unicodeBlock)
                    && !Character.UnicodeBlock.LATIN_1_SUPPLEMENT.equals(unicodeBlock)
                    && !Character.UnicodeBlock.LATIN_EXTENDED_B.equals(unicodeBlock)) {
                return true;
            }
        }
        return false;
    }

    /**
     * See if the text contains a Latin character.
     */
    private static boolean containsLatin(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(text.charAt(i));

            if (Character.UnicodeBlock.BASIC_LATIN.equals(unicodeBlock)
                    || Character.UnicodeBlock.LATIN_EXTENDED_A.equals(unicodeBlock)
                    || Character.UnicodeBlock.LATIN_1_SUPPLEMENT.equals(unicodeBlock)
                    || Character.UnicodeBlock.LATIN_EXTENDED_B.equals(unicodeBlock)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the platform supports Android's Pdf API (API level 19 and later).
     */
    private static boolean isPdfApiSupported() {
    	return 19 <= android.os.Build.VERSION.SDK_INT;
    }

    private static boolean isFontManagerUnavailable() {
        return fontInitStatus == 0;
    }

    private static boolean isSamsungDevice() {
        return android.os.Build.MANUFACTURER.compareTo("samsung") == 0;
    }

    public static void setContext(Context contextToSet) {
        context = contextToSet;
    }

    public static void setFontName(String fontNameToSet) {
        fontName = fontNameToSet;
    }

    public static void setSuppressed(boolean value) {
        suppressed = value;
    }

    public static boolean isSuppressed() {
        return suppressed;
    }

    public static boolean isTextCanvas(Canvas canvas) {
        // Suppression overrides whatever PrintCanvasUtils would report for the canvas.
        if (suppressed) {
            return false;
        }
        return PrintCanvasUtils.isTextCanvas(canvas);
    }

    public static boolean isGraphicCanvas(Canvas canvas) {
        if (suppressed) {
            return false;
        }
        return PrintCanvasUtils.isGraphicCanvas(canvas);
    }

    /**
     * @return disabled
     */
    public static boolean isDisabled() {
        return suppressed;
    }

    /**
     * Select appropriate font for the given text
     *
     * @param ignoredFontname
     *            font name whose font index is looked up but not used.
     */
    public static void selectFontForText(String ignoredFontname, String text, Paint paint) {
        // Nothing to do when the platform Pdf API is used.
        if (isPdfApiSupported()) {
            return;
        }

        // With fontInitStatus 0, Hangul text is first swapped for fallbackChar, and the index
        // returned by confirmVisibleChar for that text is the one setFontByIndex applies to the
        // paint.
        if (isFontManagerUnavailable()) {
            if (containsHangul(text)) {
                text = fallbackChar;
            }

            // Get an index to a font we have installed
            int i = TfPdfWriter.getFontIndex(ignoredFontname);
            // Associate it with the provided text
            i = TfPdfWriter.confirmVisibleChar(text);
            TfPdfWriter.setFontByIndex(i, paint);
        } else {
            // With a working font manager only Hangul text is touched: it gets the default
            // typeface, and all other text keeps the paint's current typeface.
            if (containsHangul(text)) {
                paint.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * @see #selectFontForText(String, String, Paint)
     */
    public static void selectFontForChars(String chars, Paint paint) {
        // Nothing to do when the platform Pdf API is used.
        if (isPdfApiSupported()) {
            return;
        }
        if (isFontManagerUnavailable()) {
            // Without a static font name from setFontName nothing is selected, and the paint keeps
            // its typeface.
            if (fontName != null) {
                if (containsHangul(chars)) {
                    chars = fallbackChar;
                }
                // Get an index to a font we have installed
                int i = TfPdfWriter.getFontIndex(fontName);
                // Associate it with the provided text
                i = TfPdfWriter.confirmVisibleChar(chars);
                TfPdfWriter.setFontByIndex(i, paint);
            }
        } else {
            if (containsHangul(chars)) {
                paint.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Starts the next page and returns the canvas to draw on. On the writer path it registers a
     * fresh PdfWriterCanvas and stores the status. On the platform path it first ends any open
     * page, so back-to-back beginPage calls are allowed there, while the writer path depends on
     * endPage.
     */
    public final Canvas beginPage() {
        if (!isPdfApiSupported()) {
            pdfCanvas = new PdfWriterCanvas();
            lastResult = TfPdfWriter.setCanvas(pdfCanvas);
            pageNumber++;
            return pdfCanvas;
        } else {
            if (currentPage != null) {
                endPage();
            }

            // page numbers start at 1 in pdf documents
            currentPage = printedDocument.startPage(pageNumber + 1);

            currentCanvas = currentPage.getCanvas();

            // Callers draw through a PdfCanvas wrapper around the page canvas, not on the page
            // canvas directly.
            currentCanvas = new PdfCanvas(currentCanvas);
            pageNumber++;
            return currentCanvas;
        }
    }

    /**
     * Stores the size and then applies it to the active back end; returns 0 on success, or 3 on
     * the writer path when a dimension is negative or above 80000.
     */
    public final int setPageSize(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        if (isPdfApiSupported()) {
            // Can't change page properties after beginPage()
            if (pageNumber == 0) {
            	
            	final PrintAttributes.Builder printAttributesBuilder = new PrintAttributes.Builder();
                final int dpi = com.tf.common.awt.ScreenInfo.getDpi();
                
                final PrintAttributes.MediaSize mediaSize;
                // PrintAttributes.MediaSize takes width and height in thousandths of an inch, so
                // pageWidth and pageHeight are taken in those units; margins are zero and the
                // resolution uses the screen dpi on both axes.
                mediaSize = new PrintAttributes.MediaSize(
                        "tfPdf", "PdfDocument", pageWidth, pageHeight);
                final PrintAttributes.Margins minMargins = new PrintAttributes.Margins(0, 0, 0, 0);
                final PrintAttributes.Resolution resolution = 
                        new PrintAttributes.Resolution("tfPdf", "PdfDocument", dpi, dpi);
                printAttributesBuilder.setMinMargins(minMargins);
                printAttributesBuilder.setResolution(resolution);
                printAttributesBuilder.setMediaSize(mediaSize);

                final PrintAttributes printAttributes = printAttributesBuilder.build();
                printedDocument = new PrintedPdfDocument(context, printAttributes);
                
                return 0;
            }
        } else {

            // Limit page size to max magnitude.
            if ((pageWidth > 80000) || (pageHeight > 80000)
                    || (pageWidth < 0) || (pageHeight < 0)) {
                return lastResult = 3;

            }

            TfPdfWriter.changeLayout(this.pageWidth, this.pageHeight);
            return lastResult = 0;
        }
        // Reached on the platform path once a page has begun: the size fields change, but the
        // existing document keeps its original attributes.
        return 0;
    }

    public final int endPage() {
        if (!isPdfApiSupported()) {
            lastResult = TfPdfWriter.pdfAppendPage();
            pdfCanvas = null;
        } else {
            // finishPage needs the page opened by beginPage; lastResult is not updated here, so
            // the platform path returns the status stored earlier.
            printedDocument.finishPage(currentPage);
            currentCanvas = null;
            currentPage = null;
        }
        return lastResult;
    }

    /**
     * Writes the finished document to outputPath, through writeTo on the platform path or
     * saveAsPDF on the writer path.
     */
    public final int saveAsPdf(String outputPath) throws IOException {
        if (DebugFlags.isEnabled()) {
            Log.e("TfPdfDocument", "TfPdfDocument.saveAsPdf Path : " + outputPath);
        }
        File fileToSave = new File(outputPath);
        FileOutputStream os = null;
        if (isPdfApiSupported()) {

            try {
                os = new FileOutputStream(fileToSave);
                if (DebugFlags.isEnabled()) {
                    Log.e("TfPdfDocument", "pdfDocument : " + printedDocument);
                }
                printedDocument.writeTo(os);
            } catch (Exception e) {
                Log.e("SaveAsPdf", e.getMessage());
                throw new IOException();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException ex) {
                }
            }

        } else {
            lastResult = TfPdfWriter.saveAsPDF(outputPath);
        }
        // Reached only when nothing was thrown, so a failed platform save leaves suppressed
        // unchanged.
        suppressed = false;
        return lastResult;
    }

    // Draws the text one character at a time; the paint's alignment is restored afterwards.
    public static void drawTextWithFallback(Canvas canvas, String fontName, String str,
            float x, float y, Paint paint) {
        int[] c = new int[1];
        char ch1;
        float[] wid = new float[1];


        // The platform path draws the whole string in one call and leaves the paint unchanged.
        if (isPdfApiSupported()) {
            canvas.drawText(str, x, y, paint);
        } else {
            // The writer path lays out characters from a left start, so CENTER and RIGHT are
            // converted: a string 120 pixels wide centered at x = 300 starts at 240, and
            // right-aligned at x = 300 it starts at 180.
            Paint.Align align = paint.getTextAlign();
            if (align == Paint.Align.CENTER) {
                float w = paint.measureText(str, 0, str.length());
                x-= w/2;
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (align == Paint.Align.RIGHT) {
                float w = paint.measureText(str, 0, str.length());
                x-= w;
                paint.setTextAlign(Paint.Align.LEFT);
            }
            // Each char is drawn as its own string so that a typeface can be chosen per character;
            // the typeface picked for the last character stays on the paint after the loop.
            for (int i = 0; i < str.length(); i++) {
                ch1 = str.charAt(i);
                c[0] = ch1;

                String str1 = new String(c, 0, 1);

                Character.UnicodeBlock block = Character.UnicodeBlock.of((int) ch1);

                Log.e("FONT",android.os.Build.MANUFACTURER);
                // Typeface choice runs in order: when isSamsungDevice holds, letterlike symbols
                // and full-width digits and letters take the default typeface; next, any Latin
                // character does; everything else goes to writer font selection, which uses the
                // static fontName when the fontName argument is null.
                if (Character.UnicodeBlock.LETTERLIKE_SYMBOLS.equals(block) && isSamsungDevice()) {
                    paint.setTypeface(Typeface.DEFAULT);
                } else if (((ch1>='\uFF10'&&ch1<='\uFF19')||(ch1>='\uFF21'&&ch1<='\uFF3A') || (ch1>='\uFF41'&&ch1<='\uFF5A'))&&isSamsungDevice()) {
                    // full-width digits and Latin letters are drawn with the default typeface
                    paint.setTypeface(Typeface.DEFAULT);
                }
                else if (containsLatin(str1)) {
                    paint.setTypeface(Typeface.DEFAULT);
                } else if (fontName == null) {
                    selectFontForChars(str1, paint);
                } else {
                    selectFontForText(fontName, str1, paint);
                }

                canvas.drawText(str1, x, y, paint);
                
                // x advances by the measured width of this character, so the next one is drawn
                // directly after it.
                paint.getTextWidths(str1, 0, 1, wid);
                x += wid[0];
            }
            paint.setTextAlign(align);
        }
    }
}
