/*
 * Prepares and paints the active sheet's pages for the Android print framework through
 * PdfPrintAction. doIt must run first: it sets a print scale for every sheet, either the saved
 * percentage or a fit-to-pages shrink. buildPageRanges and addRange then cut the active sheet's
 * used extent or print areas into page-sized CellAreas with PageCursor.measure and keep them in
 * pages. getTotalPage reports that count, and draw renders one entry by laying out the sheet's
 * TextLayout for it and painting cells and shapes with a CellGridRenderer. The cursors, scales and
 * pageRanges arrays are indexed by sheet index; PDF export is switched off.
 */
package com.tf.thinkdroid.calc.action;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.CancellationSignal;
import android.print.PrintAttributes;

import com.tf.cvcalc.doc.CVAutoShape;
import com.tf.cvcalc.doc.HeaderField;
import com.tf.cvcalc.doc.CellAnchor;
import com.tf.cvcalc.doc.PageSetup;
import com.tf.cvcalc.doc.RangeMatcher;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.ShapeModel;
import com.tf.cvcalc.doc.Workbook;
import com.tf.thinkdroid.calc.view.DrawRequest;
import com.tf.cvcalc.doc.TextLayout;
import com.tf.cvcalc.doc.Sheet;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.IShape;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.thinkdroid.calc.CalcViewerActivity;
import com.tf.thinkdroid.calc.util.CalcUtil;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.common.action.PdfPrintAction;
import com.tf.thinkdroid.common.app.ActionFrameWorkActivity;
import com.tf.thinkdroid.common.app.Action;
import com.tf.thinkdroid.calc.view.CellGridRenderer;
import com.tf.thinkdroid.drawing.view.PaintFactory;
import android.support.v4.print.PrintHelper;

import java.awt.Dimension;
import java.util.TreeSet;
import java.util.Vector;

public final class SheetPrintAction extends PdfPrintAction
{
    /**
     * Finds where the page that starts at the cursor's position ends. The setters mirror the start
     * fields into the sheet's TextLayout, so its layout follows the cursor.
     */
    public final class PageCursor {

        private int sheetIndex;
        int startCol;// 现在页码所在的开始行列名:左上角所在列名
        int startRow;
        /**
         * endCol and endRow are exclusive ends filled by measure. addRange uses endCol - 1 and
         * endRow - 1 as a page's last indexes and the ends themselves as the next start.
         */
        int endCol;
        int endRow;
        /**
         * Set by measure to the scaled extent accumulated before the last entry it counted.
         */
        private float offsetX;
        private float offsetY;
        
        public PageCursor(int sheetIndex) {
            this.sheetIndex = sheetIndex;
        }

        public final void setStartCol(int col, Sheet sheet) {
            startCol = col;
            sheet.textLayout.startCol = col;
        }
        
        public final void setStartRow(int row, Sheet sheet) {
            startRow = row;
            sheet.textLayout.startRow = row;
        }
        
