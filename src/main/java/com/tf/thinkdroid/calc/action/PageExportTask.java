package com.tf.thinkdroid.calc.action;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.tf.common.awt.ScreenInfo;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.util.UnitConverter;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.util.CalcUtil;
import com.tf.thinkdroid.calc.view.CellGridRenderer;
import com.tf.thinkdroid.calc.view.DrawRequest;
import com.tf.thinkdroid.calc.view.LayoutMetrics;
import com.tf.thinkdroid.calc.view.ShapeViewFactory;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.concurrent.BackgroundTask;
import com.tf.thinkdroid.common.dex.pdf.PdfCanvas;
import com.tf.thinkdroid.common.dex.pdf.PdfDocument;
import com.tf.thinkdroid.common.dex.pdf.PdfFactory;
import com.tf.thinkdroid.common.dex.pdf.PdfWriter;
import com.tf.thinkdroid.common.image.ImageManager;
import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.ni.AndroidFontExtracter;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Exports the pages of a calc sheet as image files or as a PDF file.
 */
public final class PageExportTask extends BackgroundTask {

  /**
   * Export mode that writes the pages to a PDF file.
   */
  public static final int WHOLE_SHEET = 32;

  /**
   * Export mode that puts the whole sheet on a single page without scaling.
   */
  public static final int WHOLE_SHEET_NOFITPAGE = 3;

  /**
   * Read once when the class loads, so later density changes are not seen.
   */
  public final static int screenDensity = ScreenInfo.getDensity();

  /**
   * Default paper size is fixed to A4.
   */
  private final int pageWidth;

  private final int pageHeight;

  /**
   * Page areas from the slicer, used only when not fitting to a page. Entry i pairs with
   * slicer.colSizes and slicer.rowSizes entry i. Cleared after every export.
   */
  private Vector<CellArea> pages = new Vector<CellArea>();

  private CellArea pageRange;

  private transient PageSlicer slicer;

  private Bitmap bitmap;

  private String outputDir;

  private int contentWidth = 0;

  private int contentHeight = 0;

  /**
   * Null until doInBackground gets a Boolean as its third parameter. The slicer treats null as not
   * fitting.
   */
  private Boolean fitToPage = null;

  /**
   * 1 by default, which writes PNG images; see setExportMode.
   */
  protected int exportMode = 1;

  String fileNamePrefix = "image";

  public PageExportTask() {
    pageRange = new CellArea(0, 0, 0, 0);
    slicer = new PageSlicer();

    // A4 sized paper.
    pageWidth = UnitConverter.toPixels(UnitConverter.fromMillimeters(210.0), false);
    pageHeight = UnitConverter.toPixels(UnitConverter.fromMillimeters(297.0), true);
  }

  PdfDocument writer = null;

  PdfWriter pageWriter = null;

  Canvas canvas = null;

  /**
   * Params are (Activity, destination directory String, optional Boolean fitToPage). Entries of
   * the wrong type are ignored. Failures are returned as the exception object rather than thrown,
   * so callers must check the result's type.
   */
  @Override
  protected Object doInBackground(Object... params) {
    int paramSize = params.length;
    Activity activity = null;
    String destDir = null;
    if (paramSize > 0) {
      if (params[0] instanceof Activity) {
        activity = (Activity) params[0];
      } else {
        activity = null;
      }
      if (paramSize > 1) {
        if (params[1] instanceof String) {
          destDir = (String) params[1];
        }
        if (paramSize > 2) {
          if (params[2] instanceof Boolean) {
            this.fitToPage = (Boolean) params[2];
          }
        }
      }
    }
    Object rtn = null;
    if (activity != null && destDir != null) {
      try {
        rtn = exportPages(activity, destDir, fitToPage != null && fitToPage);
      } catch (Exception e) {
        rtn = e;
      }
    } else {
      rtn = new IllegalArgumentException("Activity and destination directory should be provided.");
    }
    return rtn;
  }

