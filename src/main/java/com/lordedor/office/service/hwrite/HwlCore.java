/*
 * Serves the document service's page requests from the Write engine. openDocument closes any
 * earlier document and checks size and file type. It then starts an asynchronous open and layout
 * and blocks on the Document's latches, which the engine's callbacks count down; only after the
 * open succeeds does the document become current. Page images are drawn by the engine into white
 * bitmaps on the calling thread. The engine is shared process-wide through NativeInterface, so it
 * stays alive after close.
 */
package com.lordedor.office.service.hwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.tf.ni.NativeInterface;
import com.tf.ni.Position;
import com.tf.thinkdroid.common.service.CoreConverter;
import com.tf.thinkdroid.common.service.OfficeBaseService;
import com.tf.thinkdroid.common.service.PageExtract;
import com.tf.thinkdroid.write.ni.WriteDocument;
import com.tf.thinkdroid.write.ni.WriteInterface;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Renders the pages of a word-processing document (doc, docx, rtf, txt) for the document service,
 * through the Write engine that the viewer uses. The engine opens and lays out on its own threads
 * and reports through the document's callbacks; each step here waits for its callback.
 */
public class HwlCore implements CoreConverter {
	private static final String TAG = "HwlCore";
	private static final int DEFAULT_THUMBNAIL_WIDTH = 400;
	private static final int DEFAULT_THUMBNAIL_HEIGHT = 400;
	/** The engine's file types of an encrypted doc and docx (DocumentSessionManager). */
	private static final int FILE_TYPE_DOC_ENCRYPTED = 6;
	/**
	 * Either type means the file needs a password before it can be opened.
	 */
	private static final int FILE_TYPE_DOCX_ENCRYPTED = 7;
	/** The file types from 16 on: not a Write document, or not found. */
	private static final int FILE_TYPE_UNKNOWN = 16;
	/**
	 * Each wait for an engine callback is capped here, so openDocument can block for up to two
	 * such waits.
	 */
	private static final long WAIT_SECONDS = 60;

	private final Context mContext;
	/**
	 * Set on the first open and kept afterwards; closeDocument uses it only while a document is
	 * current.
	 */
	private WriteInterface mEngine;
	/**
	 * Non-null only between a successful open and the next close.
	 */
	private Document mDocument;

	public HwlCore(Context aContext) {
		mContext = aContext;
	}

	/** The engine that the process shares (the viewer's, if it made it first). */
	private static synchronized WriteInterface getEngine() {
		// Synchronized and static so two callers can't each create an engine; any instance already
		// set must be a WriteInterface for the cast.
		WriteInterface engine = (WriteInterface) NativeInterface.getInstance();
		if (engine == null) {
			engine = new WriteInterface();
			NativeInterface.setInstance(engine);
		}
		return engine;
	}

	/**
	 * Returns 0 on success, -12 when a password is needed or wrong, and -10 for an oversize file,
	 * an unknown type or a failed open.
	 */
	@Override
	public int openDocument(String path, float density, int width, int height, String password, long limitedSize) {
		// Closing first keeps at most one document open in the engine.
		closeDocument();
		File file = new File(path);
		// A limit of 0 means no limit; a missing file has length 0 and goes on to the type check.
		if (limitedSize != 0 && file.length() > limitedSize) {
			return OfficeBaseService.ERR_OPEN_UNKNOWN_FAIL;
		}
		mEngine = getEngine();
		Document document = new Document();
		int fileType = mEngine.getFileType(document, path);
		if (fileType >= FILE_TYPE_UNKNOWN) {
			return OfficeBaseService.ERR_OPEN_UNKNOWN_FAIL;
		}
		boolean encrypted = fileType == FILE_TYPE_DOC_ENCRYPTED || fileType == FILE_TYPE_DOCX_ENCRYPTED;
		// An encrypted file without a password fails here; with one, the engine's result code
		// decides.
		if (encrypted && password == null) {
			return OfficeBaseService.ERR_OPEN_PASSWORD_FAIL;
		}
		// The engine gets the cache subdirectory as a prefix ending in a slash.
		File workDir = new File(mContext.getCacheDir(), "hwrite");
		workDir.mkdirs();
		// onFilterEnded later stores the result and releases the filtered latch.
		mEngine.open(document, path, password, fileType, null, workDir.getPath() + "/", true);
		// A timeout leaves result at -1, which, like any code but 4 or 5, maps to -10; 4 and 5 map
		// to the password error.
		if (!await(document.filtered) || document.result != 0) {
			Log.w(TAG, "open failed: " + document.result);
			// Closes by the id the engine reported through setDocId or onDocumentCreated, or 0 if
			// it never did.
			mEngine.close(document.getDocType(), document.getDocId());
			return document.result == 4 || document.result == 5
					? OfficeBaseService.ERR_OPEN_PASSWORD_FAIL : OfficeBaseService.ERR_OPEN_UNKNOWN_FAIL;
		}
		// Made current before layout so a later closeDocument releases it even if layout never
		// reports back.
		mDocument = document;
		mEngine.layout(document, true, 0);
		// The layout wait's outcome is not checked, so a slow layout still returns 0; page counts
		// then come from the engine.
		await(document.laidOut);
		return 0;
	}

