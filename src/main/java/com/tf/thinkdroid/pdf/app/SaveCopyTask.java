/*
 * Runs in the background and opens a separate renderer on the file path. It asks the renderer for
 * each page in turn and waits under the task's own lock until the bitmap appears in the cache, a
 * failure is reported, the task is cancelled or 30 seconds pass. Each bitmap is drawn onto a white
 * image of the page's size at the chosen dpi and compressed to a file, and onPostExecute shares
 * the content uris collected.
 */
package com.tf.thinkdroid.pdf.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;

import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.render.PageAnnotation;
import com.tf.thinkdroid.pdf.render.PageSize;
import com.tf.thinkdroid.pdf.render.PdfRenderListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Exports the document's pages as images and shares them: each page is drawn at the chosen
 * resolution (72 or 150 dpi) by a renderer of its own over the file, written as a PNG (or a JPEG)
 * named after the document and the page, and the images go out with one send intent.
 */
final class SaveCopyTask extends AsyncTask<Void, Void, ArrayList<Uri>> implements PdfRenderListener {
    /** How long a page may take to render. */
    private static final long PAGE_TIMEOUT = 30000;

    private final UnifiedRenderScreen screen;
    private final String path;
    private final boolean asJpg;
    private final int dpi;
    private final String password;
    /** The page the render thread reported drawn (update 15), or -1 after a failure (5, 14). */
    private int finishedPage;

    SaveCopyTask(UnifiedRenderScreen screen, String path, int docType, boolean asJpg, int dpi) {
        this.screen = screen;
        this.path = path;
        this.asJpg = asJpg;
        this.dpi = dpi;
        // The password comes from the view's current state; with no view or state it stays null.
        RenderState state = screen.renderView != null ? screen.renderView.getRenderState() : null;
        this.password = state != null ? state.password : null;
    }

    @Override
    protected ArrayList<Uri> doInBackground(Void... params) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Images go to a pages folder under the temp directory, created if needed.
        File dir = new File(StoragePaths2.getTempDirPath(screen), "pages");
        dir.mkdirs();
        String name = new File(path).getName();
        // Only the last extension is dropped: report.v2.pdf becomes report.v2. A name whose only
        // dot is its first character is kept as is.
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // one page in the cache, its bitmap up to 16 MB (a letter page at 150 dpi is 8 MB)
        PdfDocumentRenderer renderer = new PdfDocumentRenderer(64000000, 1, 16000000, 0, true, new PageAnnotation());
        try {
            renderer.open(path, password, this);
            // Page numbers run from 1, and a cancelled task stops before the next page.
            for (int page = 1; page <= renderer.getPageCount() && !isCancelled(); page++) {
                PageSize size = renderer.getPageSize(page, dpi, dpi);
                Bitmap bitmap = render(renderer, page, size.width, size.height);
                if (bitmap == null) {
                    // A failed page is left out, and file names keep the real page numbers, as in
                    // report_1 and report_3.
                    continue;
                }
                File file = new File(dir, name + "_" + page + (asJpg ? ".jpg" : ".png"));
                OutputStream out = new FileOutputStream(file);
                try {
                    // The quality of 90 matters for JPEG only; PNG ignores it.
                    bitmap.compress(asJpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
                } finally {
                    out.close();
                }
                uris.add(TFFileProvider.getUriForFile(screen, FileProviderUtils.getAuthority(screen), file));
            }
        } catch (Exception e) {
            // Any failure ends the export but keeps the images already written, so they are still
            // shared.
            e.printStackTrace();
        } finally {
            renderer.close();
        }
        return uris;
    }

    /** The page drawn width x height on white; null when it fails or takes too long. */
    private Bitmap render(PdfDocumentRenderer renderer, int page, int width, int height) throws InterruptedException {
        Bitmap source;
        synchronized (this) {
            // Reset before the request so an earlier page's result cannot end this wait.
            finishedPage = 0;
            renderer.requestPage(page, dpi, dpi, width, height, 100, 100, true, false);
            long end = System.currentTimeMillis() + PAGE_TIMEOUT;
            while ((source = renderer.getCachedBitmap(page)) == null && finishedPage >= 0 && !isCancelled()
                    && System.currentTimeMillis() < end) {
                // wait releases the lock, letting pdfUpdate set finishedPage. The 100 ms limit
                // makes the loop recheck the cache, cancellation and deadline even without a
                // notify.
                wait(100);
            }
        }
        if (source == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.WHITE);
        // The copy is made under the source bitmap's lock, and skipped if that bitmap was already
        // recycled.
        synchronized (source) {
            if (source.isRecycled()) {
                return null;
            }
            // Scaling to the exact size covers a cached bitmap whose width and height differ from
            // the ones requested.
            new Canvas(result).drawBitmap(Bitmap.createScaledBitmap(source, width, height, true), 0, 0, null);
        }
        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> uris) {
        // With no images there is nothing to send, so no intent starts.
        if (uris.isEmpty()) {
            return;
        }
        IntentUtils.startActivity(screen, IntentUtils.createSendIntent(screen, uris, new File(path).getName(),
                asJpg ? "image/jpeg" : "image/png"));
    }

    @Override
    public void pdfUpdate(int type, int arg) {
        if (type == 15 || type == 5 || type == 14) {
            synchronized (this) {
                // Type 15 carries the finished page in arg; 5 and 14 set -1, which ends the wait
                // loop.
                finishedPage = type == 15 ? arg : -1;
                notifyAll();
            }
        }
    }

    @Override
    public boolean pdfCancelled() {
        return isCancelled();
    }
}