  /**
   * Returns the number of pages saved. Returns 0 for an empty sheet or selection, and -1 or -2
   * when WHOLE_SHEET_NOFITPAGE content is larger than one page. The context must be a
   * CalcViewerActivity.
   */
  private int exportPages(Activity context, String destDir, Boolean fitToPage) {
    // initialize the font interface.
    if (AndroidFontExtracter.getInstance() == null) {
      Log.e("PDFTEST", "setting Native Interface2");
      // Installed only once per process, with the application context so the instance does not
      // keep this activity.
      AndroidFontExtracter.setInstance(new AndroidFontExtracter(context.getApplicationContext()));
    }
    this.outputDir = destDir; // set the destination directory.
    CalcViewerActivity calc = (CalcViewerActivity) context;
    Workbook book = calc.getBook();
    Sheet sheet = book.getActiveSheet();
    float pageScale = 1;
    // A fresh slicer each run, so its size lists start empty and line up with pages.
    slicer = new PageSlicer();
    if (fitToPage == false) {
      // do not fit into a page as much as possible - current selection
      if (this.exportMode == PageExportTask.WHOLE_SHEET_NOFITPAGE) {
        // All as is - squeeze whole sheet to a page.
        int maxRow = sheet.getLastRow();
        // The column extent also covers shapes, not only cell data.
        int maxCol = CalcUtil.getMaxShapeExtent(sheet, maxRow);
        pageRange = new CellArea(0, 0, maxRow, maxCol);
        this.contentWidth = sumWidth(sheet, pageRange.firstCol, pageRange.lastCol);
        this.contentHeight = sumHeight(sheet, pageRange.firstRow, pageRange.lastRow);
        pageScale = (float) fitScale(new Dimension(pageWidth, pageHeight), new Dimension(
            contentWidth, contentHeight));
        // never break anything
        if (contentWidth > pageWidth || contentHeight > pageHeight) {
          // Content larger than A4 in either direction is refused rather than split or shrunk.
          return -1;
        }
      } else {
        int maxRow = sheet.getLastRow();
        int maxCol = sheet.getLastCol();
        if (maxRow == -1) {
          return 0; // empty sheet.
        }

        CellArea area = new CellArea(0, 0, maxRow, maxCol);
        Sheet activeSheet = calc.getBook().getActiveSheet();
        int startRow = area.firstRow;
        int startCol = area.firstCol;
        slicer.setRowStart(startRow, activeSheet);
        slicer.setColStart(startCol, activeSheet);
        short realMaxCol = activeSheet.getLimits().getMaxColumn();
        int realMaxRow = activeSheet.getLimits().getMaxRow();
        // Pages are ordered down each column band, then across. Both loops also stop at the
        // sheet's limits.
        while (startCol <= area.lastCol && startCol <= realMaxCol) {
          while (startRow <= area.lastRow && startRow <= realMaxRow) {
            // Each call appends one size, keeping rowSizes, colSizes and pages the same length.
            // The column page is recomputed for every row page from the same colStart.
            slicer.nextRowPage(activeSheet);
            slicer.nextColPage(activeSheet);
            // rowEnd and colEnd are exclusive, hence the -1. The page is also clipped to the used
            // area.
            int endRow = Math.min(area.lastRow, slicer.rowEnd - 1);
            int endCol = Math.min(area.lastCol, slicer.colEnd - 1);
            CellArea page = new CellArea(slicer.rowStart, slicer.colStart, endRow, endCol);
            pages.addElement(page);
            startRow = slicer.rowEnd;
            slicer.setRowStart(startRow, activeSheet);
          }
          startRow = area.firstRow;
          slicer.setRowStart(startRow, activeSheet);
          // The next band starts right after the last column of this band.
          startCol = slicer.colEnd;
          slicer.setColStart(startCol, activeSheet);
        }
      }
    } else {
      // export with fit into a page
      if (this.exportMode == PageExportTask.WHOLE_SHEET) {
        // print whole sheet
        int maxRow = sheet.getLastRow();
        // Only the last row and column are set; the first ones are kept from pageRange.
        pageRange.setLastRow(maxRow);
        pageRange.setLastCol(CalcUtil.getMaxShapeExtent(sheet, maxRow));
      } else {
        // A lastRow of -1 on the first selection range means there is nothing to export.
        if (sheet.getSelection().getRange().lastRow == -1) {
          return 0; // empty sheet.
        }
        pageRange = sheet.getSelection().getRange();
        // A whole-column selection is cut to the last used row, and a whole-row one to the last
        // used column including shapes, so the export does not span the sheet limits.
        if (pageRange.isWholeColumn(sheet)) {
          pageRange.setLastRow(sheet.getLastRow());
        }
        if (pageRange.isWholeRow(sheet)) {
          pageRange.setLastCol(CalcUtil.getMaxShapeExtent(sheet, sheet.getLastRow()));
        }
      }
      this.contentWidth = sumWidth(sheet, pageRange.firstCol, pageRange.lastCol);
      this.contentHeight = sumHeight(sheet, pageRange.firstRow, pageRange.lastRow);
      pageScale = (float) fitScale(new Dimension(pageWidth, pageHeight), new Dimension(
          contentWidth, contentHeight));
    }

    // With no sliced pages the loop still runs once, for the single pageRange.
    int saveCnt = 0;
    int pageCount = pages.size();
    if (pageCount == 0) {
      pageCount = 1;
    }
    // The PDF page and the clip are at least A4, grown to the content size when larger. For
    // example, content 1000 px wide on a narrower A4 width gives w = 1000.
    double w = pageWidth;
    double h = pageHeight;
    if (contentWidth > pageWidth) {
      w = contentWidth;
    }

    if (contentHeight > pageHeight) {
      h = contentHeight;
    }

    if (this.exportMode == PageExportTask.WHOLE_SHEET_NOFITPAGE) {
      // never break anything.
      if (this.contentWidth > this.pageWidth || this.contentHeight > this.pageHeight) {
        return -2;
      }
    }
    try {
      for (int i = 0 ; i < pageCount ; i++) {
        if (!fitToPage && exportMode != PageExportTask.WHOLE_SHEET_NOFITPAGE) {
          // In slicing mode each page brings its own range and size. Otherwise the whole-range
          // sums above are kept.
          this.pageRange = this.pages.get(i);
          this.contentWidth = slicer.colSizes.get(i);
          this.contentHeight = slicer.rowSizes.get(i);
        }
        int width = this.contentWidth;
        int height = this.contentHeight;
        if (this.exportMode == WHOLE_SHEET) {
          // The PDF document is created on the first page only, sized w by h. Image caching and
          // native images are switched off, and this class never switches them back on.
          if (writer == null) {
            writer = PdfFactory.createDocument(0.0F, 0.0F, (float) w, (float) h);
            pageWriter = PdfFactory.createWriter(writer, outputDir);
            writer.open();
            ImageManager.setCacheEnabled(false);
            ImageManager.setNativeEnabled(false);
          }
          canvas = pageWriter.createPageCanvas(1.0F, 0.0F, 0.0F, -1.0F, 0.0F, (float) h, width, height,
              false, false, 0.0F);
        } else {
          // One RGB_565 bitmap per page, sized to that page's content. A zero width or height
          // makes createBitmap throw, which ends the export, and doInBackground returns the
          // exception.
          bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
          canvas = new Canvas(bitmap);
        }
        // save/restore limits the oversized clip to the white fill. Restoring before scaling keeps
        // the scale in effect for drawing.
        int before = canvas.save();
        // This viewer bound will be intersected with the current canvas.
        // Therefore, it doesn't need preciseness on this.
        canvas.clipRect(new RectF(0.0F, 0.0F, (float) (w + 2000), (float) (h + 2000)));
        canvas.drawColor(0xffffffff);

        canvas.restoreToCount(before);
        // set correct transformation
        if (!fitToPage && exportMode != PageExportTask.WHOLE_SHEET_NOFITPAGE) {
          canvas.scale(pageScale, pageScale);
        }
        try {
          // The page is drawn by the sheet view's grid renderer, from a draw request of the
          // page's rows and columns at zoom 1 (the sizes summed above), and its shapes over it.
          final CellGridRenderer renderer = new CellGridRenderer(calc);
          renderer.usePrintCanvas = true;
          renderer.cachePictures = false;
          renderer.setViewSize(this.contentWidth, this.contentHeight);
          final DrawRequest request = createPageRequest(calc, book, sheet, pageRange, 1.0F);
          // Drawing reads the live sheet model, so it goes through calc.runSynchronized.
          calc.runSynchronized(new Runnable() {

            @Override
            public void run() {
              // PDF export uses the flagged draw call; image export uses the plain one.
              if (PageExportTask.this.exportMode != PageExportTask.WHOLE_SHEET) {
                renderer.drawSheet(canvas, request);
              } else {
                renderer.drawSheetWithFlag(canvas, request, true, false);
              }
              drawShapes(canvas, sheet, request);
            }
          });

          // A page counts only when savePage reports success.
          if (savePage(i, true)) {
            saveCnt++;
          }

        } catch (Exception e) {
          // a page that fails to render is skipped
        }
      }
    } finally {
      // Runs even when an exception is thrown, so a reused task starts with no pages, writer or
      // bitmap.
      pages.clear();
      releaseResources();
    }
    return saveCnt;
  }

