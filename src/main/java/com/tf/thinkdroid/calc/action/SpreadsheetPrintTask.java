/*
 * Renders the active sheet of a workbook to paged PNG or PDF output on a background thread. The
 * constructor fixes a print scale for every sheet, either by shrinking to a fit-to-pages limit or
 * from the stored percent. doInBackground unpacks an activity, an output path and an optional
 * Bundle, then calls exportPages. exportPages cuts the sheet into CellRanges through
 * computePageRanges, splitRange and PageLayout.layoutPage, and draws each range with drawPage on a
 * canvas from the PrintTarget. Layout and drawing both move the sheet's shared printViewport. The
 * finished pages are saved as a PDF, zipped as PNG files, or shared through a send intent.
 */
package com.tf.thinkdroid.calc.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import com.tf.base.CapabilityFlags;
import com.tf.common.awt.ScreenInfo;
import com.tf.common.framework.context.DocumentContext;
import com.tf.common.xml.XmlParsers;
import com.tf.cvcalc.doc.CVAutoShape;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.HeaderField;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.PrintViewport;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.IShape;
import com.tf.spreadsheet.doc.CellRange;
import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.cvcalc.doc.RangeMatcher;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.ShapeModel;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.util.UnitConverter;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.util.CalcUtil;
import com.tf.thinkdroid.calc.view.CellGridRenderer;
import com.tf.thinkdroid.calc.view.DrawRequest;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.concurrent.BackgroundTask;
import com.tf.thinkdroid.common.provider.TFFileProvider;
import com.tf.thinkdroid.common.util.FileProviderUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.drawing.view.PaintFactory;
import com.tf.thinkdroid.print.PrintTarget;
import com.tf.thinkdroid.print.pdf.PdfPrintTarget;
import com.tf.thinkdroid.print.png.PngPrintTarget;
import com.seltatec.io.EntryNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * The Object result is either the Integer count of page ranges from exportPages or the exception
 * that stopped the export. Progress is published as a pair: the total number of ranges and the
 * number of pages done.
 */
public final class SpreadsheetPrintTask extends BackgroundTask<Object, Integer, Object> {
  /**
   * Holds one layout cursor per sheet, replaced on each computePageRanges call. splitRange sets
   * its start indices and reads its end indices after each layoutPage.
   */
  private transient PageLayout[] pageLayouts = null;
  private Workbook document = null;
  /**
   * exportPages polls this between pages of the full export. Once it is seen, exportPages returns
   * the range count without saving, zipping or sharing anything.
   */
  public boolean cancelled;
  /**
   * Grows by the current size of the sheet's page list on each computePageRanges call for a
   * non-chart sheet.
   */
  private int totalPages;
  /**
   * Per-sheet page lists filled by splitRange. computePageRanges appends to them and trims them
   * but never clears them, so repeated calls for one sheet keep adding to the same list.
   */
  private Vector[] pageRanges = null;
  /**
   * Written by computeFitSize from getLastUsedRow and getMaxShapeExtent. computePageRanges uses
   * them as the extent when no print area exists and as a cap on whole-column areas.
   */
  private int lastCol = 0;
  private int lastRow = 0;
  private HeaderField[] paperSizes = null;
  Paint paint = PaintFactory.createPaint();
  /**
   * Lays out and draws the header and footer segments. It is built on the active sheet and holds a
   * reference to this task.
   */
  private CellTextLayout renderer = null;
  /**
   * Set from params[2] when that argument is a Boolean.
   */
  private Boolean optionFlag = null;
  /**
   * The single page range that computePageRanges gives a chart sheet (sheet type 2).
   */
  public static final CellRange EMPTY_RANGE = new CellRange(0, 0, 0, 0);
  /**
   * Page list of the active sheet from the latest exportPages call. It is a clone, so changing it
   * leaves pageRanges untouched.
   */
  Vector ranges = new Vector();
  /**
   * 0 selects a PNG target and 1 a PDF target. Any other value leaves printer unset.
   */
  public short outputFormat = 0;
  /**
   * With PNG output, 1 packs the page images into one zip at the output path, and 0 shares them
   * through a send intent.
   */
  int zipOutput = 0;
  public PrintTarget printer = null;
  /**
   * 1 renders at 150 dpi and 0 at 72 dpi, both relative to the screen dpi. Any other value renders
   * at screen size.
   */
  int dpiMode = 0;
  /**
   * One scale per sheet, as a fraction, so 0.4 means 40 percent. The constructor fills it, and
   * both PageLayout and drawPage multiply sizes by it.
   */
  public double[] sheetScales;
  /**
   * Canvas scale for PNG pages and requested-page output, set by exportPages from dpiMode.
   */
  float scale;
  private boolean headersSuppressed;

