/*
 * Opens spreadsheet files and renders them, one print page at a time, into bitmaps for the service
 * layer. openDocument loads a Workbook, then createPage splits every sheet into print page ranges
 * sized for the requested width and height. The pages of all sheets form one flat numbering, with
 * sheet 0 first, and getBitmap, getSheetName, getSheetNumOfPage and getSheetPageOfPage each walk
 * the per-sheet vectors to map a flat number to a sheet and page. paintCommonContent draws one
 * range scaled to fit the stored size, so createPage must have run first.
 */
package com.lordedor.office.service.hcell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.tf.base.TFLog;
import com.tf.common.ClassLoaderHolder;
import com.tf.common.awt.ScreenResolution;
import com.tf.common.font.AndroidFontManager;
import com.tf.common.font.FontInfoUtils;
import com.tf.common.font.FontManager;
import com.tf.common.framework.context.DocumentContext;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.TextLayout;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.CompoundDocument;
import com.tf.cvcalc.doc.exception.CVPasswordCheckException;
import com.tf.cvcalc.doc.exception.IllegalPasswordException;
import com.tf.cvcalc.filter.xls.CVXlsLoader;
import com.tf.cvcalc.filter.xlsx.CVXlsxLoader;
import com.tf.io.FilePath;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.MetricsProvider;
import com.tf.spreadsheet.filter.FileFilterContext;
import com.tf.spreadsheet.filter.FileTypeDetector;
import com.tf.thinkdroid.calc.SheetCellMetrics;
import com.tf.thinkdroid.calc.action.PageExportTask;
import com.tf.thinkdroid.calc.action.SpreadsheetPrintTask;
import com.tf.thinkdroid.calc.view.CellGridRenderer;
import com.tf.thinkdroid.calc.view.DrawRequest;
import com.tf.thinkdroid.common.app.AndroidDocumentSession;
import com.tf.thinkdroid.common.dex.DexSupport;
import com.tf.thinkdroid.common.service.CoreConverter;
import com.tf.thinkdroid.common.service.OfficeBaseService;
import com.tf.thinkdroid.common.service.PageExtract;
import com.tf.thinkdroid.common.util.DisplayUtils;
import com.tf.thinkdroid.common.util.AndroidFontInfoUtils;
import com.tf.thinkdroid.common.util.AndroidResolutionProvider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Vector;

public class HclCore implements CoreConverter {
	private static final String TAG = "HslCore";
	/**
	 * Thumbnails are rendered at 400 by 400 pixels.
	 */
	private static final int DEFAULT_THUMBNAIL_WIDTH = 400;
	private static final int DEFAULT_THUMBNAIL_HEIGHT = 400;

	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes.
	 */
	public static final long LIMITS_LARGE_FILE_SIZE = 1024 * 1024 * 10;

	private Context mContext;
	private Workbook book;

	/**
	 * pages[i] holds sheet i's CellArea page ranges. For example, with sheets of 2 and 3 pages,
	 * flat page 3 is sheet 1, page 1.
	 */
	private Vector[] pages = null;
	/**
	 * The size the ranges were computed for, and the target that getCanvasScale fits each page
	 * into; 0 forces the next createPage to recompute.
	 */
	private int oldWidth = 0;
	private int oldHeight = 0;
	
	/**
	 * Set by createPage; paintCommonContent reads its sheetScales, so painting needs createPage to
	 * have run first.
	 */
	private SpreadsheetPrintTask painter = null;
	
	@SuppressWarnings("unchecked")
	public HclCore(Context aContext) {
		Log.e(TAG, "HslCore()");
		mContext = aContext;
		try {
			DexSupport.installDefaultDex(mContext);
			ClassLoader cl = DexSupport.getDexClassLoader(mContext);
			ClassLoaderHolder.setInstance(new ClassLoaderHolder(cl));
		} catch (Exception e) {
			TFLog.info(TFLog.Category.COMMON,
					"Failed to load second.jar. falling back to main class loader");
		}
		initScreenResolution(mContext);
		FontManager.setFontManager(new AndroidFontManager());
		FontInfoUtils.setFontInfoUtils(new AndroidFontInfoUtils());
	}
	
	private static void initScreenResolution(Context context) {
		ScreenResolution.resolutionProvider = new AndroidResolutionProvider();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Rounds the display dpi to the nearest integer: 319.6 + 0.5 truncates to 320.
		ScreenResolution.setDpi((int) (DisplayUtils.getDpi(display) + 0.5f));
	}

