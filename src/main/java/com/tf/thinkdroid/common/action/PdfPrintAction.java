/*
 * Sends the current document to the Android print framework, taking its name and binary source
 * from the activity's document context or, failing that, from the action arguments. The adapter's
 * onLayout asks the subclass for a page count and stores the chosen attributes in
 * currentPrintAttribute. onWrite then reads those attributes, so a write depends on an earlier
 * successful layout. On write, the adapter either has the subclass export a whole PDF to a
 * temporary file and copies its bytes, or draws each requested page into a PdfDocument through
 * draw. Subclasses supply media size, page count, orientation, drawing and export.
 */
package com.tf.thinkdroid.common.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintAttributes.Margins;
import android.print.PrintAttributes.MediaSize;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;

import com.tf.base.DebugFlags;
import com.tf.base.measure.PerformanceMeasure;
import com.tf.common.api.ContextProvider;
import com.tf.common.framework.context.DocumentContext;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.print.PdfCanvas;
import com.seltatec.io.BinarySource;
import com.seltatec.io.EntryNames;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.TreeSet;

public abstract class PdfPrintAction extends Action {
	/**
	 * Argument key read only when the activity is not a ContextProvider; its value is cast to
	 * String and used as the job and document name.
	 */
	public static String KEY_DOCUMENT_NAME = "document_name";

	/**
	 * Argument key for the BinarySource, read under the same condition; the export path uses it to
	 * create the temporary PDF file.
	 */
	public static String KEY_DOCUMENT_SESSION = "document_session";

	/**
	 * Stays null until the first successful, uncancelled layout; onWrite reads its media size and
	 * passes it to draw.
	 */
	protected PrintAttributes currentPrintAttribute;

	public PdfPrintAction(ActionFrameWorkActivity activity, int actionCommand) {
		super(activity, actionCommand);
	}