  /**
   * Sums the size of columns from start to end, and return its value
   * 
   * @param sheet
   *          the sheet to reference
   * @param start
   *          the start column index
   * @param end
   *          the end column index
   * @return the sum of size
   */
  private static int sumWidth(Sheet sheet, int start, int end) {
    // Both ends are inclusive; end < start gives 0.
    int sum = 0;
    for (int c = start; c <= end; ++c) {
      sum += columnWidth(sheet, c);
    }
    return sum;
  }

  /**
   * Sums row heights from start to end inclusive; end < start gives 0.
   */
  private static int sumHeight(Sheet sheet, int start, int end) {
    int sum = 0;
    for (int c = start; c <= end; ++c) {
      sum += rowHeight(sheet, c);
    }
    return sum;
  }

  /**
   * The height of the row in pixels at zoom 1, as the sheet view draws it (twips: 20 to the
   * point); 0 when hidden.
   */
  static int rowHeight(Sheet sheet, int row) {
    return Math.round(sheet.getRowHeight(row) / 20.0F);
  }

  /** The height of the rows from (inclusive) to (exclusive) in pixels, scaled. */
  static int rowsHeight(Sheet sheet, int from, int to, float scale) {
    float sum = 0;
    for (int r = from; r < to; r++) {
      sum += rowHeight(sheet, r);
    }
    return (int) (sum * scale);
  }