        /**
         * Calculates the end column and end row of the page that starts at the current position.
         */
        public final void measure(Sheet sheet) {
        	 
            float x, y;

            float limitX;

            // The first loop sizes entries from startCol onward with PageExportTask.rowHeight
            // against the printable height, bounded by getMaxRow. Each height is scaled by the
            // sheet's print scale times scaleFactors[1].
            limitX = (float)sheet.pageSetup.getPrintableHeight();

            int maxCol = sheet.getLimits().getMaxRow();            

            // Calculates column count.

            boolean pageBreak = false;
            endCol = startCol;
            offsetY = 0;
            // The loop exits only after the entry that pushed x past the limit has been counted,
            // and the decrement after the loop removes it. Example: limit 100 and scaled heights
            // of 40 from startCol 0 give x 40, 80, 120 and endCol 3, then 2, so entries 0 and 1
            // fit.
            for (x = 0; x <= limitX && endCol <= maxCol+1; ) {
            	offsetY = x;
                int colwidth = PageExportTask.rowHeight(sheet, endCol++);

                // This tests for a break after the entry just counted. If that entry would run
                // past the rounded limit, it is dropped, unless it is the only one. A break skips
                // the trailing decrement, since endCol is already exclusive here.
                if (RangeMatcher.containsIndex(sheet, endCol, true)) {
                    if (endCol > startCol + 1 && (int)(x + (float)(colwidth * (scales[sheetIndex] * sheet.pageSetup.scaleFactors[1]) + 0.5)) > (int)(limitX + 0.5)) {
                        endCol--;
                    }
                    pageBreak = true;
                    break; // column reaches to limit position.
                }
                
                x += colwidth * ((float)scales[sheetIndex] * sheet.pageSetup.scaleFactors[1]);
            }

            if (!pageBreak) {
                endCol--;
                
                // A single entry larger than the page leaves endCol equal to startCol after the
                // decrement. Adding one back keeps at least one entry on each page, so addRange
                // always advances.
                if ( (startCol == endCol) ) {
                    endCol += 1;
                }
            }
                        
            // Calculates row count.

            offsetX = 0;
            int beginRow = startRow;
            endRow = startRow;
            // The second loop does the same from startRow onward, with column widths at zoom 1
            // against the printable width, bounded by getMaxColumn and scaled with
            // scaleFactors[0].
            float limitY = (float)sheet.pageSetup.getPrintableWidth();


            short maxRow = sheet.getLimits().getMaxColumn();
            for (y = 0; y <= limitY && endRow <= maxRow+1; ) {
            	offsetX = y;
                short rowh = sheet.getColumns().getWidthOf(endRow++, 1.0F);

                if (RangeMatcher.containsIndex(sheet, endRow, false)) {
                    if (endRow > beginRow + 1 && (int)(y + (float)(rowh * (scales[sheetIndex] * sheet.pageSetup.scaleFactors[0])) + 0.5) > (int)(limitY + 0.5)) {
                        endRow--;
                    }
                    // Returning here skips the adjustment after the loop, which applies only when
                    // no break was found.
                    return; // row reaches to limit position.
                }
                
                y += rowh * (scales[sheetIndex] * sheet.pageSetup.scaleFactors[0]);
            }
            
            // The decrement is skipped when exactly one entry was counted, again keeping one entry
            // per page. A single 150-wide column against a limit of 100 leaves endRow at startRow
            // + 1.
            if ( !(endRow == (beginRow + 1)) ) {
                endRow--;
            }
        }
    }

    /**
     * Single-page placeholder used for sheets whose type is 2, which are not measured.
     */
    public static final CellArea EMPTY_RANGE = new CellArea(0, 0, 0, 0);

    /**
     * One PageCursor per sheet index, created when that sheet's ranges are built.
     */
    private transient PageCursor cursors[] = null;
    private Workbook doc = null;
    
    /**
     * Page ranges collected per sheet index. addRange appends to them, and buildPageRanges prunes
     * and copies them.
     */
    private Vector[] pageRanges = null;
    private HeaderField[] drawObjects = null;
    private Paint paint = PaintFactory.createPaint();
    private CellTextModel layout = null;
    private Boolean ready = null;
    /**
     * Running count of ranges added across buildPageRanges calls; doIt does not reset it.
     */
    private int pageTotal = 0;
    /**
     * Final page list for the active sheet, a copy returned by buildPageRanges. draw indexes it by
     * page number and getTotalPage reports its size.
     */
    private Vector pages = new Vector();
    private short lastRowIndex = 0;
    /**
     * Set by measureSheet: maxColumn holds the sheet's last used row and maxRow the value from
     * CalcUtil.getMaxShapeExtent. buildPageRanges uses them as the default range's last indexes.
     */
    private int maxColumn = 0;
    private int maxRow = 0;
    /**
     * Print scale per sheet index as a fraction, e.g. 0.75 for 75 percent, filled by doIt.
     */
    private double[] scales;
    private int cursorIndex = 0;
    private PrintHelper printHelper = null;
    private int selectedPage = 0;
    
    public SheetPrintAction(final ActionFrameWorkActivity activity, final int nameId) {
        super(activity, nameId);
        // doIt fetches the book again, so pagination uses the book current at that time.
        doc = ((CalcViewerActivity)getActivity()).getBook();
        layout = new CellTextModel(doc.getActiveSheet(), this);
    }

