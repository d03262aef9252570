/*
 * Answers the print framework's two calls: onLayout reports a document with the view's page count,
 * and onWrite copies a complete PDF into the destination. The requested page ranges are not used,
 * and the output always claims all pages.
 */
package com.tf.thinkdroid.pdf.app;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Prints the document: the print service gets the PDF itself, all its pages, from the copy that
 * holds the unsaved annotations (printedFile) when there is one, else from the opened file.
 */
final class PdfPrintAdapter extends PrintDocumentAdapter {
    /** The key under which the print job's bundle holds the document's name. */
    static final String documentNameKey = "document_name";

    final RenderView renderView;
    private final PDFLib lib;
    private final File printedFile;
    String documentName;

    PdfPrintAdapter(RenderView renderView, PDFLib lib, File printedFile) {
        this.renderView = renderView;
        this.lib = lib;
        this.printedFile = printedFile;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel,
            LayoutResultCallback callback, Bundle extras) {
        // A cancelled layout is answered with onLayoutCancelled and nothing else.
        if (cancel.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // Without a name set, the job is called document.pdf.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(documentName != null ? documentName : "document.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(renderView.getNumPages())
                .build();
        // The second argument tells the framework whether the layout changed. It is true whenever
        // the attributes differ, even when the page count stays the same.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel,
            WriteResultCallback callback) {
        // Closing the stream at the end of the block closes the descriptor's output, whether the
        // copy is done or has failed.
        try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            boolean written;
            // The annotated copy is used instead of the opened file when both exist.
            if (printedFile != null) {
                try (InputStream in = new FileInputStream(printedFile)) {
                    byte[] buffer = new byte[65536];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                written = true;
            } else {
                written = lib.writeTo(out);
            }
            if (written) {
                callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
            } else {
                // No file open in the library means nothing was written, and the failure carries
                // no message.
                callback.onWriteFailed(null);
            }
        } catch (IOException e) {
            callback.onWriteFailed(e.getMessage());
        }
    }
}