	/**
	 * After this, the array still holds empty vectors, so getTotalPageNum returns 0 and getBitmap
	 * returns null until createPage runs again. Resetting the stored size makes that next
	 * createPage recompute.
	 */
	public void closeDocument() {
		Log.e(TAG, "closeDocument()");
		if (book != null) {
      DocumentContext.get(book).setSource(null);
      DocumentContext.remove(book);
      book = null;
		}
		oldWidth = 0;
		oldHeight = 0;
		if(pages != null && pages.length > 0){
			for(int i = 0; i < pages.length; i++){
				pages[i].clear();
			}
		}
	}

	/**
	 * Only the bitmap is produced; path, limitFileSize and isCaptureCancelEnable are ignored.
	 */
	public PageExtract getPageExtract(int pageNum, int width, int height,
			String path, int limitFileSize, boolean isCaptureCancelEnable) {
		Bitmap bitmap = getBitmap(pageNum, width, height);
		return new PageExtract(bitmap, null);
	}

	@Override
	public int getSheetCount() {
		if(book != null) {
			return book.getSheetCount();
		}
		return 0;
	}
	
	/**
	 * Returns null when pageNum is negative or not below the total page count.
	 */
	public String getSheetName(int pageNum) {
		int increseNo = 0;
		for(int sheetI = 0; sheetI < pages.length; sheetI++) {
			for(int pageI = 0; pageI < pages[sheetI].size(); pageI++) {
				if(increseNo == pageNum) {
					return getSheetNameWithIndex(sheetI);
				}
				increseNo++;
			}
		}
		
		return null;
	}
	
	@Override
	public String getSheetNameWithIndex(int index) {
		if(book != null)
			return book.getSheetNames()[index];
		return null;
	}
	
	/**
	 * An out-of-range pageNum yields 0, the same value as a page on sheet 0.
	 */
	public int getSheetNumOfPage(int pageNum) {
		int increseNo = 0;
		for(int sheetI = 0; sheetI < pages.length; sheetI++) {
			for(int pageI = 0; pageI < pages[sheetI].size(); pageI++) {
				if(increseNo == pageNum) {
					return sheetI;
				}
				increseNo++;
			}
		}
		
		return 0;
	}
	
	/**
	 * An out-of-range pageNum yields 0, the same value as each sheet's first page.
	 */
	public int getSheetPageOfPage(int pageNum) {
		int increseNo = 0;
		for(int sheetI = 0; sheetI < pages.length; sheetI++) {
			for(int pageI = 0; pageI < pages[sheetI].size(); pageI++) {
				if(increseNo == pageNum) {
					return pageI;
				}
				increseNo++;
			}
		}
		
		return 0;
	}

	/**
	 * path is ignored; renders flat page 0 of the open document.
	 */
	public Bitmap getThumbnail(String path) {
		Log.e(TAG, "getThumbnail()");
		return getBitmap(0, DEFAULT_THUMBNAIL_WIDTH, DEFAULT_THUMBNAIL_HEIGHT);
	}