    private void initPageRanges() {
        // Replaces every sheet's list with a new empty Vector, discarding ranges gathered earlier.
        pageRanges = new Vector[doc.getSheetCount()];
        
        for (int i = 0; i < doc.getSheetCount(); i++) {
            pageRanges[i] = new Vector();
        }
    }
    
    /**
     * Print the page. 
     */
    @Override
    public final void draw(final int page, final Canvas canvas, final PrintAttributes printAttr) {
        if (Build.VERSION.SDK_INT >= 19) {
            printAttr.getMediaSize().getHeightMils();
        }
        
        // Keeps the range of area.
        CellArea range = (CellArea)pages.get(page);
        CalcViewerActivity activity = (CalcViewerActivity)getActivity();
        
        TextLayout textLayout = doc.getActiveSheet().textLayout;
                
        // Page ranges carry the cursor's start column in firstRow and its start row in firstCol,
        // as addRange builds them. They are copied back crosswise here before laying out only this
        // page's span.
        textLayout.startCol = range.firstRow;
        textLayout.startRow = range.firstCol;
        textLayout.setMaxRange(range.lastRow, range.lastCol);
        textLayout.layout();
        
        // The layout's origin, read after layout(), becomes the translation applied after scaling
        // the canvas.
        int left = doc.getActiveSheet().textLayout.originX;
        int top = doc.getActiveSheet().textLayout.originY;
         
        // The white fill is wrapped in save and restore so it leaves no transform or clip behind.
        int save = canvas.save();
        canvas.drawColor(Color.WHITE);
        canvas.restoreToCount(save);
        
        CellGridRenderer gridRenderer = new CellGridRenderer(activity);
        // Print mode is on only while this page draws and is switched off at the end; pictures are
        // not cached between pages.
        gridRenderer.usePrintCanvas = true;
        gridRenderer.cachePictures = false;
        
        int width, height;
        
        width = doc.getActiveSheet().textLayout.innerWidth;
        height = doc.getActiveSheet().textLayout.innerHeight;
        
        // Converts the sheet's pixels, 96 to the inch (UnitConverter: the pages were cut by
        // PageSetup's printable size in them), to the print page's points: 96 px become 72 pt.
        float scaleMagic = 72f / 96; // 72 points per inch
        
        gridRenderer.setViewSize(width, height);
        
        // The page's cells are drawn by the sheet view's grid renderer, from a draw request of the
        // page's rows and columns at the sheet's print scale (as the PDF export draws them).
        DrawRequest drawInfo = PageExportTask.createPageRequest(activity, doc, doc.getActiveSheet(), range,
                (float)scales[doc.getActiveSheet().getIndex()]);
        // Grid lines appear only when the page setup asks for them.
        drawInfo.showGrid = doc.getActiveSheet().pageSetup.isPrintGridlines();
        
        // Scaling comes before translating, so left and top are in sheet pixels and are also
        // multiplied by 0.75.
        canvas.scale(scaleMagic, scaleMagic);
        canvas.translate(left, top);
        
        RectF currentViewRect;
        // For sheets whose type is not 2, the clip is the scaled size of the page's span; for type
        // 2 it is the layout's inner size.
        if (doc.getActiveSheet().getSheetType() != 2) {
        	Sheet sheet = doc.getActiveSheet();
            // Widths of columns firstCol through lastCol are summed, scaled by the sheet scale
            // times scaleFactors[0], and rounded to the nearest pixel.
            int columnGap = (int)(sheet.getColumns().getWidthSum(range.firstCol, range.lastCol)
                    * ((float)scales[doc.getActiveSheetIndex()] * sheet.pageSetup.scaleFactors[0]) + 0.5);
            int rowGap = range.lastRow + 1;
            float height1 = 0;
            // The bound is inclusive, so heights of rows firstRow through lastRow + 1 are summed
            // before scaling by scaleFactors[1]. Example: rows 0-9 of 20 px each at scale 1 give
            // 11 x 20 = 220.
            for(int row = range.firstRow; row <= rowGap; row++) {
            	height1 += (float)PageExportTask.rowHeight(sheet, row);
            }
            rowGap = (int)(height1 * ((float)scales[doc.getActiveSheetIndex()] * sheet.pageSetup.scaleFactors[1]) + 0.5);
        	currentViewRect = new RectF(0, 0, columnGap, rowGap);
        	
        } else {
        	currentViewRect = new RectF(0, 0,  width, height); 
        }
        
        int clipRegionId = canvas.save();
        canvas.clipRect(currentViewRect);
        
        // Cells and then shapes are drawn inside the clip. Restoring to clipRegionId removes only
        // the clip; the scale and translation made before that save stay on the canvas.
        gridRenderer.drawSheet(canvas, drawInfo);
        PageExportTask.drawShapes(canvas, doc.getActiveSheet(), drawInfo);
        canvas.restoreToCount(clipRegionId);
        
        gridRenderer.usePrintCanvas = false;
    }