	@Override
	public void doIt(ActionArgs args) {
		final String documentName;
		final BinarySource documentSession;
		// A ContextProvider activity supplies name and source itself; otherwise the caller must
		// put both into args under the keys above.
		if (getActivity() instanceof ContextProvider) {
			DocumentContext documentContext = DocumentContext.get(((ContextProvider) getActivity()).getDocument());
			documentName = documentContext.getFileName();
			documentSession = documentContext.getSource();
		} else {
			documentName = (String) args.get(PdfPrintAction.KEY_DOCUMENT_NAME);
			documentSession = (BinarySource) args.get(PdfPrintAction.KEY_DOCUMENT_SESSION);
		}
		final String docName = documentName;
		PrintDocumentAdapter printAdapter = new PrintDocumentAdapter() {

			@Override
			public final void onStart() {
				if (DebugFlags.isEnabled()) {
					Log.d(PdfPrintAction.class.getName(), "start print adapter");
				}
				super.onStart();
			}

			@Override
			public final void onFinish() {
				if (DebugFlags.isEnabled()) {
					Log.d(PdfPrintAction.class.getName(), "finish print adapter");
				}
				super.onFinish();
			}

			@Override
			public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
					CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
				if (DebugFlags.isEnabled()) {
					Log.d(PdfPrintAction.class.getName(), "start print layout");
				}
				try {
					// The count is computed for the newly chosen media size; anything thrown here
					// or below is reported through onLayoutFailed with its message.
					int pages = PdfPrintAction.this.getTotalPage(newAttributes.getMediaSize());
					if (cancellationSignal.isCanceled()) {
						if (DebugFlags.isEnabled()) {
							Log.d(PdfPrintAction.class.getName(), "cancel print layout");
						}
						callback.onLayoutCancelled();
					} else {
						PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(docName);
						builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
						builder.setPageCount(pages);

						PrintDocumentInfo info = builder.build();

						// Stored only after a layout that completed without cancellation, so a
						// cancelled layout keeps the previous attributes.
						PdfPrintAction.this.currentPrintAttribute = newAttributes;

						// Passing true tells the framework the content changed, so it asks for a
						// fresh write.
						callback.onLayoutFinished(info, true);
						if (DebugFlags.isEnabled()) {
							Log.d(PdfPrintAction.class.getName(), "end print layout");
						}
					}
				} catch (Throwable e) {
					if (DebugFlags.isEnabled()) {
						Log.d(PdfPrintAction.class.getName(), e.getMessage(), e);
					}

					callback.onLayoutFailed(e.getMessage());
				}
			}

			@Override
			public final void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
					CancellationSignal cancellationSignal, WriteResultCallback callback) {
				if (DebugFlags.isEnabled()) {
					Log.d(PdfPrintAction.class.getName(), "start print write");
					PerformanceMeasure.mark("PDF Write Time", "PDF Write Time start");
				}

				PdfDocument doc = new PdfDocument();

				boolean isDrawFailed = false;
				boolean isPdfCreated = false;
				OutputStream pdfOutputStream = null;
				OutputStream fileOutputStream = null;
				Throwable failure = null;
				try {
					// The TreeSet sorts and removes duplicates: ranges 0–2 and 1–4 give pages 0,
					// 1, 2, 3, 4, each produced once in ascending order.
					TreeSet<Integer> pagesSet = new TreeSet<Integer>();

					outer: for (int i = 0; i < pageRanges.length; i++) {
						PageRange range = pageRanges[i];
						// ALL_PAGES expands to 0 through total−1 using the stored media size and
						// ends the scan, since later ranges could add nothing new.
						if (!PageRange.ALL_PAGES.equals(range)) {
							for (int j = range.getStart(); j <= range.getEnd(); j++) {
								pagesSet.add(j);
							}
						} else {
							int totalPage = PdfPrintAction.this.getTotalPage(PdfPrintAction.this.currentPrintAttribute
									.getMediaSize());
							for (int j = 0; j < totalPage; j++) {
								pagesSet.add(j);
							}
							break outer;
						}
					}

					PrintAttributes attrs = PdfPrintAction.this.currentPrintAttribute;
					PrintAttributes.MediaSize mediaSize = attrs.getMediaSize();
					
					// On the export path the subclass writes the PDF for the page set to a
					// temporary file, which is then copied to the destination in 100 KB chunks;
					// the PdfDocument stays empty.
					if(PdfPrintAction.this.canExportPdf()){
						// Exporting Pdf
						File tempFile = documentSession.createTempFile("TFM_PDF_", ".pdf");
						PdfPrintAction.this.exportPdfFile(pagesSet, tempFile.getAbsolutePath(), cancellationSignal);
						// Cancellation is checked only after the export returns; isPdfCreated
						// stays false and the finally block sees the cancelled signal, so no
						// second report is made.
						if (cancellationSignal.isCanceled()) {
							callback.onWriteCancelled();
							return;
						}
						fileOutputStream = new FileOutputStream(destination.getFileDescriptor());
						pdfOutputStream = new BufferedOutputStream(fileOutputStream);
						FileInputStream fis = new FileInputStream(tempFile.getAbsolutePath());
						BufferedInputStream bis = new BufferedInputStream(fis);
						
						int PRINT_BUFFER_SIZE = 100 * 1024; // 100Kb
						byte buf[] = new byte[PRINT_BUFFER_SIZE];
						int size = 0;
						while ((size = bis.read(buf)) != -1) {
							pdfOutputStream.write(buf, 0, size);
						}
						EntryNames.closeQuietly(bis);
						EntryNames.closeQuietly(fis);
						EntryNames.closeQuietly(pdfOutputStream);
						EntryNames.closeQuietly(fileOutputStream);
						// The return still runs the finally block, which closes the document and
						// calls onWriteFinished.
						isPdfCreated = true;
						return;
					}else{
						// drawing Pdf
						for (Integer integer : pagesSet) {
							int pageIndex = integer;

							// Checked before every page, so cancelling stops between pages and any
							// page already started has been finished.
							if (cancellationSignal.isCanceled()) {
								if (DebugFlags.isEnabled()) {
									Log.d(PdfPrintAction.class.getName(), "cancel at page : " + pageIndex);
								}
								callback.onWriteCancelled();
								return;
							}

							PageInfo info = PdfPrintAction.this.createPageInfo(pageIndex, mediaSize);
							PdfDocument.Page page = doc.startPage(info);

							// the document is left open when drawing this page fails
							isDrawFailed = true;
							Canvas canvas = page.getCanvas();

							PdfCanvas pdfCanvas = new PdfCanvas(canvas);
							if (DebugFlags.isEnabled()) {
								Log.d(PdfPrintAction.class.getName(), "start draw at : " + pageIndex);
							}
							// If draw throws, control jumps to the catch with isDrawFailed still
							// true, so the finally block skips doc.close().
							PdfPrintAction.this.draw(pageIndex, pdfCanvas, PdfPrintAction.this.currentPrintAttribute);
							if (DebugFlags.isEnabled()) {
								Log.d(PdfPrintAction.class.getName(), "end draw at : " + pageIndex);
							}
							doc.finishPage(page);
							// Reset only after finishPage succeeds, so a fully drawn page leaves
							// the document closable.
							isDrawFailed = false;
						}
					}

					// write the document to the destination
					fileOutputStream = new FileOutputStream(destination.getFileDescriptor());
					pdfOutputStream = new BufferedOutputStream(fileOutputStream);
					// Reached only on the drawing path, after every requested page was finished.
					doc.writeTo(pdfOutputStream);
					isPdfCreated = true;

					// Debug builds also write a second copy to a fixed external storage path;
					// errors there are printed and do not change the result.
					if (DebugFlags.isEnabled()) {
						try {
							Log.d(PdfPrintAction.class.getName(), "create pdf file for debug at /mnt/sdcard/out.pdf");
							FileOutputStream debugFileStream = new FileOutputStream("/mnt/sdcard/out.pdf");
							BufferedOutputStream debugStream = new BufferedOutputStream(debugFileStream);
							doc.writeTo(debugStream);
							debugStream.close();
							debugFileStream.close();
							Log.d(PdfPrintAction.class.getName(), "pdf file : OK");
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				} catch (Throwable e) {
					// Held rather than reported at once, so the finally block reports its message
					// after the streams are closed.
					failure = e;
				} finally {
					// The document is closed unless a page draw threw while its page was open.
					if (isDrawFailed == false) {
						doc.close();
					}
					EntryNames.closeQuietly(pdfOutputStream);
					EntryNames.closeQuietly(fileOutputStream);
					// Created output reports the requested ranges; a caught exception reports its
					// message; a cancelled exit has already reported itself; any other exit reports
					// a generic failure.
					if (isPdfCreated) {
						callback.onWriteFinished(pageRanges);
					} else if (failure != null) {
						if (DebugFlags.isEnabled()) {
							Log.d(PdfPrintAction.class.getName(), failure.getMessage(), failure);
						}
						callback.onWriteFailed(failure.getMessage());
					} else if (!cancellationSignal.isCanceled()) {
						callback.onWriteFailed("print failed");
					}
				}

				if (DebugFlags.isEnabled()) {
					Log.d(PdfPrintAction.class.getName(), "end print write");
					PerformanceMeasure.mark("PDF Write Time", "PDF Write Time end");
					PerformanceMeasure.report("PDF Write Time");
				}
			}

		};

		PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
		String jobName = "TFM" + " - " + documentName;
		PrintAttributes.Builder builder = new PrintAttributes.Builder();
		// A subclass's prepared media size wins; otherwise Letter is chosen for a default locale
		// equal to plain English (language only, no country) and A4 for Korea, and any other
		// locale leaves the media size unset.
		MediaSize mediaSize = getPreparedMediaSize();
		if (mediaSize != null) {
			builder.setMediaSize(mediaSize);
		} else {

			Locale systemLocale = Locale.getDefault();
			if (systemLocale.equals(Locale.ENGLISH)) {
				builder.setMediaSize(MediaSize.NA_LETTER);
			} else if (systemLocale.equals(Locale.KOREA)) {
				builder.setMediaSize(MediaSize.ISO_A4);
			}
		}

		int color = getPreparedColorModel();
		// The default getPreparedColorModel returns −1, meaning no colour mode is set; subclasses
		// may return a PrintAttributes colour-mode constant.
		if (color != -1) {
			builder.setColorMode(color);
		}

		// Margins are set only when a subclass supplies them.
		if (getPreparedMinMargins() != null) {
			builder.setMinMargins(getPreparedMinMargins());
		}

		PrintAttributes attr = builder.build();

		// The job starts asynchronously: the adapter's layout and write callbacks run later, after
		// doIt has returned.
		printManager.print(jobName, printAdapter, attr);
		return;
	}