  /** The width of the column in pixels at zoom 1; 0 when hidden. */
  private static int columnWidth(Sheet sheet, int col) {
    return sheet.getColumns().getWidthOf(col, 1.0F);
  }

  /**
   * A draw request of the grid renderer for the rows and columns of the range, at the zoom, with
   * the sheet's gridlines; the page's origin is the range's top left cell.
   */
  public static DrawRequest createPageRequest(Context context, Workbook book, Sheet sheet, CellArea range, float zoom) {
    DrawRequest dr = new DrawRequest();
    LayoutMetrics lm = new LayoutMetrics(context, sheet, zoom);
    lm.fontScale = zoom;
    dr.document = book;
    dr.sheet = sheet;
    dr.colorTable = book.getColorTable();
    dr.layout = lm;
    dr.formatContext = sheet;
    Paint gridPaint = new Paint();
    gridPaint.setColor(context.getResources().getColor(R.color.calc_grid_color));
    dr.gridPaint = gridPaint;
    dr.showGrid = sheet.isShowGrid();
    dr.firstRow = range.firstRow;
    dr.firstColumn = range.firstCol;
    int width = 0;
    for (int c = range.firstCol; c <= range.lastCol; c++) {
      width += lm.getColumnWidth(c, false);
    }
    int height = 0;
    for (int r = range.firstRow; r <= range.lastRow; r++) {
      height += lm.getRowHeight(r, false);
    }
    dr.setVisibleArea(width, height, true);
    return dr;
  }