    /**
     * Prepares the pages to print.
     */
    @Override
    public final void doIt(final Action.ActionArgs param) {
    	
        // All per-sheet arrays are reallocated to the current sheet count, so results of an
        // earlier run are not reused.
        doc = ((CalcViewerActivity)getActivity()).getBook();
        scales = new double[doc.getSheetCount()];
        
        cursors = new PageCursor[doc.getSheetCount()];
        
        pageRanges = new Vector[doc.getSheetCount()];
        
        for (int i = 0; i < doc.getSheetCount(); i++) {
                        Sheet sheet = doc.getSheet(i);
            
            PageSetup option = sheet.pageSetup;
            double scale;

			// Without fit-to-pages the saved percentage is used directly; for example, 75 becomes
			// 0.75.
			if (!option.isFitToPages()) {
                scale = (double)option.scalePercent / 100; // saved scale zoom
            } else {
                AreaList areaList = sheet.getPrintArea();
            
                int maxWidth;
                int maxHeight;
                AreaList area_;
                int moduleWidthSum;
                int gridHeightSum;
                int widthIndex = 0;
                int heightIndex = 0;
                            
	            // An empty print-area list is cleared on the sheet itself and treated as no print
	            // area.
	            if (areaList != null && areaList.size() == 0) {
                	sheet.setPrintArea(null);
                	areaList = null;
                }
	
	        	area_ = areaList;
	            // A fit count of 0 or less means no limit in that direction. The count times the
	            // paper size gives the total space available.
	            maxWidth = option.fitPagesWide > 0 ? option.fitPagesWide : Short.MAX_VALUE;
	            maxHeight = option.fitPagesTall > 0 ? option.fitPagesTall : Short.MAX_VALUE;
	
	            maxWidth *= option.getPaperDimension().width;
	            maxHeight *= option.getPaperDimension().height;
	            
	            if (area_ != null) {
	            	AreaList area = area_.normalized();
	            	
	                // Only the last area of the normalized list is measured at zoom 1, passing one
	                // past its last column and row as end arguments.
	                CellArea cellArea_ = area.get(area.size() - 1);
	            	moduleWidthSum = (int) sheet.getColumnsWidth(cellArea_.firstCol, (cellArea_.lastCol+1), (float)1.0);
	                gridHeightSum = PageExportTask.rowsHeight(sheet, cellArea_.firstRow, (cellArea_.lastRow+1), (float)1.0);
	                
	            } else {
	                // Accumulates row height and column width.
	            	
	                int[] indexes = measureSheet(sheet);
	                
	                // measureSheet returns the last used row first and the shape extent second.
	                // They become the row and column bounds of the size sums.
	                heightIndex = indexes[0];
	                widthIndex = indexes[1];
	                
	                moduleWidthSum = (int) sheet.getColumnsWidth(0, widthIndex+1, (float)1.0);
	                gridHeightSum = PageExportTask.rowsHeight(sheet, 0, heightIndex+1, (float)1.0);
	            }
	
	            // Margins are added so the comparison with the paper space covers the whole
	            // printed page.
	            moduleWidthSum += (option.leftMargin + option.rightMargin);
	            gridHeightSum += (option.topMargin + option.bottomMargin);
	
	            // Content that fits at full size prints at 100 percent; otherwise the larger of
	            // the width and height ratios decides the shrink.
	            if (moduleWidthSum > maxWidth || gridHeightSum > maxHeight) {
                    Dimension moduleArea = new Dimension(moduleWidthSum, gridHeightSum);
                    Dimension pageArea = new Dimension(maxWidth, maxHeight);
                                        
                    double divisor = Math.max((double)moduleArea.width / pageArea.width, (double)moduleArea.height / pageArea.height);
                       
                    moduleArea = new Dimension((int)(moduleArea.width / divisor),
                                                (int)(moduleArea.height / divisor));
                       
                    // The ratio is truncated to two decimals. Example: width sum 3000 against 2000
                    // with the height fitting gives divisor 1.5, a shrunk width of 2000, and scale
                    // (int)66.66 / 100 = 0.66.
                    scale = (int)(0 + ( (double)moduleArea.width / moduleWidthSum) * 100) / (double)100;
                    
                    // Below 10 percent the scale is pinned to 0.1 and the stored percentage to 10.
                    if (scale < 0.1f) {
                        option.scalePercent = 10;
                        scale = 0.1f;
                    } else {
                    	// Lowers the zoom until the content fits on the pages.
                    	for (float zoom = (float)scale; ; zoom -= 0.1) {
                    		// Starting at the computed scale, the zoom drops by 0.1 per step, and
                    		// the first zoom at which both sums fit is stored. These sums leave
                    		// out the margins and use widthIndex and heightIndex, which remain 0
                    		// when a print area was measured.
                    		int widthSum = (int) sheet.getColumnsWidth(0, widthIndex + 1, zoom);
                    		int heightSum = PageExportTask.rowsHeight(sheet, 0, heightIndex + 1, zoom);
                    		
                    		if (maxWidth >= widthSum && maxHeight >= heightSum) {
                    			sheet.pageSetup.scalePercent = (int)(zoom * 100);
                    			scale = zoom;
                    			break;
                    		}
                		}
                    }
                } else {
                    scale = 1f;
                    option.scalePercent = 100;
                }
            }
            
            scales[i] = scale;
            pageRanges[i] = new Vector();
        }
                
        // The vectors made in the loop are replaced here and again after the text layout is
        // prepared, so page building starts from empty lists.
        initPageRanges();
        
        doc.getActiveSheet().textLayout.prepare();
        
        initPageRanges();
        
        if (pages != null) {
        	pages.clear();
        }
        
        // Only the active sheet is paginated, using its print area. The result is a copy, so
        // clearing it on the next run leaves pageRanges untouched.
        pages  = buildPageRanges(doc.getActiveSheetIndex(), doc.getActiveSheet().getPrintArea(), false);
        
        // prevents a crash if the sheet is empty
        if(pages != null && pages.size() == 0) {
	            // With no pages, the user gets a toast and the method returns without calling
	            // PdfPrintAction.doIt.
	            CalcViewerActivity viewer = (CalcViewerActivity)getActivity(); 
	            String msg = getActivity().getString(R.string.calc_msg_empty_sheet);
	            viewer.showToast(msg, false);
	            return; // cancels the job
        }
        
        // The base class is reached only once pages is filled, which getTotalPage and draw read.
        super.doIt(param);
    }
    
