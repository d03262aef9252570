/*
 * Exports and shares the open document as a PDF. In the background, each page is drawn by the
 * engine into a white bitmap, copied onto a PDF page of the same size, and written to a file under
 * the storage root. On the UI thread, the file is offered through a chooser with a content URI.
 * Nothing is shared when writing fails.
 */
package com.lordedor.office;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.common.util.StoragePaths2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the document's pages to a PDF file (each page drawn by the engine at 72 dpi, the
 * page sizes being in HWP units of 1/7200 inch) and shares it, as SendAsImagesTask shares images.
 */
public class SendAsPdfTask extends AsyncTask<Void, Integer, Void> {
	/**
	 * At 72 dpi one pixel is one PDF point, so a 595 x 842 pixel bitmap fills a 595 x 842 point
	 * page.
	 */
	private static final int DPI = 72;

	private final Activity mActivity;
	private final LordedorOfficeEngineView mEngineView;
	private final String mDocName;
	private File mPdfFile;

	public SendAsPdfTask(Activity activity, LordedorOfficeEngineView engineView, String docName) {
		mActivity = activity;
		mEngineView = engineView;
		mDocName = docName;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String dirPath = StoragePaths2.getStorageRoot(mActivity) + "hwp/send/";
		StoragePaths2.ensureDirectory(dirPath);
		int dot = mDocName.lastIndexOf('.');
		// "report.hwp" gives report.pdf; a name like ".hwp", whose only dot is first, is kept
		// whole as .hwp.pdf.
		File pdfFile = new File(dirPath, (dot > 0 ? mDocName.substring(0, dot) : mDocName) + ".pdf");

		LordedorOfficeEngine engine = mEngineView.getEngine();
		PdfDocument document = new PdfDocument();
		try {
			int pages = mEngineView.getNumberOfPages();
			for (int page = 0; page < pages && !isCancelled(); page++) {
				int width = (int) SendAsImagesTask.hwpUnitToPixel(engine.getPageWidth(page), DPI);
				int height = (int) SendAsImagesTask.hwpUnitToPixel(engine.getPageHeight(page), DPI);
				// A zero-size page is skipped, leaving a gap in the page numbers given to
				// PageInfo.
				if (width <= 0 || height <= 0) {
					continue;
				}
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.WHITE);
				engine.drawPreviewPageBitmap(bitmap, page, 0, 0, width, height);
				PdfDocument.Page pdfPage = document.startPage(
						new PdfDocument.PageInfo.Builder(width, height, page + 1).create());
				pdfPage.getCanvas().drawBitmap(bitmap, 0, 0, null);
				document.finishPage(pdfPage);
				bitmap.recycle();
			}
			OutputStream out = new FileOutputStream(pdfFile);
			try {
				document.writeTo(out);
			} finally {
				out.close();
			}
			// Set only after a full write, so a failed export shares nothing. A cancelled task
			// still writes the pages done so far, but AsyncTask then calls onCancelled instead of
			// onPostExecute, so the file is not shared.
			mPdfFile = pdfFile;
		} catch (IOException e) {
			Log.w("SendAsPdfTask", "pdf export failed", e);
		} finally {
			document.close();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mPdfFile == null || mActivity.isFinishing()) {
			return;
		}
		// The read grant lets the receiving app open the file through the provider URI.
		Uri uri = TFFileProvider.getUriForFile(mActivity, FileProviderUtils.getAuthority(mActivity), mPdfFile);
		Intent intent = IntentUtils.createSendIntent(mActivity, uri, mPdfFile.getName());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		IntentUtils.startChooser(mActivity, intent);
	}
}
