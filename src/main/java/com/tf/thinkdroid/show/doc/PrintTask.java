/*
 * Renders each slide of the activity's document as a page of an Android PdfDocument on a new
 * thread and writes it to a file. execute calls onPrintStarted on the caller's thread, then starts
 * the worker, whose body is write. Listeners then hear onPrintFinished on the main thread. cancel
 * sets a volatile flag that write checks before each page.
 */
package com.tf.thinkdroid.show.doc;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Looper;

import com.tf.show.doc.Slide;
import com.tf.thinkdroid.show.ShowActivity;
import com.tf.thinkdroid.show.ShowUtils;
import com.tf.thinkdroid.show.graphics.SlideOverlay;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Writes the presentation, a page a slide, to a PDF file for a print app, off the screen's
 * thread; its listeners hear the file (or the error) on the screen's thread.
 */
public class PrintTask {

	/** Hears the end of a print task. */
	public interface Listener {
		void onPrintStarted(PrintTask task);

		void onPrintFinished(PrintTask task, File file, Throwable error);
	}

	/**
	 * Iteration runs over a snapshot, so adding a listener while the finish loop runs cannot break
	 * that loop.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	/**
	 * Bound to the main looper, so onPrintFinished always runs on the main thread, whichever
	 * thread called execute.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	public final void addListener(Listener listener) {
		listeners.add(listener);
	}

	public final void cancel(boolean interrupt) {
		cancelled = true;
	}

	/** @param options the print app's options (the file to write, when it names one) */
	public final void execute(final ShowActivity activity, final Object options) {
		final DocumentAccessor doc = activity.getDocumentState().getSession().accessor;
		for (Listener l : listeners) {
			l.onPrintStarted(this);
		}
		// A String options value names the output file; anything else, null included, writes
		// print.pdf in the app's cache directory.
		final File file = options instanceof String ? new File((String) options)
			: new File(activity.getCacheDir(), "print.pdf");
		new Thread("show-print") {
			@Override
			public void run() {
				Throwable error = null;
				try {
					write(activity, doc, file);
				} catch (Throwable t) {
					error = t;
				}
				final Throwable failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (Listener l : listeners) {
							l.onPrintFinished(PrintTask.this, failure == null ? file : null, failure);
						}
					}
				});
			}
		}.start();
	}

	void write(ShowActivity activity, DocumentAccessor doc, File file) throws Exception {
		PdfDocument pdf = new PdfDocument();
		try {
			SlideOverlay overlay = new SlideOverlay(activity);
			// Pages already made before a cancel are dropped, because the exception below is
			// thrown before anything is written.
			for (int i = 0; i < doc.getSlideCount() && !cancelled; i++) {
				Slide slide = doc.getSlide(i);
				if (slide.empty) {
					slide.load();
				}
				Dimension size = slide.getPaperSize();
				// a point is 20 twips
				PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder(size.width / 20,
					size.height / 20, i + 1).create());
				Canvas canvas = page.getCanvas();
				// The page is size/20 points wide, but the overlay draws in screen pixels, so this
				// factor maps pixels onto points; e.g. 14400 twips is 720 points, and if that is
				// 1440 pixels the factor is 0.5.
				canvas.scale(size.width / 20f / ShowUtils.twipsToPixels(size.width),
					size.height / 20f / ShowUtils.twipsToPixels(size.height));
				overlay.draw(canvas, slide, false);
				pdf.finishPage(page);
			}
			if (cancelled) {
				throw new CancellationException();
			}
			// The file is opened only after every page is drawn, so a render that fails or is
			// cancelled creates no file here.
			OutputStream out = new FileOutputStream(file);
			try {
				pdf.writeTo(out);
			} finally {
				out.close();
			}
		} finally {
			// Runs on every path, releasing the PdfDocument's pages.
			pdf.close();
		}
	}
}