    @Override
    public final boolean canExportPdf() {
        // PDF export is not supported
    	return false;
    }
    
    @Override
    public final void exportPdfFile(final TreeSet<Integer> selectedPages, final String filePath, final CancellationSignal cancel) {
    }// end exportPdfFile() .
    
    @Override
    public final PrintAttributes.MediaSize getPreparedMediaSize() {
        return null;
    }
    
    @Override
    public final PrintAttributes.Margins getPreparedMinMargins() {
        return null;
    }
    
    @Override
    public final int getTotalPage(PrintAttributes.MediaSize size) {
        // The count ignores the media size, since pages was cut from the sheet's own page setup in
        // doIt.
        if (pages != null) {
            return pages.size();
        } else {
            return 0;
        }
    }
    
    @Override
    public final int getPreparedColorModel() {
		return -1;
    }
    
    @Override
    public final boolean isSameDirectionWithMedia(int page, boolean portrait) {
    	return true;
    }

    private int[] measureSheet(Sheet sheet){    	
        // Besides returning both values, this stores them in maxColumn and maxRow and limits the
        // sheet's text layout to them, which buildPageRanges relies on.
        maxColumn = sheet.getLastUsedRow();
        maxRow = CalcUtil.getMaxShapeExtent(sheet, maxColumn);
        
        sheet.textLayout.setMaxRange(maxColumn, maxRow);
                
        return new int[] {maxColumn, maxRow};
    }

