/*
 * Prints a document through Android's print framework, with a subclass supplying the page count,
 * the page drawing or an exported PDF, and the orientation. doIt builds a PrintDocumentAdapter,
 * picks starting print attributes from the subclass or the default locale, and hands the job to
 * PrintManager. onLayout turns the media size to the subclass's orientation, counts pages and
 * stores the final attributes in currentPrintAttribute, which onWrite later reads, so a write
 * depends on an earlier successful layout. onWrite then either copies a PDF that the subclass
 * exports into a session temp file, or draws each requested page into a PdfDocument and writes
 * that to the destination.
 */
package com.lordedor.office;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintAttributes.MediaSize;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;

import com.tf.base.DebugFlags;
import com.seltatec.io.BinarySource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

public abstract class AbstractPrintAction {
	private static final String TAG = "AbstractPrintAction";

	/**
	 * Bundle keys that doIt reads; the name must map to a String and becomes both the print job
	 * name suffix and the PrintDocumentInfo name.
	 */
	public static String KEY_DOCUMENT_NAME = "document_name";
	public static String KEY_DOCUMENT_SESSION = "document_session";

	protected Context context;

	/**
	 * Set only by a successful onLayout; onWrite reads its media size and passes it to draw, so it
	 * is null until the first layout finishes.
	 */
	protected PrintAttributes currentPrintAttribute;

	protected abstract boolean canExportPdf();

	protected abstract void exportPdfFile(TreeSet<Integer> selectedPages, String pdfFile);

	protected abstract PrintAttributes.MediaSize getPreparedMediaSize();

	/**
	 * Null keeps the framework's default minimum margins; doIt calls this twice, so an override
	 * should return the same value each time.
	 */
	protected PrintAttributes.Margins getPreparedMinMargins() {
		return null;
	}

	/**
	 * -1 means no color mode is set on the initial attributes.
	 */
	protected int getPreparedColorModel() {
		return -1;
	}

	public AbstractPrintAction(Context context) {
		this.context = context;
	}

	protected abstract boolean isPortrait();

	protected abstract void draw(int pageIndex, Canvas canvas, PrintAttributes printAttributes);

	protected abstract int getTotalPage(PrintAttributes.MediaSize size);

	/**
	 * When this returns false, createPageInfo swaps the page's width and height.
	 */
	protected abstract boolean isSameDirectionWithMedia(int index, boolean isMediaSizePortrait);