	/**
	 * Default of −1 leaves the colour mode unset.
	 */
	public int getPreparedColorModel() {
		return -1;
	}

	/**
	 * Default of null leaves minimum margins unset.
	 */
	public Margins getPreparedMinMargins() {
		return null;
	}

	public abstract MediaSize getPreparedMediaSize();
	
	/**
	 * Consulted on every write to choose between whole-file export and page-by-page drawing.
	 */
	public abstract boolean canExportPdf();
	
	/**
	 * Receives zero-based page indexes in ascending order; it may poll the signal, which is
	 * checked again after it returns.
	 */
	public abstract void exportPdfFile(TreeSet<Integer> pagesSet, String exportPdfPath, CancellationSignal cancellationSignal);

	public abstract void draw(int pageNo, Canvas canvas, PrintAttributes attr);

	/**
	 * Called in onLayout and again in onWrite for ALL_PAGES, so the count reported and the pages
	 * written come from separate calls.
	 */
	public abstract int getTotalPage(MediaSize mediasize);

	/**
	 * True keeps the media's width and height for that page; false makes createPageInfo swap them.
	 */
	public abstract boolean isSameDirectionWithMedia(int pageNo, boolean isPortrait);

	private PageInfo createPageInfo(int pageIndex, MediaSize mediaSize) {

		// Mils are thousandths of an inch and PDF uses 72 points per inch: Letter, 8500 × 11000
		// mils, gives 612 × 792 points, with fractions truncated.
		int pageWidth = (int) (72.0f * mediaSize.getWidthMils() / 1000.0f);
		int pageHeight = (int) (72.0f * mediaSize.getHeightMils() / 1000.0f);

		boolean isPortrait = isSameDirectionWithMedia(pageIndex, mediaSize.isPortrait());
		// A page that does not match the media's direction is laid out transposed, for example 792
		// × 612 on Letter.
		if (!isPortrait) {
			int temp = pageWidth;
			pageWidth = pageHeight;
			pageHeight = temp;
		}

		// The zero-based page index also serves as the PDF page number.
		PageInfo.Builder builder = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageIndex);
		return builder.create();
	}
}