    private Vector buildPageRanges(int sheetIndex, AreaList areaList, boolean printEmptySheet) {
        Sheet sheet = doc.getSheet(sheetIndex);
        
        // Sheets of type 2 get the single EMPTY_RANGE page and skip measuring and the pageTotal
        // update.
        if (sheet.getSheetType() == 2) {
            pageRanges[sheetIndex].add(EMPTY_RANGE);
        } else {
        
	    	float currentSavedZoomScale = sheet.getZoom();
	        	    	
	        if (areaList != null && areaList.size() == 0) {
	        	sheet.setPrintArea(null);
	        	areaList = null;
	        }        
	        
	        // Set scale 1st before measuring to get actual cell size
	        sheet.setZoom(1f);
	                    
	        measureSheet(sheet);
	        
	        // The saved zoom is put back right after measuring, and the layout then uses this
	        // sheet's print scale.
	        sheet.setZoom(currentSavedZoomScale);
	        sheet.textLayout.setScale((float)scales[sheetIndex]);
	        
	        cursors[sheetIndex] = new PageCursor(sheetIndex);
	        
	        if (areaList == null) {
	            // Without a print area the whole used extent from (0, 0) is paginated. addRange
	            // returns at once if either last index is -1.
	            addRange(sheetIndex, new CellArea(0, 0, maxColumn, maxRow), sheet);
	        } else {
	             
	            int rangeCount = areaList.size();
	            
	            for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex += 1) {
	            	CellArea range = areaList.get(rangeIndex);
	            	
	                // left starts as the range's last row; for a whole-column range it is narrowed
	                // to the last existing row.
	                int left = range.lastRow;
	                
	                // for row ranges, must explicitly find left boundary
	                if (range.isWholeColumn(doc)) {
	                    left = -1;
	                    // Each pass computes the same value: the highest index at or below
	                    // min(range.lastRow, maxColumn) for which getRow returns a row, or -1 when
	                    // there is none.
	                    for (int row = range.firstCol; row <= range.lastCol; row++) {
	                        // Don't use the maximum column index with freezing or passing the invalid index onto model layer
	                        int col = Math.min(range.lastRow, maxColumn);
	                        while (col >= 0 && sheet.getRow(col) == null) {
	                            col--;
	                        }
	                        if (col > left) {
	                            left = col;
	                        }
	                    }
	                }
	                
	                int bottom = range.lastCol;
	                
	                // for column ranges, must explicitly find bottom boundary
	                if (range.isWholeRow(doc)) {
	                    
	                    // For a whole-row range, bottom becomes the largest getLastColumn over
	                    // existing rows from firstRow to lastRow. When none exist it stays -1, and
	                    // addRange adds no page.
	                    bottom = (short)-1;
	                    for (int col = range.firstRow; col <= range.lastRow; col++) {
	                        Row cell = sheet.getRow(col);
	                        if (cell == null) {
	                            continue;
	                        }
	                        short lastColumn = cell.getLastColumn();
	                        if (lastColumn > bottom) {
	                            bottom = lastColumn;
	                        }
	                    }
	                }
	                
	                addRange(sheetIndex, new CellArea(range.firstRow, range.firstCol, left, (short)bottom), sheet);
	            }
	        }
	        
	        pageTotal = pageTotal + pageRanges[sheetIndex].size();
        }
       