	public void doIt(final Bundle extras) {
		// Both values are cast without a check, so a wrong type throws ClassCastException here,
		// before any print job is created.
		final String fileName = (String) extras.get(KEY_DOCUMENT_NAME);
		final BinarySource documentSession = (BinarySource) extras
				.get(KEY_DOCUMENT_SESSION);

		PrintDocumentAdapter pda = new PrintDocumentAdapter() {

			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
					CancellationSignal cancellationSignal, WriteResultCallback callback) {
				if (DebugFlags.isEnabled())
					Log.d(AbstractPrintAction.class.getName(), "start print write");
				// start put to pdf
				PdfDocument document = new PdfDocument();
				// Streams stay null until opened so the cleanup after the try can tell which ones
				// exist.
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				boolean isSuccess = false;
				// set while a page is open; the document is then not closed on failure
				boolean isPageStarted = false;
				Throwable throwable = null;
				int currentPage = 0;

				try {
					// The TreeSet sorts and drops duplicates, so ranges 0-2 and 1-3 yield pages
					// 0,1,2,3 once each, in ascending order.
					TreeSet<Integer> resultPages = new TreeSet<Integer>();
					for (int index = 0; index < pages.length; index++) {
						PageRange range = pages[index];
						// ALL_PAGES expands to 0..totalPage-1 and ends the scan, so any later
						// ranges are ignored.
						if (PageRange.ALL_PAGES.equals(range)) {
							int totalPage = getTotalPage(currentPrintAttribute.getMediaSize());
							for (int p = 0; p < totalPage; p++) {
								resultPages.add(p);
							}
							break;
						} else {
							// Range ends are inclusive: start 2, end 4 adds pages 2, 3 and 4.
							for (int p = range.getStart(); p <= range.getEnd(); p++) {
								resultPages.add(p);
							}
						}
					}

					MediaSize ms = currentPrintAttribute.getMediaSize();
					if (canExportPdf()) {
						// create PDF file in the document session
						File pdfFile = documentSession.createTempFile("TFM_PDF_", ".pdf");
						exportPdfFile(resultPages, pdfFile.getAbsolutePath());

						fos = new FileOutputStream(destination.getFileDescriptor());
						bos = new BufferedOutputStream(fos);

						FileInputStream pdfFileStream = new FileInputStream(pdfFile.getAbsolutePath());
						BufferedInputStream bis = new BufferedInputStream(pdfFileStream);

						byte[] buffer = new byte[100 * 1024];
						int readCount = 0;
						while (true) {
							readCount = bis.read(buffer);
							if (readCount == -1) {
								break;
							}
							bos.write(buffer, 0, readCount);
						}
					} else {
						Iterator<Integer> it = resultPages.iterator();
						while (it.hasNext()) {
							currentPage = it.next();
							// Checked once before each page starts, so a page already being drawn
							// is finished first; the destination streams are not yet open on this
							// path.
							if (cancellationSignal.isCanceled()) {
								if (DebugFlags.isEnabled())
									Log.d(AbstractPrintAction.class.getName(),
											"cancel at page : " + currentPage);
								callback.onWriteCancelled();
								document.close();
								return;
							}
							PageInfo pageInfo = createPageInfo(currentPage, ms);
							PdfDocument.Page page = document.startPage(pageInfo);
							isPageStarted = true;
							Canvas canvas = page.getCanvas();

							if (DebugFlags.isEnabled())
								Log.d(AbstractPrintAction.class.getName(), "start draw at : "
										+ currentPage);
							// If draw throws, isPageStarted stays true and the failure is reported
							// through the catch blocks below.
							draw(currentPage, canvas, currentPrintAttribute);
							if (DebugFlags.isEnabled())
								Log.d(AbstractPrintAction.class.getName(), "end draw at : "
										+ currentPage);

							document.finishPage(page);
							isPageStarted = false;
						}

						// The destination is opened only after every page is drawn, so a cancel or
						// draw failure writes nothing to it.
						fos = new FileOutputStream(destination.getFileDescriptor());
						bos = new BufferedOutputStream(fos);

						document.writeTo(bos);
					}
					// Success is recorded before the debug copy, whose errors are caught on their
					// own and cannot fail the job.
					isSuccess = true;

					try {
						if (DebugFlags.isEnabled()) {
							Log.d(AbstractPrintAction.class.getName(),
									"create pdf file for debug at /mnt/sdcard/out.pdf");
							// On the export path the document has no pages, so this copy holds
							// none of the exported content.
							FileOutputStream fosDebug = new FileOutputStream("/mnt/sdcard/out.pdf");
							BufferedOutputStream bosDebug = new BufferedOutputStream(fosDebug);

							document.writeTo(bosDebug);
							bosDebug.close();
							fosDebug.close();
							Log.d(AbstractPrintAction.class.getName(), "pdf file : OK");
						}
					} catch (Throwable suppressed) {
						suppressed.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					isSuccess = false;
					throwable = e;
				} catch (IOException e) {
					isSuccess = false;
					throwable = e;
				} catch (Throwable t) {
					isSuccess = false;
					throwable = t;
				}

				// Runs for both success and failure, after the try has ended.
				if (isPageStarted == false)
					document.close();

				// The buffered stream is closed before fos because closing it flushes its pending
				// bytes into fos; the other order would lose them.
				if (bos != null) {
					try {
						bos.close();
					} catch (Throwable suppressed) {
						suppressed.printStackTrace();
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (Throwable suppressed) {
						suppressed.printStackTrace();
					}
				}
				// The failure message may be null when the throwable carries none; on success the
				// requested ranges are reported back unchanged.
				if (!isSuccess) {
					if (DebugFlags.isEnabled()) {
						Log.d(AbstractPrintAction.class.getName(), throwable.getMessage(),
								throwable);
						callback.onWriteFailed(throwable.getMessage());
					} else {
						callback.onWriteFailed(throwable.getMessage());
					}
				} else {
					// finish successfully
					callback.onWriteFinished(pages);
				}

				if (DebugFlags.isEnabled())
					Log.d(AbstractPrintAction.class.getName(), "end print write");
			}

			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
					CancellationSignal cancellationSignal, LayoutResultCallback callback,
					Bundle metadata) {
				if (DebugFlags.isEnabled())
					Log.d(AbstractPrintAction.class.getName(), "start print layout");

				// e.g. a portrait document given landscape Letter gets Letter turned back to
				// portrait before pages are counted.
				PrintAttributes.MediaSize ms = newAttributes.getMediaSize();
				PrintAttributes.Builder builder = new PrintAttributes.Builder();

				// check mediaSize is same with newAttribute direction
				if (ms.isPortrait() != isPortrait()) {
					// if is not, change
					if (isPortrait()) {
						builder.setMediaSize(ms.asPortrait());
					} else {
						builder.setMediaSize(ms.asLandscape());
					}
					// Only color mode, margins and resolution are copied; anything else in
					// newAttributes is dropped from the rebuilt set.
					builder.setColorMode(newAttributes.getColorMode());
					builder.setMinMargins(newAttributes.getMinMargins());
					builder.setResolution(newAttributes.getResolution());

					newAttributes = builder.build();
				}
				try {
					// The count runs before the cancel check, so a cancel during counting is
					// noticed only after it returns.
					int totalPage = getTotalPage(newAttributes.getMediaSize());
					if (cancellationSignal.isCanceled()) {
						if (DebugFlags.isEnabled())
							Log.d(AbstractPrintAction.class.getName(), "cancel print layout");
						callback.onLayoutCancelled();
						return;
					}
					PrintDocumentInfo.Builder docBuilder = new PrintDocumentInfo.Builder(fileName);
					docBuilder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
					docBuilder.setPageCount(totalPage);
					PrintDocumentInfo info = docBuilder.build();

					// Stored only on success; a cancel or failure keeps the previous attributes
					// for later writes.
					currentPrintAttribute = newAttributes;
					// Passing true marks the content as changed, so the framework asks for a fresh
					// write after each layout.
					callback.onLayoutFinished(info, true);

				} catch (Throwable t) {
					if (DebugFlags.isEnabled())
						Log.d(AbstractPrintAction.class.getName(), t.getMessage(), t);
					callback.onLayoutFailed(t.getMessage());
					return;
				}
				if (DebugFlags.isEnabled())
					Log.d(AbstractPrintAction.class.getName(), "end print layout");
			}

			@Override
			public void onFinish() {
				if (DebugFlags.isEnabled())
					Log.d(TAG, "Finish print adapter");
				super.onFinish();
			}

			@Override
			public void onStart() {
				if (DebugFlags.isEnabled())
					Log.d(TAG, "Start print adapter");
				super.onStart();
			}
		};

		PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
		String jobName = "TFM" + " - " + fileName;

		// customize printing option
		PrintAttributes.Builder attributesBuilder = new PrintAttributes.Builder();

		// With no prepared size, locale picks the default; equality is exact, so "en" matches but
		// "en_US" does not, Korean needs "ko_KR", and Japanese matches "ja" or "ja_JP".
		PrintAttributes.MediaSize mediasize = getPreparedMediaSize();
		if (mediasize != null) {
			attributesBuilder.setMediaSize(mediasize);
		} else {
			// Any other locale leaves the media size unset for the framework to choose.
			if (isPortrait()) {
				if (Locale.getDefault().equals(Locale.ENGLISH)) {
					attributesBuilder.setMediaSize(MediaSize.NA_LETTER);
				} else if (Locale.getDefault().equals(Locale.KOREA)) {
					attributesBuilder.setMediaSize(MediaSize.ISO_A4);
				} else if (Locale.getDefault().equals(Locale.JAPANESE)) {
					attributesBuilder.setMediaSize(MediaSize.JIS_B5);
				} else if (Locale.getDefault().equals(Locale.JAPAN)) {
					attributesBuilder.setMediaSize(MediaSize.JIS_B5);
				}
			} else {
				if (Locale.getDefault().equals(Locale.ENGLISH)) {
					attributesBuilder.setMediaSize(MediaSize.NA_LETTER.asLandscape());
				} else if (Locale.getDefault().equals(Locale.KOREA)) {
					attributesBuilder.setMediaSize(MediaSize.ISO_A4.asLandscape());
				} else if (Locale.getDefault().equals(Locale.JAPANESE)) {
					attributesBuilder.setMediaSize(MediaSize.JIS_B5.asLandscape());
				} else if (Locale.getDefault().equals(Locale.JAPAN)) {
					attributesBuilder.setMediaSize(MediaSize.JIS_B5.asLandscape());
				}
			}
		}
		int colorMode = getPreparedColorModel();
		if (colorMode != -1) {
			attributesBuilder.setColorMode(colorMode);
		}
		// Called twice, once to test and once to set the value.
		if (getPreparedMinMargins() != null) {
			attributesBuilder.setMinMargins(getPreparedMinMargins());
		}
		printManager.print(jobName, pda, attributesBuilder.build());
	}

	private PageInfo createPageInfo(int currentPage, MediaSize ms) {
		// Mils are thousandths of an inch and a point is 1/72 inch: Letter 8500 x 11000 mils gives
		// 612 x 792 points; A4 8267 x 11692 gives 595.2 and 841.8, truncated to 595 x 841.
		int widthInPoints = (int) (((float) ms.getWidthMils() * 72) / (float) 1000);
		int heightInPoints = (int) (((float) ms.getHeightMils() * 72) / (float) 1000);
		int realWidthInPoints = 0;
		int realHeightInPoints = 0;

		// A page whose orientation differs from the media gets width and height swapped, e.g. 612
		// x 792 becomes 792 x 612.
		if (isSameDirectionWithMedia(currentPage, ms.isPortrait())) {
			realWidthInPoints = widthInPoints;
			realHeightInPoints = heightInPoints;
		} else {
			realWidthInPoints = heightInPoints;
			realHeightInPoints = widthInPoints;
		}
		// The page number is the document's page index, not the page's position among those
		// written.
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(realWidthInPoints,
				realHeightInPoints, currentPage).create();
		return pageInfo;

	}
}