	/**
	 * Locking on Bitmap.class serializes rendering across all instances in the process. For an
	 * out-of-range pageNum, the new bitmap is returned with nothing painted on it.
	 */
	private Bitmap getBitmap(int pageNum, int width, int height) {
		if (pages == null || getTotalPageNum() <= 0) {
			return null;
		}

		synchronized (Bitmap.class) {
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);

			boolean isRenderingStop = false; 
			int increseNum = 0;
			// isRenderingStop ends the outer sheet loop once the inner loop has painted the page.
			for(int sheetIndex = 0; sheetIndex < pages.length; sheetIndex++) {
				if(isRenderingStop)
					break;
				for(int pageIndex = 0; pageIndex < pages[sheetIndex].size(); pageIndex++) {
					if(increseNum == pageNum) {
						isRenderingStop = true;
						paintCommonContent(canvas, (CellArea) pages[sheetIndex].get(pageIndex), book.getSheet(sheetIndex));
						break;
					}
					increseNum++;
				}
			}
			return result;
		}
	}
	
	@Override
	public int getTotalPageNum() {
		// Expects pages to be non-null; getBitmap checks that before calling.
		int totalNum = 0;
		for(int sheetIndex = 0; sheetIndex < pages.length; sheetIndex++) {
			totalNum += pages[sheetIndex].size();
		}
		return totalNum;
	}
	
	@SuppressWarnings("unchecked")
	private void initCreatePage() {
		pages = new Vector[book.getSheetCount()];
		for(int i=0; i < book.getSheetCount(); i++) {
			pages[i] = new Vector();
		}
	}
	
	/**
	 * Returns the cached ranges when the size is unchanged and pages exist. Otherwise it builds a
	 * new painter, rebuilds the array if the sheet count differs, and recomputes every sheet's
	 * print-area ranges. With no book, only the stored size changes.
	 */
	private Vector[] createPage(int width, int height) {
		if(width == oldWidth && height == oldHeight && pages != null)
			return pages;
		
		// Stored before the book check, so later scaling uses the new size even when no book is
		// loaded.
		oldWidth = width;
		oldHeight = height;
		
		if (book != null) {
			painter = new SpreadsheetPrintTask(book);

			if(pages == null || pages.length != book.getSheetCount()) {
				initCreatePage();
			}
			
			for (int i = 0; i < book.getSheetCount(); i++) {
				// Each sheet's text layout is prepared before its page ranges are computed from
				// it.
				book.getSheet(i).textLayout.prepare();
				pages[i] = painter.computePageRanges(i, book.getSheet(i).getPrintArea(), false);
			}
		}
		
		return pages;
	}
	
	/**
	 * Points the sheet's text layout at the area, fills the canvas white, then draws the cells and
	 * the shapes inside the area's inner rectangle.
	 */
	public void paintCommonContent(Canvas canvas, CellArea area, Sheet sheet) {
		// layout
		TextLayout textLayout = sheet.textLayout;
		textLayout.startCol = area.firstCol;
		textLayout.startRow = area.firstRow;
		textLayout.setMaxRange(area.lastCol, area.lastRow);
		textLayout.layout();
		
		// The origin offsets and the right and bottom borders form margins around the inner cell
		// area of cw by ch.
		final int l = sheet.textLayout.originX;
		final int t = sheet.textLayout.originY;
		final int r = sheet.textLayout.borderRight;
	  final int b = sheet.textLayout.borderBottom;
		
		int nCount = canvas.save();
		canvas.drawColor(Color.WHITE);
		canvas.restoreToCount(nCount);
			
		CellGridRenderer gridRenderer = new CellGridRenderer(null);
		gridRenderer.density = 2.0f;
		gridRenderer.usePrintCanvas = true;

		final int cw = sheet.textLayout.innerWidth;
		final int ch = sheet.textLayout.innerHeight;
		gridRenderer.setViewSize(cw, ch);
		
		// The page's rows and columns (from its first cell to its last) at the sheet's print scale,
		// as the print and export paths draw them.
		DrawRequest context = PageExportTask.createPageRequest(mContext, book, sheet, area,
				(float) painter.sheetScales[sheet.getIndex()]);
		context.backgroundColor = -1;
		
		// Fits the whole page, margins included, into the stored size. For a 500x300 page into
		// 400x400, min(0.8, 1.33) gives 0.8.
		float scaleH = getCanvasScale(l + cw + r, t + ch + b);
		canvas.scale(scaleH, scaleH);
		// The translation comes after scaling, so the offsets are in page units.
		canvas.translate(l, t);

		int saveCount = canvas.save();
		// The clip keeps the grid and the shapes inside the cell area, out of the margins.
		canvas.clipRect(0, 0, cw, ch);
		
		gridRenderer.paintSheet(canvas, context);
		// the sheet's shapes, pictures and charts over the cells
		PageExportTask.drawShapes(canvas, sheet, context);

		canvas.restoreToCount(saveCount);
		gridRenderer.usePrintCanvas = false;
	}
	
	/**
	 * Taking the smaller ratio keeps both dimensions within the stored size and keeps the aspect
	 * ratio.
	 */
	private float getCanvasScale(final int mw, final int mh) {
		float pwr = oldWidth / (float) mw;
		float phr = oldHeight / (float) mh;
		return Math.min(pwr, phr);
	}

	/**
	 * Returns 0 on success, or a service error code when the file is too large or the password or
	 * load fails. Other runtime exceptions reach the caller.
	 */
	public int openDocument(final String filePath, final float displayDPI,
			final int width, final int height, final String password,
			long fileLimit) {
		Log.e(TAG, "openDocument()");
		FilePath fp = new FilePath(filePath);
		int type = FileTypeDetector.detect(filePath);
		// a non-zero fileLimit caps the accepted file size
		if (fileLimit != 0 && fp.length() > fileLimit) {
			return OfficeBaseService.ERR_OPEN_UNKNOWN_FAIL;
		}
		
		try {
			// loadBook also assigns the book field itself.
			book = loadBook(fp, filePath, password);
		} catch (IllegalPasswordException e) {
			return OfficeBaseService.ERR_OPEN_PASSWORD_FAIL;
		} catch (CVPasswordCheckException e) {
			return OfficeBaseService.ERR_OPEN_PASSWORD_FAIL;
		} catch (OutOfMemoryError e) {
			return OfficeBaseService.ERR_OPEN_UNKNOWN_FAIL;
		} catch (IOException e) {
			return OfficeBaseService.ERR_OPEN_UNKNOWN_FAIL;
		}
	  
		// Computes the page ranges at the requested size, so page counts and rendering work right
		// after opening.
		createPage(width, height);
		
		return 0;
	}

	private Workbook loadBook(FilePath fp, String filePath, String password) throws IOException {
	  CompoundDocument sheetBook = null;
	  // The default metrics must be set before makeBook, which reads it back through getInstance.
	  MetricsProvider.setInstance(new SheetCellMetrics("CMCalc"));
	  sheetBook = makeBook(SheetCellMetrics.getInstance(), filePath, password);
	  book = sheetBook.book;
		return book;
	}

  /**
   * A null password means none. File types other than 201 and 203 skip loading and return the
   * unfilled workbook.
   */
  private CompoundDocument makeBook(MetricsProvider provider, String inPath, String password) throws IOException {

    final int fileType = FileTypeDetector.detect(inPath);
    Workbook workbook = new Workbook();
    CompoundDocument plainBook = new CompoundDocument(workbook);

    // The workbook's DocumentContext is registered before loading; closeDocument removes it.
    DocumentContext.create(workbook);
    DocumentContext.get(workbook).setFilePath(inPath);
    DocumentContext.get(workbook);

    AndroidDocumentSession session = createSession(inPath);
    FilePath filePath = new FilePath(inPath);
    FileFilterContext context = new FileFilterContext(filePath);
    // A null password leaves the filter context's default in place.
    if (password != null) {
      context.password = password;
    }

    // 203: xlsx, 201: xls
    if (fileType == 203) {
      CVXlsxLoader loader = new CVXlsxLoader(workbook, session);
      loader.setFileFilterContext(context);
      loader.doFilter();
    } else if (fileType == 201) {
      CVXlsLoader loader = new CVXlsLoader(workbook, session);
      loader.setFileFilterContext(context);
      loader.doFilter();
    }
    
    return plainBook;
  }

  /**
   * The session is built on the file's URI string, which is null if getFileUri fails.
   */
  private AndroidDocumentSession createSession(String inPath) {
    String uri = getFileUri(inPath);
    AndroidDocumentSession.disableContextStorage(false);
    AndroidDocumentSession session = new AndroidDocumentSession(mContext, uri);
    return session;
  }
  
  /**
   * Returns the path as an ASCII URI string, or null after printing the stack trace if no URL or
   * URI can be formed.
   */
  private String getFileUri(String path) {
    FilePath fp = new FilePath(path);
    try {
      URL url = fp.toURL();
      return url.toURI().toASCIIString();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
    
    return null;
  }

	public int cancel() {
		return 0;
	}

	/**
	 * Empties each page vector but keeps the array and the loaded book.
	 */
	public void unInitialize() {
		if(pages != null && pages.length > 0){
			for(int i = 0; i < pages.length; i++){
				pages[i].clear();
			}
		}
	}

	public boolean newDocument(int width, int height) {
		return false;
	}

	@Override
	public boolean initialize(boolean isRenewFD) {
		return true;
	}

	public int saveDocument(String path) {
		return 0;
	}

	@Override
	public int insertPageAfter(int pageIndex) {
		return 0;
	}

	@Override
	public int insertImage(int pageIndex, String filePath, Bitmap bmp) {
		return 0;
	}

	@Override
	public int getDocumentType() {
		return 3;
	}

	@Override
	public String getSlideNoteString(int pageNum) {
		return null;
	}
}