        /* Remove blank pages after the first one
         */
        Vector targetRanges = pageRanges[sheetIndex]; 
        for (int rangeIndex = targetRanges.size()-1;
                rangeIndex > 0; // always print 1st area
                rangeIndex--) {
            
            CellArea range = (CellArea)targetRanges.get(rangeIndex);
            Sheet.RangeIterator iter = doc.getSheet(sheetIndex).getRangeIterator((byte)127,
                    range.firstRow, range.firstCol,
                    range.lastRow, range.lastCol);
            
            // Check content
            while (iter.hasNext()) {
                // A single cell that is not empty returns at once. Every range still in the list
                // is kept, including lower-index ones not yet checked.
                if (!iter.cells.next().isEmpty()) {
                    return (Vector)targetRanges.clone(); // worth to print
                }
            }

            // Check shape: each shape that is not skipped is checked
            boolean hasImage = false;
            // A range with no cells stays only if some shape passes the check below; with no
            // shapes at all, hasImage stays false and the range is removed.
            Sheet s = doc.getSheet(sheetIndex);
            DrawingObject objs = s.getDrawing();

            int drawObjectsSymbolCount = objs.getShapeCount();
                            
            for (int i = 0; i < drawObjectsSymbolCount; i++) {
            	
            	IShape shape = objs.getShape(i);
            	
            	// This reads as (auto shape with NO_PRINT and object print mode other than
            	// 4096) or hidden. Hidden shapes are therefore always skipped.
            	if ((shape instanceof CVAutoShape)
            			&& (shape.isDefined(IShape.NO_PRINT))
            			&& s.pageSetup.getPrintOptions() != 4096
            			|| ( shape.isHidden() )) {
                    continue; // ignore auto shapes
                }
                
                ShapeModel obj = (ShapeModel)shape.getBounds(); 
                CellAnchor img = obj.anchor;
                // The range is kept when its firstRow or firstCol lies before a shape's anchor.
                hasImage = range.firstRow < img.firstRow || range.firstCol < img.firstCol;
                if (hasImage) {
                    break;
                }
            }
            // Example: with three ranges where range 2 has no cells and no qualifying shape and
            // range 1 holds a value, range 2 is removed, then range 1 returns a copy of ranges 0
            // and 1.
            if (!hasImage) {
                targetRanges.remove(rangeIndex);
            }
        }
        
