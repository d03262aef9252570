/*
 * Serves the document service's PDF page requests. openDocument opens the file in a renderer that
 * caches one page and reports back through pdfUpdate. getBitmap requests a page and waits on this
 * object's monitor until the page is cached, fails, is cancelled or times out; it then scales the
 * cached bitmap into a new white bitmap of the asked size. cancel wakes that wait and is also seen
 * by the render thread through pdfCancelled.
 */
package com.lordedor.office.service.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.tf.thinkdroid.common.service.CoreConverter;
import com.tf.thinkdroid.common.service.OfficeBaseService;
import com.tf.thinkdroid.common.service.PageExtract;
import com.tf.thinkdroid.common.util.FileTypes;
import com.tf.thinkdroid.pdf.pdf.DRMException;
import com.tf.thinkdroid.pdf.pdf.EncryptedException;
import com.tf.thinkdroid.pdf.pdf.PdfDocumentRenderer;
import com.tf.thinkdroid.pdf.render.PageAnnotation;
import com.tf.thinkdroid.pdf.render.PdfRenderListener;

import java.io.File;

/**
 * Pages of a PDF for the document service, drawn through the viewer's document facade: the
 * render thread renders the asked page, and its page bitmap is fitted into the size asked for on
 * white. Pages are numbered from 0 here and from 1 in the facade.
 */
public class PdfCore implements CoreConverter, PdfRenderListener {
	private static final String TAG = "PdfCore";
	private static final int DEFAULT_THUMBNAIL_WIDTH = 400;
	private static final int DEFAULT_THUMBNAIL_HEIGHT = 400;
	/** How long a page may take to render. */
	private static final long RENDER_TIMEOUT = 30000;

	private final Context mContext;
	/**
	 * Non-null only after a successful open; getBitmap reads it once into a local.
	 */
	private PdfDocumentRenderer document;
	/**
	 * Size given at open, with 0 or less becoming 400; it sizes the renderer's cache, while
	 * getBitmap uses its own arguments.
	 */
	private int width;
	private int height;
	/** The page the render thread reported shown (update 15), or -1 after a failure (5, 14). */
	private int finishedPage;
	/**
	 * Cleared by each open and set by cancel. It then stays set, so later requests return only
	 * pages already cached.
	 */
	private boolean cancelled;

	public PdfCore(Context aContext) {
		mContext = aContext;
	}

	@Override
	public boolean initialize(boolean maxSizeEnabled) {
		return true;
	}

	@Override
	public void unInitialize() {
		closeDocument();
	}

	/**
	 * Returns 0 on success, -12 when the password is missing or wrong, -11 for a DRM file and -10
	 * for an oversize or unreadable file.
	 */
	@Override
	public int openDocument(String path, float density, int width, int height, String pwd, long limitedSize) {
		closeDocument();
		File file = new File(path);
		if (limitedSize != 0 && file.length() > limitedSize) {
			return OfficeBaseService.ERR_OPEN_UNKNOWN_FAIL;
		}
		this.width = width > 0 ? width : DEFAULT_THUMBNAIL_WIDTH;
		this.height = height > 0 ? height : DEFAULT_THUMBNAIL_HEIGHT;
		cancelled = false;
		// one page in the cache, its bitmap as large as the page asked for
		PdfDocumentRenderer renderer = new PdfDocumentRenderer(this.width * this.height * 16, 1,
				this.width * this.height * 4, 0, true, new PageAnnotation());
		try {
			// Passing this makes pdfUpdate and pdfCancelled the renderer's callbacks for this
			// document.
			renderer.open(path, pwd, this);
		} catch (EncryptedException e) {
			return OfficeBaseService.ERR_OPEN_PASSWORD_FAIL;
		} catch (DRMException e) {
			return OfficeBaseService.ERR_OPEN_DRM_FAIL;
		} catch (Exception e) {
			// Any other failure is logged and reported as -10.
			Log.e(TAG, "openDocument: " + e);
			return OfficeBaseService.ERR_OPEN_UNKNOWN_FAIL;
		}
		document = renderer;
		return 0;
	}

	@Override
	public void closeDocument() {
		if (document != null) {
			document.close();
			document = null;
		}
	}