  /**
   * The constructor fixes each sheet's print scale once, before any page is laid out. Sizes are
   * measured at scale 1 here, so the ratios below compare unscaled pixels.
   */
  public SpreadsheetPrintTask(Workbook doc) {
    this.document = doc;
    this.sheetScales = new double[doc.getSheetCount()];
    this.pageLayouts = new PageLayout[doc.getSheetCount()];
    this.pageRanges = new Vector[doc.getSheetCount()];
    for (int sheetIndex = 0; sheetIndex < doc.getSheetCount(); sheetIndex++) {
      Sheet sheet = doc.getSheet(sheetIndex);
      double scale;
      PageSetup psm = sheet.pageSetup;
      if (psm.isFitToPages()) {
        // fit to a number of pages: shrink the zoom until the printed area fits
        AreaList pagePrintRanges = sheet.getPrintArea();
        // A count of 0 leaves that axis practically unbounded by multiplying the paper size by
        // 32767.
        short pageWidthLimit = psm.fitPagesWide > 0 ? psm.fitPagesWide : 32767;
        short pageHeightLimit = psm.fitPagesTall > 0 ? psm.fitPagesTall : 32767;
        // The page budget is one paper size times the allowed page count. For example, 2 pages
        // wide of 800 gives 1600.
        int pageWidth = psm.getPaperDimension().width * pageWidthLimit;
        int pageHeight = psm.getPaperDimension().height * pageHeightLimit;
        int sheetWidth, sheetHeight;
        int rowLimit, colLimit;
        if (pagePrintRanges != null) {
          AreaList ranges = pagePrintRanges;
          // Only the last print area is measured. An empty list still reads index 0.
          int lastRangeIndex = ranges.size() - 1;
          CellArea lastRange = ranges.get(lastRangeIndex < 0 ? 0 : lastRangeIndex);
          sheetWidth = (int) sheet.getColumnsWidth(lastRange.firstCol, lastRange.lastCol + 1, 1f);
          sheetHeight = PageExportTask.rowsHeight(sheet, lastRange.firstRow, lastRange.lastRow + 1, 1f);
          // With a print area, both limits are 0, and shrinkToFit receives them as its row and
          // column extents.
          rowLimit = 0;
          colLimit = 0;
        } else {
          // Besides returning the extents, computeFitSize stores them in lastCol and lastRow and
          // in the print viewport.
          int[] sizes = this.computeFitSize(sheet);
          rowLimit = sizes[0];
          colLimit = sizes[1];
          sheetWidth = (int) sheet.getColumnsWidth(0, sizes[1] + 1, 1f);
          sheetHeight = PageExportTask.rowsHeight(sheet, 0, sizes[0] + 1, 1f);
        }
        // Width adds the left and right margins, while height adds the header and footer margins,
        // not the top and bottom ones.
        int docWidth = (int)(sheetWidth + (psm.leftMargin + psm.rightMargin));
        int docHeight = (int)(sheetHeight + (psm.headerMargin + psm.footerMargin));
        if (docWidth > pageWidth || docHeight > pageHeight) {
          java.awt.Dimension document = new java.awt.Dimension(docWidth, docHeight);
          java.awt.Dimension page = new java.awt.Dimension(pageWidth, pageHeight);
          // Example: a document of 2000x1000 on a 800x1100 page gives ratios 2.5 and about 0.91.
          // fitness is then 2.5, fit.width is 800, and scale becomes (int)(800/2000*100)/100 =
          // 0.4, truncated to two decimals.
          double fitness = Math.max((double)document.width / page.width, (double)document.height / page.height);
          java.awt.Dimension fit = new java.awt.Dimension((int)(document.width / fitness), (int)(document.height / fitness));
          scale = (int)(0.0 + (double)fit.width / docWidth * 100.0) / 100.0;
          // An estimate under 10 percent is pinned to 10 percent without trying to fit.
          if (scale < 0.1f) {
            psm.scalePercent = 10;
            scale = 0.1f;
          }
          else {
            // shrinkToFit steps the estimate down until it fits, writes it to scalePercent and
            // returns it for sheetScales.
            scale = shrinkToFit(sheet, pageWidth, pageHeight, rowLimit, colLimit, (float)scale);
          }
        }
        else {
          // Content that already fits prints at full size, and the stored percent is reset to 100.
          scale = 1.0;
          psm.scalePercent = 100;
        }
      }
      else {
        // Without fit-to-pages, the stored percent is used directly, so 75 becomes 0.75.
        scale = psm.scalePercent / 100.0;
      }
      this.sheetScales[sheetIndex] = scale;
      this.pageRanges[sheetIndex] = new Vector();
    }
    // The renderer is tied to whichever sheet is active at construction time.
    this.renderer = new CellTextLayout(doc.getActiveSheet(), this);
  }
  /**
   * Each margin getter reads the active sheet at call time and converts its stored margin with
   * UnitConverter.toPixels.
   */
  public final double getMarginTop() {
    return UnitConverter.toPixels(this.document.getActiveSheet().pageSetup.topMargin, false);
  }
  public final double getMarginBottom() {
    return UnitConverter.toPixels(this.document.getActiveSheet().pageSetup.bottomMargin, false);
  }
  public final double getMarginLeft() {
    return UnitConverter.toPixels(this.document.getActiveSheet().pageSetup.leftMargin, false);
  }
  /**
   * This relies on getIndex matching the position the constructor filled from getSheet(i).
   */
  public final double getActiveScale() {
    Sheet sheet = this.document.getActiveSheet();
    return this.sheetScales[sheet.getIndex()];
  }
  /**
   * Lays out the active sheet, picks the pages to print, draws each one onto the PrintTarget and
   * delivers the result. The return value is the number of page ranges, or 0 when the sheet has
   * none.
   */
  private int exportPages(CalcViewerActivity activity, String outputPath, Bundle bundle) throws IOException {
    ArrayList pageNumberRanges = null;
    // The list is laid out afresh from the active sheet's print area, and its size is the page
    // count used for validating requests and for progress.
    this.ranges = this.computePageRanges(this.document.getActiveSheetIndex(), this.document.getActiveSheet().getPrintArea(), false);
    if (this.ranges.size() == 0) {
      String string = activity.getString(R.string.calc_msg_empty_sheet);
      activity.showToast(string, false);
      return 0;
    }
    if (bundle != null) {
      // Only the page-range text at settings[1] is used here. The paper size at settings[0] is
      // ignored.
      String[] settings = parsePrintSettings(bundle);
      String requestedPageSetting = settings[1];
      if (requestedPageSetting != null) {
        pageNumberRanges = null;
        int pageCount = this.ranges.size();
        try {
          pageNumberRanges = new ArrayList();
          // Example: "2,4-9" with 6 pages yields 2, 4, 5, 6. A lone "0" or "8" is dropped, a
          // reversed "5-3" adds nothing, and a repeat such as "2,2" prints page 2 twice.
          String[] parts = requestedPageSetting.split(",");
          for (int i = 0; i < parts.length; i++) {
            int hyphen = parts[i].indexOf("-");
            if (hyphen == -1) {
              int pageNumber = Integer.parseInt(parts[i]);
              if (pageNumber >= 1 && pageNumber <= pageCount) {
                pageNumberRanges.add(pageNumber);
              }
            }
            else {
              int rangeStart = Integer.parseInt(parts[i].substring(0, hyphen));
              int rangeEnd = Integer.parseInt(parts[i].substring(hyphen + 1));
              int first = Math.max(rangeStart, 1);
              int last = Math.min(rangeEnd, pageCount);
              for (int j = first; j <= last; j++) {
                pageNumberRanges.add(j);
              }
            }
          }
        }
        catch (Exception e) {
          // A malformed part such as "1,x,3" stops parsing here but keeps the pages already added,
          // so only page 1 prints.
          e.printStackTrace();
        }
      }
    }
    // outputPath must contain "/". Otherwise substring throws, and doInBackground returns that
    // exception as the result.
    String outputDir = outputPath.substring(0, outputPath.lastIndexOf("/"));
    if (this.outputFormat == 0) {
      this.printer = new PngPrintTarget(outputPath, outputDir);
    }
    else if (this.outputFormat == 1) {
      this.printer = new PdfPrintTarget(outputPath);
    }
    // Example: on a 160 dpi screen, mode 0 gives 72/160 = 0.45 and mode 1 gives 150/160 = 0.9375
    // of the viewport page size.
    if (this.dpiMode == 1) {
      this.scale = 150f / ScreenInfo.getDpi();
    }
    else if (this.dpiMode == 0) {
      this.scale = 72f / ScreenInfo.getDpi();
    }
    else {
      this.scale = 1f;
    }
    // While the flag is set, drawPage skips headers and footers.
    this.headersSuppressed = this.outputFormat == 1;
    // pageNumberRanges is only built when the bundle holds a page-range setting; otherwise every
    // page is printed. Progress is reported against all ranges, not the requested count.
    if (pageNumberRanges != null) {
      // Requested pages are always sized from the print viewport and the dpi scale, even for PDF.
      // This loop doesn't check cancelled.
      for (int i = 0; i < pageNumberRanges.size(); i++) {
        int pageNumber = ((Integer)pageNumberRanges.get(i)) - 1;
        int width = (int)(this.document.getActiveSheet().printViewport.pageWidth * this.scale);
        int height = (int)(this.document.getActiveSheet().printViewport.pageHeight * this.scale);
        Canvas canvas = this.printer.beginPage(width, height);
        canvas.scale(this.scale, this.scale);
        try {
          this.drawPage(canvas, (CellRange)this.ranges.get(pageNumber), activity);
        }
        catch (Exception e) {}
        // Progress counts against every page range, so printing 3 of 10 pages ends at 3 of 10.
        this.onProgressUpdate(new Integer[] {this.ranges.size(), (i + 1)});
        this.printer.endPage(canvas);
      }
    }
    else {
      PageSetup.PaperSize pageSize = null;
      if (this.outputFormat == 1) {
        // The sheet's paperSize is an index into the PAPER_SIZES table.
        int sizeIndex = this.document.getActiveSheet().pageSetup.paperSize;
        pageSize = PageSetup.PAPER_SIZES[sizeIndex];
      }
      for (int i = 0; i < this.ranges.size(); i++) {
        Canvas canvas;
        if (this.outputFormat == 1) {
          // PDF pages take their size in points from the paper table, and the sheet's pixels (96
          // to the inch) are scaled to points, not by the viewport and dpi scale.
          int width = (int)UnitConverter.toPaperUnits(pageSize.width);
          int height = (int)UnitConverter.toPaperUnits(pageSize.height);
          canvas = this.printer.beginPage(width, height);
          canvas.scale(0.75f, 0.75f);
        }
        else {
          int pageWidth = (int)(this.document.getActiveSheet().printViewport.pageWidth * this.scale);
          int pageHeight = (int)(this.document.getActiveSheet().printViewport.pageHeight * this.scale);
          canvas = this.printer.beginPage(pageWidth, pageHeight);
          canvas.scale(this.scale, this.scale);
        }
        try {
          // The cancel check comes before drawing, so it returns from inside the loop without
          // ending this page or finishing the target.
          if (cancelled) {
            return this.ranges.size();
          }
          this.drawPage(canvas, (CellRange)this.ranges.get(i), activity);
        }
        catch (Exception e) {}
        this.onProgressUpdate(new Integer[] {this.ranges.size(), (i + 1)});
        this.printer.endPage(canvas);
      }
    }
    // finish runs after either loop. Only after it is the PDF saved or the PNG file list read.
    this.printer.finish();
    if (cancelled) {
      return this.ranges.size();
    }
    if (this.outputFormat == 1) {
      ((PdfPrintTarget)this.printer).save(outputPath);
    }
    else if (this.outputFormat == 0 && this.zipOutput == 1) {
      // Entries are numbered from 1 in the order of pageFiles, giving spreadSheet1.png,
      // spreadSheet2.png, and so on.
      List<File> files = ((PngPrintTarget)this.printer).pageFiles;
      try {
        File zipFile = new File(outputPath);
        FileOutputStream out = new FileOutputStream(zipFile);
        ZipOutputStream output = new ZipOutputStream(out);
        int entryIndex = 1;
        for (File f : files) {
          InputStream input = new FileInputStream(f);
          String entryName = String.valueOf(entryIndex);
          ZipEntry e = new ZipEntry("spreadSheet" + entryName + ".png");
          output.putNextEntry(e);
          // Each page image is copied into its zip entry, and its input stream is closed before
          // the next entry. Any failure is swallowed, which can leave a partial zip.
          EntryNames.copy(input, output);
          input.close();
          entryIndex++;
        }
        output.close();
      }
      catch (Exception ex) {}
    }
    else if (this.outputFormat == 0 && this.zipOutput == 0) {
      // Unzipped PNG pages are handed to a chooser as a multi-file image send, with the document's
      // display name as the subject.
      List<File> files = ((PngPrintTarget)this.printer).pageFiles;
      ArrayList uris = new ArrayList();
      for (int index = 0; index < files.size(); index++) {
        uris.add(Uri.fromFile(files.get(index)));
      }
      String subject = DocumentContext.get(activity.getBook()).getDisplayName();
      // Where a file provider is available, each file URI is turned into a content URI from
      // TFFileProvider, and the intent grants read access to the receiving app.
      if (CapabilityFlags.supportsFileProvider()) {
        ArrayList sharedUris = new ArrayList();
        for (int i = 0; i < uris.size(); i++) {
          Uri uri = (Uri)uris.get(i);
          Uri shareUri = TFFileProvider.getUriForFile(activity,
              FileProviderUtils.getAuthority(activity),
              new File(uri.getPath()));
          sharedUris.add(shareUri);
        }
        Intent intent = IntentUtils.createSendIntent(activity, sharedUris, subject, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
          IntentUtils.startChooser(activity, intent);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      else {
        // Without a file provider, the plain file URIs are sent directly.
        IntentUtils.startChooser(activity, IntentUtils.createSendIntent(activity, uris, subject, "image/*"));
      }
    }
    // This returns the count of all page ranges, not the number of pages actually printed.
    return this.ranges.size();
  }
  /**
   * Moves the print viewport onto one page range, paints the page white, draws the header and
   * footer, then translates to the cell origin and draws the cells and shapes clipped to that
   * range.
   */
  private void drawPage(Canvas canvas, CellRange range, CalcViewerActivity activity) {
    Sheet sheet = this.document.getActiveSheet();
    PrintViewport controller = sheet.printViewport;
    // The range is written into the viewport fields as they stand. update then recomputes the
    // origin and scroll offsets that are read below.
    controller.firstRow = range.firstRow;
    controller.firstColumn = range.firstCol;
    controller.setLastCell(range.lastRow, range.lastCol);
    controller.update();
    // The origin is read only after update, so it matches this page's range.
    int visibleWidth = this.document.getActiveSheet().printViewport.originX;
    int visibleHeight = this.document.getActiveSheet().printViewport.originY;

    // The save and restore around drawColor leave the canvas state unchanged while filling the
    // whole page with white.
    int state = canvas.save();
    canvas.drawColor(Color.WHITE);
    canvas.restoreToCount(state);

    // The page's cells are drawn by the sheet view's grid renderer, from a draw request of the
    // page's rows and columns at the sheet's print scale.
    CellGridRenderer cell = new CellGridRenderer(activity);
    // The grid renderer is switched into print mode with no picture caching for this page, and
    // usePrintCanvas is reset at the end.
    cell.usePrintCanvas = true;
    cell.cachePictures = false;
    float printScale = (float)this.sheetScales[this.document.getActiveSheet().getIndex()];
    DrawRequest drawingModel = PageExportTask.createPageRequest(activity, this.document, sheet, range, printScale);
    drawingModel.backgroundColor = 0xFFFFFFFF;
    drawingModel.showGrid = sheet.pageSetup.isPrintGridlines();
    drawingModel.scrollX = this.document.getActiveSheet().printViewport.scrollX;
    drawingModel.scrollY = this.document.getActiveSheet().printViewport.scrollY;

    // Header and footer text is drawn onto this page's canvas.
    this.renderer.canvas = canvas;

    if (!this.headersSuppressed) {
      PageSetup printSetting = this.document.getActiveSheet().pageSetup;

      PageSetup.HeaderFooterGroup header = printSetting.header;
      // verticalAlign -1 places text at the top and 1 at the bottom. horizontalAlign -1, 0 and 1
      // place it left, centre and right. Each value must be set before setSegments and layout,
      // because layout uses it.
      this.renderer.verticalAlign = -1;
      if (header != null) {
        this.renderer.horizontalAlign = -1;
        this.renderer.setSegments(header.left);
        this.renderer.layout(canvas);
        this.renderer.draw(canvas);
        this.renderer.horizontalAlign = 0;
        this.renderer.setSegments(header.center);
        this.renderer.layout(canvas);
        this.renderer.draw(canvas);
        this.renderer.horizontalAlign = 1;
        this.renderer.setSegments(header.right);
        this.renderer.layout(canvas);
        this.renderer.draw(canvas);
      }
      PageSetup.HeaderFooterGroup footer = printSetting.footer;
      this.renderer.verticalAlign = 1;
      if (footer != null) {
        this.renderer.horizontalAlign = -1;
        this.renderer.setSegments(footer.left);
        this.renderer.layout(canvas);
        this.renderer.draw(canvas);
        this.renderer.horizontalAlign = 0;
        this.renderer.setSegments(footer.center);
        this.renderer.layout(canvas);
        this.renderer.draw(canvas);
        this.renderer.horizontalAlign = 1;
        this.renderer.setSegments(footer.right);
        this.renderer.layout(canvas);
        this.renderer.draw(canvas);
      }
    }

    // The translation comes after the headers, so headers use page coordinates while cells and
    // shapes are placed relative to the viewport origin.
    canvas.translate(visibleWidth, visibleHeight);
    RectF bounds;
    int clipWidth, clipHeight;
    // Chart sheets are clipped to the renderer's own view size.
    if (this.document.getActiveSheet().getSheetType() == 2) {
      clipWidth = cell.viewWidth;
      clipHeight = cell.viewHeight;
      bounds = new RectF(0, 0, clipWidth, clipHeight);
    }
    else {
      Sheet workSheet = this.document.getActiveSheet();
      int columnCount = range.lastCol + 1;
      float vertexScale = (float)this.sheetScales[this.document.getActiveSheetIndex()];
      // The column span is scaled by the sheet scale and the horizontal scale factor, then rounded
      // by adding 0.5. For example, 300 px at 0.5 and 1.0 gives 150.
      int colWidth = (int)(workSheet.getColumns().getWidthSum(range.firstCol, columnCount - 1) * (vertexScale * workSheet.pageSetup.scaleFactors[0]) + 0.5);

      int rowCount = range.lastRow + 1;
      float fRowHeight = 0;
      for (int i = range.firstRow; i <= rowCount; i++) {
        fRowHeight += PageExportTask.rowHeight(workSheet, i);
      }
      float sheetScale = (float)this.sheetScales[this.document.getActiveSheetIndex()];
      fRowHeight *= sheetScale * workSheet.pageSetup.scaleFactors[1];

      int rowHeight = (int)(fRowHeight + 0.5);
      bounds = new RectF(0, 0, colWidth, rowHeight);
      // The renderer's view size is set to the same rectangle used for the clip.
      cell.setViewSize(colWidth, rowHeight);
    }

    // The clip keeps cells and shapes inside the page's range, and restoring the saved state lifts
    // it for the next page.
    int clipState = canvas.save();
    canvas.clipRect(bounds);
    cell.drawSheet(canvas, drawingModel);
    PageExportTask.drawShapes(canvas, sheet, drawingModel);
    canvas.restoreToCount(clipState);

    cell.usePrintCanvas = false;
  }
  /**
   * Builds the page list for one sheet. Chart sheets get a single EMPTY_RANGE. Other sheets have
   * each print area, or the used extent, split into page-sized ranges, and then empty pages are
   * trimmed from the end.
   */
  public final Vector computePageRanges(int sheetIndex, AreaList printRanges, boolean oriented) {
    Sheet sheet = this.document.getSheet(sheetIndex);
    boolean chartsheet = sheet.getSheetType() == 2;
    if (chartsheet) {
      this.pageRanges[sheetIndex].add(EMPTY_RANGE);
    }
    else {
      // computeFitSize runs at zoom 1, and the sheet's own zoom is put back straight after.
      float backupScale = sheet.getZoom();
      sheet.setZoom(1.0F);
      this.computeFitSize(sheet);
      sheet.setZoom(backupScale);

      // The viewport uses the print scale fixed by the constructor.
      sheet.printViewport.setScale((float)this.sheetScales[sheetIndex]);
      // A fresh cursor replaces any earlier one for this sheet.
      this.pageLayouts[sheetIndex] = new PageLayout(sheetIndex);

      if (printRanges != null && printRanges.size() > 0) {
        int rangeCount = printRanges.size();
        for (int i = 0; i < rangeCount; i++) {
          CellArea range = printRanges.get(i);
          // The end indices start at the area's own lastRow and lastCol. Whole-column and
          // whole-row areas replace them with the extent that is actually used.
          int startCol = range.lastRow;
          int endRow = range.lastCol;
          // For a whole-column area, the scan walks down from the smaller of the area's lastRow
          // and this.lastCol to the first existing row. It keeps the highest index found, or -1
          // when no row exists.
          if (range.isWholeColumn(this.document)) {
            startCol = -1;
            for (int row = range.firstCol; row <= endRow; row++) {
              int col = range.lastRow;
              col = Math.min(col, this.lastCol);
              Row cv;
              while (col >= 0) {
                cv = sheet.getRow(col);
                if (cv != null) {
                  break;
                }
                col--;
              }
              if (col > startCol) {
                startCol = col;
              }
            }
          }
          // For a whole-row area, the end becomes the largest getLastColumn over the existing
          // rows, or -1 when none exist.
          if (range.isWholeRow(this.document)) {
            endRow = -1;
            for (int col = range.firstRow; col <= range.lastRow; col++) {
              Row cv = sheet.getRow(col);
              if (cv != null) {
                short r = cv.getLastColumn();
                if (r > endRow) {
                  endRow = r;
                }
              }
            }
          }
          // An end of -1 from either scan makes splitRange skip this area, so an empty
          // whole-column or whole-row area adds no pages.
          this.splitRange(sheetIndex, new CellRange(range.firstRow, range.firstCol, startCol, endRow), sheet);
        }
      }
      else {
        // With no print area, the sheet is split from 0,0 up to the extent computeFitSize just
        // stored.
        this.splitRange(sheetIndex, new CellRange(0, 0, this.lastCol, this.lastRow), sheet);
      }
      this.totalPages += this.pageRanges[sheetIndex].size();
    }
    // drop trailing pages that hold neither cell content nor shapes
    Vector pages = this.pageRanges[sheetIndex];
    // Trimming walks back from the last page and never removes page 0.
    for (int i = pages.size() - 1; i > 0; i--) {
      CellRange range = (CellRange)pages.get(i);
      Sheet sheetModel = this.document.getSheet(sheetIndex);
      Sheet.RangeIterator iter = sheetModel.getRangeIterator((byte)127, range.firstRow, range.firstCol, range.lastRow, range.lastCol);
      while (iter.hasNext()) {
        if (!iter.cells.next().isEmpty()) {
          // The first non-empty cell ends trimming at once, keeping this page and every page
          // before it.
          return (Vector)pages.clone();
        }
      }

      boolean hasObject = false;
      Sheet sheet2 = this.document.getSheet(sheetIndex);
      DrawingObject drawingObj = sheet2.getDrawing();
      int objCnt = drawingObj.getShapeCount();
      for (int k = 0; k < objCnt; k++) {
        IShape shape = drawingObj.getShape(k);
        // Hidden shapes are ignored. So are autoshapes marked NO_PRINT, unless the print options
        // equal 4096.
        if (((shape instanceof CVAutoShape) && (shape.isDefined(IShape.NO_PRINT)) && (sheet2.pageSetup.getPrintOptions() != 4096))
             || shape.isHidden()) {
          continue;
        }
        // each printable shape is checked
        CellAnchor bounds = ((ShapeModel)shape.getBounds()).anchor;
        // A page is kept when its first row or column lies before the shape anchor's last row or
        // column.
        if (range.firstRow < bounds.lastRow || range.firstCol < bounds.lastCol) {
          hasObject = true;
          break;
        }
      }
      if (!hasObject) {
        // A page with no content and no printable shape is dropped, and the loop moves on to the
        // page before it.
        pages.remove(i);
      }
    }
    // A clone is returned, so callers can't change the stored list.
    return (Vector)pages.clone();
  }
  /**
   * Cuts one range into pages with the sheet's PageLayout and appends each page to pageRanges. The
   * page order follows the sheet's over-then-down setting.
   */
  private final void splitRange(int sheetIndex, CellRange pageRange, Sheet sheet) {
    // An end of -1 means the range has no content, so no pages are added.
    if ((pageRange.lastRow == -1) || (pageRange.lastCol == -1)) {
      return;
    }

    // startCol takes the range's firstRow and startRow its firstCol. setStartColumn writes the
    // viewport's firstRow, and setStartRow writes its firstColumn.
    int startCol = pageRange.firstRow;
    int startRow = pageRange.firstCol;
    this.pageLayouts[sheetIndex].setStartColumn(startCol, sheet);
    this.pageLayouts[sheetIndex].setStartRow(startRow, sheet);

    PrintViewport controller = sheet.printViewport;
    controller.setLastCell(pageRange.lastRow, pageRange.lastCol);
    controller.update();

    PageSetup printSetting = sheet.pageSetup;
    // The loops also stop at the sheet limits, taken here as lastRow from getMaxColumn and lastCol
    // from getMaxRow.
    short lastRow = sheet.getLimits().getMaxColumn();
    int lastCol = sheet.getLimits().getMaxRow();

    // Over-then-down advances startRow, the index measured by column widths, in the inner loop.
    // The other branch advances startCol, the index measured by row heights, in the inner loop.
    if (printSetting.isOverThenDown()) {
      loop: { while (startCol <= pageRange.lastRow && startCol <= lastCol) {
        while (startRow <= pageRange.lastCol && startRow <= lastRow) {
          this.pageLayouts[sheetIndex].layoutPage(sheet);
          // The layout's end indices are exclusive, so 1 is subtracted, and the result is capped
          // by the range's own end.
          int endCol = Math.min(pageRange.lastRow, this.pageLayouts[sheetIndex].endCol - 1);
          int endRow = Math.min(pageRange.lastCol, this.pageLayouts[sheetIndex].endRow - 1);
          CellRange printRange = new CellRange(this.pageLayouts[sheetIndex].startCol,
                           this.pageLayouts[sheetIndex].startRow,
                           endCol,
                           endRow);
          this.pageRanges[sheetIndex].addElement(printRange);
          // An end of -1 stops both loops at once.
          if (endCol == -1)
            break loop;
          // The next page starts where this one ended. The viewport is moved and updated before
          // the next layout.
          startRow = this.pageLayouts[sheetIndex].endRow;
          this.pageLayouts[sheetIndex].setStartRow(startRow, sheet);
          controller.update();
        }
        // After a full pass, the inner index returns to the range start and the outer index moves
        // to the end of the last page.
        startRow = pageRange.firstCol;
        this.pageLayouts[sheetIndex].setStartRow(startRow, sheet);
        startCol = this.pageLayouts[sheetIndex].endCol;
        this.pageLayouts[sheetIndex].setStartColumn(startCol, sheet);
        controller.update();
      }
      }
    }
    else {
      // Down-then-over is the same walk with the two loops swapped.
      loop: while (startRow <= pageRange.lastCol && startRow <= lastRow) {
        while (startCol <= pageRange.lastRow && startCol <= lastCol) {
          this.pageLayouts[sheetIndex].layoutPage(sheet);
          int endCol = Math.min(pageRange.lastRow, this.pageLayouts[sheetIndex].endCol - 1);
          int endRow = Math.min(pageRange.lastCol, this.pageLayouts[sheetIndex].endRow - 1);
          CellRange printRange = new CellRange(this.pageLayouts[sheetIndex].startCol,
                           this.pageLayouts[sheetIndex].startRow,
                           endCol,
                           endRow);
          this.pageRanges[sheetIndex].addElement(printRange);
          if (endCol == -1)
            break loop;
          startCol = this.pageLayouts[sheetIndex].endCol;
          this.pageLayouts[sheetIndex].setStartColumn(startCol, sheet);
          controller.update();
        }
        startCol = pageRange.firstRow;
        this.pageLayouts[sheetIndex].setStartColumn(startCol, sheet);
        startRow = this.pageLayouts[sheetIndex].endRow;
        this.pageLayouts[sheetIndex].setStartRow(startRow, sheet);
        controller.update();
      }
    }
  }
  /**
   * Cursor that finds how many indices from startCol and startRow fit on one printable page at the
   * sheet's print scale. Ends are exclusive, and at least one index is always taken on the first
   * axis.
   */
  public final class PageLayout {
    int startCol;
    int endCol;
    int startRow;
    int endRow;
    private int sheetIndex;
    private float offsetX;
    private float offsetY;
    public PageLayout(int sheetIndex) {
      this.sheetIndex = sheetIndex;
    }
    /**
     * Both setters mirror the start index onto the print viewport, so splitRange and drawPage see
     * the same position.
     */
    public final void setStartColumn(int start, Sheet sheet) {
      this.startCol = start;
      sheet.printViewport.firstRow = start;
    }
    public final void setStartRow(int start, Sheet sheet) {
      this.startRow = start;
      sheet.printViewport.firstColumn = start;
    }
    /**
     * Example: with printable height 100, scale 1 and rows of 30, rows 0 to 3 are added until y
     * reaches 120. endCol then drops from 4 to 3, so the page holds rows 0 to 2.
     */
    public final void layoutPage(Sheet sheet) {
      this.endCol = this.startCol;
      float x = 0;
      this.offsetY = 0;
      float height = (float)sheet.pageSetup.getPrintableHeight();
      int rMax = sheet.getLimits().getMaxRow();
      float y = 0;
      while (true) {
        // The loop ends on overflow or past the sheet limit, and the last index is removed again.
        if (!(y <= height) || this.endCol > rMax + 1) {
          this.endCol--;
          // When removing the last index would leave nothing, it is put back, so one oversized row
          // still makes a page.
          if (this.startCol == this.endCol) {
            this.endCol++;
          }
          break;
        }
        this.offsetY = y;
        int r = PageExportTask.rowHeight(sheet, this.endCol);
        this.endCol++;
        // A manual break ends the page after this row; the row is dropped again if it overflows
        // the page, unless it is the only row.
        if (!RangeMatcher.containsIndex(sheet, this.endCol, true)) {
          // Each height is scaled by the sheet scale and the vertical scale factor before it is
          // added.
          y += r * ((float)SpreadsheetPrintTask.this.sheetScales[this.sheetIndex] * sheet.pageSetup.scaleFactors[1]);
          continue;
        }
        int hh = (int)(y + (float)(r * (SpreadsheetPrintTask.this.sheetScales[this.sheetIndex] * sheet.pageSetup.scaleFactors[1]) + 0.5));
        int dh = (int)(height + 0.5);
        if (hh > dh && this.endCol > this.startCol + 1)
          this.endCol--;
        break;
      }
      this.endRow = this.startRow;
      this.offsetX = 0;
      // The second pass fills the width from startRow with column widths, scaled by the horizontal
      // factor, in the same way.
      float width = (float)sheet.pageSetup.getPrintableWidth();
      short cMax = sheet.getLimits().getMaxColumn();
      short c;
      for (; x <= width && this.endRow <= cMax + 1;
           x = (float)(x + c * (SpreadsheetPrintTask.this.sheetScales[this.sheetIndex] * sheet.pageSetup.scaleFactors[0]))) {
        this.offsetX = x;
        c = sheet.getColumns().getWidthOf(this.endRow++, 1.0F);
        // A manual column break ends the page here. The column is dropped only if it overflows and
        // isn't the only one.
        if (RangeMatcher.containsIndex(sheet, this.endRow, false)) {
          int ww = (int)(x + (float)(c * (SpreadsheetPrintTask.this.sheetScales[this.sheetIndex] * sheet.pageSetup.scaleFactors[0])) + 0.5);
          int dw = (int)(width + 0.5);
          if (ww > dw && this.endRow > this.startRow + 1) {
            this.endRow--;
          }
          return;
        }
      }
      // The overflowing column is removed unless it is the only column taken.
      if (this.endRow != this.startRow + 1) {
        this.endRow--;
      }
    }
  }
  /**
   * Returns the extents and also stores them in lastCol, lastRow and the print viewport. Callers
   * use those side effects.
   */
  private int[] computeFitSize(Sheet sheet) {
    int col = sheet.getLastUsedRow();
    int row = CalcUtil.getMaxShapeExtent(sheet, col);
    this.lastCol = col;
    this.lastRow = row;
    sheet.printViewport.setLastCell(col, row);
    return new int[] {col, row};
  }
  /**
   * Lowers the scale by 0.1 until columns 0..docWidth and rows 0..docHeight fit the page, then
   * stores it as a truncated percent and returns it. No lower bound is applied here.
   */
  private static float shrinkToFit(Sheet sheet, int pageWidth, int pageHeight, int docHeight, int docWidth, float scale) {
    PageSetup ps = sheet.pageSetup;
    int width, height;
    for (;;) {
      width = (int) sheet.getColumnsWidth(0, docWidth + 1, scale);
      height = PageExportTask.rowsHeight(sheet, 0, docHeight + 1, scale);
      if (pageWidth >= width && pageHeight >= height) {
        break;
      }
      scale = (float)(scale - 0.1);
    }
    // Multiplying by 100 and casting truncates, so any fraction of a percent is dropped.
    ps.scalePercent = (int)(scale * 100);
    return scale;
  }

  @Override
  protected final Object doInBackground(Object... params) {

    Bundle bundle = null;
    CalcViewerActivity activity = null;
    String outputPath = null;
    int numOfParam = params.length;
    if (numOfParam > 0) {
      activity = params[0] instanceof Activity
          ? (CalcViewerActivity) params[0]
          : null;
      if (numOfParam > 1) {
        outputPath = params[1] instanceof String
            ? (String) params[1]
            : null;
        if (numOfParam > 2) {
          if (params[2] instanceof Boolean) {
            this.optionFlag = (Boolean) params[2];
          }
          // Positions 3 to 5 are not read. The Bundle is taken only when at least seven arguments
          // are passed.
          if (numOfParam > 3 && numOfParam > 4 && numOfParam > 5) {
            if (numOfParam > 6 && params[6] instanceof Bundle) {
              bundle = (Bundle) params[6];
            }
          }
        }
      }
    }
    if (activity != null && outputPath != null) {
      Object retVal;

      try {
        retVal = exportPages(activity, outputPath, bundle);
      }
      catch (Exception e) {
        // A failure is returned as the task result instead of being thrown.
        retVal = e;
      }
      return retVal;
    }
    else {
      // A missing activity or path is reported as a returned exception, not a thrown one.
      return new IllegalArgumentException(
          "Activity and destination directory should be provided.");
    }
  }

  /**
   * Reads the print-settings XML from the Bundle. Index 0 gets the first PaperSize option name and
   * index 1 the first PageRange value text. Both stay null when not found.
   */
  private static String[] parsePrintSettings(Bundle bundle) {
    String[] ret = new String[2];

    try {
      Set<String> keys = bundle.keySet();
      for (String s : keys) {
        if (s.equals("com.directoffice.android.intent.extra.PRINT_SETTINGS_XML")) {
          String printSettingsXml = (String) bundle.get(s);
          // Tags are matched by their literal prefixed names such as "si:Feature".
          XmlPullParser parser = XmlParsers.createPullParser(false, false);
          parser.setInput(new StringReader(printSettingsXml));
          int event = parser.next();
          boolean isPaperSize = false;
          boolean isPageRange = false;
          boolean isValue = false;
          while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
              case XmlPullParser.START_TAG: {
                String tagName = parser.getName();
                // A Feature element only arms a flag, and the next matching Option or Value
                // element supplies the setting.
                if (tagName.equals("si:Feature")) {
                  int attrCount = parser.getAttributeCount();
                  for (int i = 0; i < attrCount; i++) {
                    if (parser.getAttributeName(i).equals("name")) {
                      String attrValue = parser.getAttributeValue(i);
                      if (attrValue.equals("PaperSize")) {
                        isPaperSize = true;
                      }
                      else if (attrValue.equals("PageRange")) {
                        isPageRange = true;
                      }
                    }
                  }
                }
                else if (isPaperSize && (ret[0] == null) && tagName.equals("si:Option")) {
                  // The name attribute of the first Option after a PaperSize feature becomes the
                  // paper size. The flag is then cleared, so later options are ignored.
                  int attrCount = parser.getAttributeCount();
                  for (int i = 0; i < attrCount; i++) {
                    if (parser.getAttributeName(i).equals("name")) {
                      ret[0] = parser.getAttributeValue(i);
                      isPaperSize = false;
                    }
                  }
                }
                else if (isPageRange && (ret[1] == null) && tagName.equals("si:Value")) {
                  // The text event that follows the Value tag supplies the page range.
                  isValue = true;
                }
              }
              break;

              case XmlPullParser.TEXT: {
                if (isPageRange && isValue) {
                  // Example: <si:Feature name="PageRange"><si:Value>1-3</si:Value> yields "1-3" at
                  // index 1.
                  ret[1] = parser.getText();
                  isPageRange = false;
                  isValue = false;
                }
              }
              break;
            }
            event = parser.next();
          }
        }
      }
    }
    catch (Throwable e) {
      // Any parse error is printed, and whatever was found before it is still returned.
      e.printStackTrace();
    }
    return ret;
  }
}