        // A shallow copy is returned so the caller's list is a separate Vector from
        // pageRanges[sheetIndex].
        return (Vector)targetRanges.clone();
    }// buildPageRanges
    
    private final void addRange(int sheetIndex, CellArea alignPrintArea, Sheet sheet) {
        
    	// in order to prevent EmptySheet  error
    	if(alignPrintArea.lastRow == -1 || alignPrintArea.lastCol == -1) {
    		// An area whose last index is -1 adds no pages.
    		return;
    	}
    	
    	int incrementFromStartColumn = 0;
    	int incrementFromStartRow = 0;
    	boolean directionOfMovement = false;//as a default
    	
    	incrementFromStartColumn = alignPrintArea.firstRow;
    	// & based on this variable, we change next cursor's start col/row
        incrementFromStartRow = alignPrintArea.firstCol;
        
        // These setters also set the text layout's start, so layout() here and after each advance
        // works from the current page's corner.
        cursors[sheetIndex].setStartCol(alignPrintArea.firstRow, sheet);
        cursors[sheetIndex].setStartRow(alignPrintArea.firstCol, sheet);
        TextLayout textModel = sheet.textLayout;

        textModel.setMaxRange(alignPrintArea.lastRow, alignPrintArea.lastCol);
        textModel.layout();
        
        CellArea calcedRange;
        int bottom;
                                
        PageSetup option = sheet.pageSetup;
        // maxRow_ takes the sheet's maximum column and maxCol_ its maximum row, matching the
        // bounds PageCursor.measure uses for startRow and startCol.
        short maxRow_ = sheet.getLimits().getMaxColumn(); 
        int maxCol_= sheet.getLimits().getMaxRow();
        
        // Over-then-down makes the inner loop advance startRow, which measure sizes by column
        // widths against the printable width; otherwise the inner loop advances startCol, sized by
        // row heights.
        if (option.isOverThenDown()) {
        	directionOfMovement = true;// if true, the direction of movement is the right
        } 
        
	    if (directionOfMovement) {
	    	while ((incrementFromStartColumn <= alignPrintArea.lastRow) && (incrementFromStartColumn <= maxCol_)) {
	    		while ((incrementFromStartRow <= alignPrintArea.lastCol) && (incrementFromStartRow <= maxRow_)) {
	                cursors[sheetIndex].measure(sheet);
	                
	                // Page ends are clipped to the area, since measure may run past it. Example:
	                // area lastRow 9 and lastCol 5, first measure endCol 5 and endRow 4 give page
	                // (0, 0, 4, 3). The next start row 4 with endRow 7 gives (0, 4, 4, 5), and
	                // since 7 > 5 the inner loop ends.
	                int right = Math.min(alignPrintArea.lastRow, cursors[sheetIndex].endCol - 1);
	                bottom = Math.min(alignPrintArea.lastCol, cursors[sheetIndex].endRow - 1);
	
	                calcedRange = new CellArea(cursors[sheetIndex].startCol,
	                					   cursors[sheetIndex].startRow, 
	                					   right, bottom);
	                
	                pageRanges[sheetIndex].addElement(calcedRange);
	                
	                // The range is stored before this check, so a page whose right edge is -1
	                // still ends up in the list.
	                if (right == -1) {
	                    return; // Don't use the invalid index onto model layer
	                }
	                
	                incrementFromStartRow = cursors[sheetIndex].endRow;
	                
	                cursors[sheetIndex].setStartRow(incrementFromStartRow, sheet);
	                
	                textModel.layout();
	            }//while
		            
	            // The row start returns to the area's firstCol, and the column start moves to
	            // endCol from the last measure, beginning the next band.
	            incrementFromStartRow = alignPrintArea.firstCol;
	            
	            cursors[sheetIndex].setStartRow(incrementFromStartRow, sheet);
	            
	            incrementFromStartColumn = cursors[sheetIndex].endCol;
	            
	            cursors[sheetIndex].setStartCol(incrementFromStartColumn, sheet);
	
	            textModel.layout();
	    	}//while
	    }
	    else {
	    	while ((incrementFromStartRow <= alignPrintArea.lastCol) && (incrementFromStartRow <= maxRow_)) {
	    		while ((incrementFromStartColumn <= alignPrintArea.lastRow) && (incrementFromStartColumn <= maxCol_)) {
		            cursors[sheetIndex].measure(sheet);
		            
		            // Same clipping as the other order. Here the inner loop steps startCol by
		            // endCol, and the outer loop steps startRow by the last measured endRow.
		            int right = Math.min(alignPrintArea.lastRow, cursors[sheetIndex].endCol - 1);
		            bottom = Math.min(alignPrintArea.lastCol, cursors[sheetIndex].endRow - 1);
		
		            calcedRange = new CellArea(cursors[sheetIndex].startCol,
		            		       cursors[sheetIndex].startRow, 
		            		       right, bottom);
		            
		            pageRanges[sheetIndex].addElement(calcedRange);
		            
		            if (right == -1) {
	                    return; // Don't use the invalid index onto model layer
	                }
		            
		            incrementFromStartColumn = cursors[sheetIndex].endCol;
		            
		            cursors[sheetIndex].setStartCol(incrementFromStartColumn, sheet);
		            
		            textModel.layout();
		            
	    		}//while
            
	    		// The column start returns to the area's firstRow before the next band, so every
	    		// band covers the same span.
	    		incrementFromStartColumn = alignPrintArea.firstRow;
            
	    		cursors[sheetIndex].setStartCol(incrementFromStartColumn, sheet);
            
	    		incrementFromStartRow = cursors[sheetIndex].endRow;
            
	    		cursors[sheetIndex].setStartRow(incrementFromStartRow, sheet);
            
	    		textModel.layout();
	    	}//while
	    } // else
    }

}