	@Override
	public int cancel() {
		synchronized (this) {
			cancelled = true;
			notifyAll();
		}
		return 0;
	}

	@Override
	public int getTotalPageNum() {
		return document != null ? document.getPageCount() : 0;
	}

	@Override
	public int getDocumentType() {
		return FileTypes.TYPE_PDF;
	}

	@Override
	public PageExtract getPageExtract(int page, int width, int height, String fileName, int color, boolean outputOle) {
		return new PageExtract(getBitmap(page, width, height), null);
	}

	@Override
	public Bitmap getThumbnail(String path) {
		// An open document is used as it is and path is ignored; otherwise path is opened at
		// thumbnail size.
		if (document == null && openDocument(path, 0, DEFAULT_THUMBNAIL_WIDTH, DEFAULT_THUMBNAIL_HEIGHT, null, 0) != 0) {
			return null;
		}
		return getBitmap(0, DEFAULT_THUMBNAIL_WIDTH, DEFAULT_THUMBNAIL_HEIGHT);
	}

	/** The page fitted into width x height on white; null without a document or when the page fails. */
	private Bitmap getBitmap(int pageNum, int width, int height) {
		// Read once, so the checks and calls below use one renderer even if closeDocument clears
		// the field meanwhile.
		PdfDocumentRenderer renderer = document;
		if (renderer == null || pageNum < 0 || pageNum >= renderer.getPageCount()) {
			return null;
		}
		int page = pageNum + 1;
		Bitmap source;
		synchronized (this) {
			// 0 means no report yet, since facade pages start at 1; a -1 left from an earlier
			// failure would end the wait at once.
			finishedPage = 0;
			renderer.requestPage(page, 72, 72, width, height, 100, 100, true, false);
			long end = System.currentTimeMillis() + RENDER_TIMEOUT;
			// wait releases the monitor so pdfUpdate and cancel can get in. The 100 ms poll also
			// catches a page cached without a report, and a report of another page (0 or more)
			// doesn't end the wait.
			while ((source = renderer.getCachedBitmap(page)) == null && finishedPage >= 0 && !cancelled
					&& System.currentTimeMillis() < end) {
				try {
					wait(100);
				} catch (InterruptedException e) {
					return null;
				}
			}
			// Read again after the loop so a page cached right at a failure, cancel or timeout is
			// still used.
			source = renderer.getCachedBitmap(page);
		}
		if (source == null) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.eraseColor(Color.WHITE);
		synchronized (source) {
			// The renderer may already have recycled the cached bitmap, which can then no longer
			// be drawn.
			if (source.isRecycled()) {
				return null;
			}
			// Fits inside and centres: an 800 x 1100 page into 400 x 400 scales by 0.3636 to 291 x
			// 400, at left 54 and top 0.
			float scale = Math.min(width / (float) source.getWidth(), height / (float) source.getHeight());
			int w = Math.round(source.getWidth() * scale);
			int h = Math.round(source.getHeight() * scale);
			int left = (width - w) / 2;
			int top = (height - h) / 2;
			new Canvas(result).drawBitmap(source, null, new Rect(left, top, left + w, top + h), new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		return result;
	}

	@Override
	public void pdfUpdate(int type, int arg) {
		if (type == 15 || type == 5 || type == 14) {
			synchronized (this) {
				finishedPage = type == 15 ? arg : -1;
				notifyAll();
			}
		}
	}

	@Override
	public boolean pdfCancelled() {
		// Lets the render thread stop work once cancel has been called.
		return cancelled;
	}

	@Override
	public int saveDocument(String path) {
		return -1;
	}

	@Override
	public int getSheetCount() {
		return 0;
	}

	@Override
	public int getSheetNumOfPage(int page) {
		return -1;
	}

	@Override
	public int getSheetPageOfPage(int page) {
		return -1;
	}

	@Override
	public String getSheetName(int index) {
		return null;
	}

	@Override
	public String getSheetNameWithIndex(int index) {
		return null;
	}

	@Override
	public String getSlideNoteString(int page) {
		return null;
	}

	@Override
	public int insertPageAfter(int page) {
		return -1;
	}

	@Override
	public boolean newDocument(int width, int height) {
		return false;
	}

	@Override
	public int insertImage(int page, String path, Bitmap bitmap) {
		return -1;
	}
}