	private static boolean await(CountDownLatch latch) {
		try {
			// False on a timeout or an interrupt; catching the interrupt clears the thread's
			// interrupted status.
			return latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	@Override
	public void closeDocument() {
		if (mDocument != null) {
			mEngine.close(mDocument.getDocType(), mDocument.getDocId());
			mDocument = null;
		}
	}

	@Override
	public int getTotalPageNum() {
		return mDocument != null ? mEngine.getTotalPageCount(mDocument.getDocId()) : 0;
	}

	/** The page drawn by the engine on white, width x height; null for a page that isn't there. */
	private Bitmap getBitmap(int pageNum, int width, int height) {
		// Also rejects pages beyond the engine's count; width and height must be positive, or
		// createBitmap throws.
		if (mDocument == null || pageNum < 0 || pageNum >= getTotalPageNum()) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		mEngine.drawPage(mDocument.getDocId(), bitmap, pageNum, width, height);
		return bitmap;
	}

	@Override
	public PageExtract getPageExtract(int pageNum, int width, int height, String path, int color, boolean outputOle) {
		// path, color and outputOle are not used; the bitmap is null for a page that isn't there.
		return new PageExtract(getBitmap(pageNum, width, height), null);
	}

	@Override
	public Bitmap getThumbnail(String path) {
		// path is not used: the thumbnail is page 0 of the open document, null when none is open.
		return getBitmap(0, DEFAULT_THUMBNAIL_WIDTH, DEFAULT_THUMBNAIL_HEIGHT);
	}

	@Override
	public int getDocumentType() {
		return 1;
	}

	@Override
	public int getSheetCount() {
		return 0;
	}

	@Override
	public int getSheetNumOfPage(int page) {
		return 0;
	}

	@Override
	public int getSheetPageOfPage(int page) {
		return 0;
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
	public int cancel() {
		return 0;
	}

	@Override
	public int saveDocument(String path) {
		return 0;
	}

	@Override
	public boolean initialize(boolean maxSizeEnabled) {
		return true;
	}

	@Override
	public void unInitialize() {
		// Closes the document only; the shared engine stays for other users.
		closeDocument();
	}

	@Override
	public boolean newDocument(int width, int height) {
		return false;
	}

	@Override
	public int insertPageAfter(int page) {
		return 0;
	}

	@Override
	public int insertImage(int page, String path, Bitmap bitmap) {
		return 0;
	}

	/** The document as the engine reports to it: its id, the open's result and the end of its layout. */
	private static class Document implements WriteDocument {
		/**
		 * One-shot latches, so each open needs its own Document.
		 */
		final CountDownLatch filtered = new CountDownLatch(1);
		final CountDownLatch laidOut = new CountDownLatch(1);
		/**
		 * Written on the engine's callback threads and read on the caller's.
		 */
		volatile int docId;
		volatile int result = -1;
		private int loadState;
		private int totalPageCount;
		private boolean layouting;
		private Position position = new Position();

		public int getDocId() { return docId; }
		public int getDocType() { return 0; }
		public void setDocId(int id) { docId = id; }
		public void onDocumentCreated(int id) { docId = id; }
		public int getLoadState() { return loadState; }
		public void setLoadState(int state) { loadState = state; }
		public int getTotalPageCount() { return totalPageCount; }
		public void setTotalPageCount(int count) { totalPageCount = count; }
		public boolean isLayouting() { return layouting; }
		public void setLayouting(boolean value) { layouting = value; }
		public Position getPosition() { return position; }
		public void setPosition(Position pos) { position = pos; }
		public void onFilterStarted(int event, int percentage, int id, int code) { }
		public void onFiltering(int event, int percentage, int currentPage, int code) { }

		public void onFilterEnded(int event, int result, int id, int code) {
			// The code argument, not result, becomes the value openDocument checks.
			this.result = code;
			filtered.countDown();
		}

		public void onLayoutStarted(int percentage) { layouting = true; }
		public void onLayouting(int percentage, boolean isUnknown) { }

		public void onLayoutEnded(int layoutResult, int percentage) {
			layouting = false;
			// The layout result is kept as the page count.
			totalPageCount = layoutResult;
			laidOut.countDown();
		}

		public void onPageChanged(int currentPage) { }
		public void onMovedBy(float dx, float dy) { }
		public void onMoved() { }
		public void onZoomChanged() { }
		public void onPositionSelected() { }
		public void onDrawingCached() { }
		public void onRendered() { }
		public void onDocumentModified() { }
		public void onFindStarted(int initialOffset) { }
		public void onFindFinished(int order, int total) { }
		public void onReplaceStarted() { }
		public void onReplaceFinished(int order, int total) { }
		public void onTextSearchFailed() { }
		public void onTextSearchSucessed() { }
		public void onPreviousTextSearchItem(boolean select) { }
		public void onNextTextSearchItem(boolean select) { }
		public void onChartLoading() { }
		public void onChartLoaded() { }
		public void onChartInserted(int serialNumber, int drawingNumber) { }
		public void onChartCloned(int serialNumber, int drawingNumber) { }
		public void onShapeInserted(int serialNumber, int drawingNumber) { }
		public void onShapeChanged(int serialNumber, int drawingNumber) { }
		public void onShapeGrouped(int serialNumber, int drawingNumber) { }
		public void onShapeUngrouped(int serialNumber, int drawingNumber) { }
		public void onShapeSelected(int serialNumber, int drawingNumber) { }
		public void onUndoRedo(boolean undo, int id) { }
		public void onPasted() { }
		public void onHyperlinkRemoved() { }
		public void onReadyInternalClip(int actionMode, int position) { }
		public void onActionErrorHappened(int action, int errorCode) { }
		public void hanldeSoftKeyboard(boolean hasFocus) { }
	}
}