  /**
   * Draws the sheet's shapes, pictures and charts over the page's cells, each in the rectangle of
   * its cell anchor, as the sheet view does; hidden shapes are left out.
   */
  public static void drawShapes(Canvas canvas, Sheet sheet, DrawRequest dr) {
    com.tf.drawing.DrawingObject drawing = sheet.getDrawing();
    if (drawing == null || drawing.size() == 0) {
      return;
    }
    ShapeViewFactory factory = new ShapeViewFactory(null);
    LayoutMetrics lm = dr.layout;
    for (int i = 0; i < drawing.size(); i++) {
      com.tf.drawing.IShape shape = drawing.getShapeAt(i);
      if (shape == null || shape.isHidden() || !shape.getBooleanProperty(com.tf.drawing.IShape.VISIBLE)
          || !(shape.getBounds() instanceof com.tf.cvcalc.doc.ShapeModel)) {
        continue;
      }
      com.tf.cvcalc.doc.CellAnchor a = ((com.tf.cvcalc.doc.ShapeModel) shape.getBounds()).anchor;
      int left = lm.getColumnX(a.firstCol, dr.firstColumn, dr.scrollX) + (lm.getColumnWidth(a.firstCol, false) * a.firstColOffset >> 10);
      int top = lm.getRowY(a.firstRow, dr.firstRow, dr.scrollY) + (lm.getRowHeight(a.firstRow, false) * a.firstRowOffset >> 8);
      int right = lm.getColumnX(a.lastCol, dr.firstColumn, dr.scrollX) + (lm.getColumnWidth(a.lastCol, false) * a.lastColOffset >> 10);
      int bottom = lm.getRowY(a.lastRow, dr.firstRow, dr.scrollY) + (lm.getRowHeight(a.lastRow, false) * a.lastRowOffset >> 8);
      if (right <= left || bottom <= top) {
        continue;
      }
      try {
        factory.createView(shape).draw(canvas, new android.graphics.Rect(left, top, right, bottom));
      } catch (RuntimeException e) {
        Log.w("PageExportTask", "a shape could not be drawn", e);
      }
    }
  }

  /**
   * Get an scale of a view dimension to fit it into a container view.
   */
  private static double fitScale(Dimension container, Dimension view) {
    // Never enlarges, because the scale is capped at 1. For example, container 800x1100 and
    // content 1600x1100 give min(0.5, 1.0) = 0.5. Zero content width or height divides to
    // infinity, so that side never decides the result.
    double scale = Math.min(container.getWidth() / view.getWidth(), container.getHeight() / view.getHeight());
    if (scale >= 1)
      scale = 1;
    return scale;
  }

  /**
   * Sets the export mode: 2 writes JPEG images, WHOLE_SHEET writes a PDF file,
   * other modes write PNG images.
   */
  public void setExportMode(int exportMode) {
    this.exportMode = exportMode;

  }

  /**
   * Cuts the sheet into A4-sized pages. The start setters also move sheet.viewport, so slicing
   * changes the sheet's top row and left column.
   */
  public final class PageSlicer {

    public int rowEnd;

    public int colEnd;

    int rowStart, colStart;

    private int rowExtent, colExtent;

    final ArrayList<Integer> colSizes = new ArrayList<Integer>();

    final ArrayList<Integer> rowSizes = new ArrayList<Integer>();

    public final void setRowStart(int row, Sheet sheet) {
      rowStart = row;
      sheet.setFirstRow(row);
    }

    public final void setColStart(int col, Sheet sheet) {
      colStart = col;
      sheet.setFirstCol(col);
    }

