/*
 * Base for background export jobs that keep a PDF document, its current page, a canvas and a
 * bitmap while a file is converted. Subclasses do the conversion work and call releaseResources
 * when done. That call closes the PDF, turns image manager caching back on and recycles the
 * bitmap. pageCount starts at 1 and can be replaced through setPageCount.
 */
package com.tf.thinkdroid.common.export;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tf.common.awt.DrawingFlags;
import com.tf.thinkdroid.common.concurrent.BackgroundTask;
import com.tf.thinkdroid.common.dex.pdf.PdfDocument;
import com.tf.thinkdroid.common.dex.pdf.PdfPage;
import com.tf.thinkdroid.common.image.ImageManager;

/**
 * 変換の処理を行う.
 * 
 */
public abstract class ExportTask extends BackgroundTask<Object, Integer, Object> {

    /** 効率描画のデフォルトフラグ定義 */
    static public final int DEFAULT_FLAGS = DrawingFlags.getDefaultFlags();

    /** 変換するファイルのページ数 */
    protected int pageCount = 1;

    /** ビットマップ */
    private Bitmap bitmap;

    /** 変換するファイルのファイル名 */
    protected String fileName;

    /** 変換のデフォルトフォーマット */
    private String defaultType = "image";

    /**
     * The constructor nulls all three. releaseResources nulls pdfDocument and pdfPage together and
     * leaves canvas untouched.
     */
    Canvas canvas;
    PdfDocument pdfDocument = null;
    PdfPage pdfPage = null;

    public ExportTask() {
        pdfDocument = null;
        pdfPage = null;
        canvas = null;
    }

    /**
     * ページ数を指定します
     * 
     * @param pageCount a page count
     */
    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * PDFドキュメントとビットマップを解放します
     */
    protected final void releaseResources() {
        // Image manager caching is re-enabled only when a PDF document was open, so with no
        // document these settings stay as they are.
        if (pdfDocument != null) {
            pdfDocument.close();
            pdfDocument = null;
            pdfPage = null;

            // re-enable the image manager caches
            ImageManager.setCacheEnabled(true);
            ImageManager.setNativeEnabled(true);
        }

        if (bitmap != null) {
            bitmap.recycle();
            // Nulling the field after recycling keeps a second release call from recycling the
            // same bitmap again.
            bitmap = null;
        }
    }

}