    /**
     * Adjusts the row range to fit into the page.
     */
    public final int nextRowPage(Sheet sheet) {

      // In the non-fit branch rowExtent lags one row behind extent, and rowEnd-- then drops the
      // row that crossed the page height. For example, page 1000 with 300 px rows gives rows 0..2,
      // rowEnd 3 and rowExtent 900.
      rowEnd = rowStart;

      int extent = 0;
      rowExtent = 0;
      int maxHeight = pageHeight;
      int maxRow = sheet.getLimits().getMaxRow();
      while (extent <= maxHeight && rowEnd <= maxRow + 1) {
        // The fit branch stops right after the last data row (WHOLE_SHEET_NOFITPAGE) or the last
        // selected row, with rowEnd one past it.
        if ((fitToPage != null && fitToPage)
            || exportMode == PageExportTask.WHOLE_SHEET_NOFITPAGE) {
          extent += rowHeight(sheet, rowEnd);
          rowExtent = extent;
          int range = (exportMode == PageExportTask.WHOLE_SHEET_NOFITPAGE ? sheet.getLastRow() : sheet
              .getSelection().getRange().lastRow);
          if (range == rowEnd) {
            rowSizes.add(new Integer(rowExtent));
            ++rowEnd;
            return rowExtent;
          }
          ++rowEnd;
        } else {
          rowExtent = extent;
          extent += rowHeight(sheet, rowEnd++);
        }

      }
      rowEnd--;
      // A single row taller than the page would leave rowEnd at rowStart. Keeping it on its own
      // page makes slicing always advance.
      if (rowStart == rowEnd) {
        rowEnd++;
      }
      rowSizes.add(new Integer(rowExtent));
      return rowExtent;
    }

    /**
     * Adjusts the column range to fit into the page.
     */
    public final int nextColPage(Sheet sheet) {
      // Unlike rows, the column that crosses the page width stays on the page and is counted. For
      // example, width 1000 with 300 px columns gives colEnd 4 and colExtent 1200.
      colEnd = colStart;

      int extent = 0;
      colExtent = 0;
      int maxWidth = pageWidth;
      short maxCol = sheet.getLimits().getMaxColumn();
      while (extent <= maxWidth && colEnd <= maxCol + 1) {
        if ((fitToPage != null && fitToPage)
            || exportMode == PageExportTask.WHOLE_SHEET_NOFITPAGE) {
          // fit to page.
          extent += columnWidth(sheet, colEnd);
          colExtent = extent;
          int range = (exportMode == PageExportTask.WHOLE_SHEET_NOFITPAGE ? sheet.getLastCol() : sheet
              .getSelection().getRange().lastCol);
          if (colEnd == range) {
            colEnd++;
            break;
          }
          colEnd++;
        } else {
          extent += columnWidth(sheet, colEnd++);
          colExtent = extent;
        }

      }
      colSizes.add(new Integer(colExtent));
      return colExtent;
    }

  }

  /**
   * PDF mode finishes the page canvas and the page and always reports true. Image mode writes one
   * file per page at quality 100, which PNG ignores, and reports true when there is no bitmap.
   */
  private boolean savePage(int page, boolean singleFile) {
    if (writer != null) {
      if (canvas instanceof PdfCanvas) {
        ((PdfCanvas) canvas).finish();
        canvas = null;
      }
      writer.finishPage();
    } else {
      if (bitmap == null) {
        return true;
      }
      String format = "png";
      Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
      if (this.exportMode == 2) {
        format = "jpg";
        compressFormat = Bitmap.CompressFormat.JPEG;
      }
      StoragePaths2.ensureDirectory(outputDir);
      // Replaces any existing file of that name. For example, page 0 in JPEG mode gives
      // image0.jpg.
      File file = new File(outputDir, fileNamePrefix + page + "." + format);
      FileOutputStream fout = null;
      try {
        fout = new FileOutputStream(file);
        if (bitmap.compress(compressFormat, 100, fout)) {
          return true;
        }
        return false;
      } catch (Exception e) {
        return false;
      } finally {
        if (fout != null) {
          try {
            fout.close();
          } catch (IOException e) {
            // Exception to close the stream will be ignored
          }
        }
      }
    }
    return true;
  }

  /**
   * The bitmap is recycled here and must not be drawn or saved afterwards.
   */
  private void releaseResources() {
    if (writer != null) {
      writer.close();
      writer = null;
      pageWriter = null;
    }
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
  }

}
