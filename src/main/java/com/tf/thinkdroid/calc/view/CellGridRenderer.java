/*
 * Paints the visible part of one spreadsheet sheet onto an Android canvas: cell fills, colour
 * scales, data bars, icons, text, comment markers, merged areas and borders. paintSheet is the
 * entry point. It creates paints and caches on first use, copies the request into fields, draws
 * each visible row with drawCellRow, then the merged areas with drawCellGrid, and finally the
 * borders with drawBorders. drawBorders reads the BorderMatrix that the two earlier passes filled,
 * so the passes must run in that order. Text too wide for its cell is queued per row as CellInfo2
 * and drawn over its blank neighbours by drawCellList. Text is recorded into Picture objects
 * cached by row and column and replayed on later paints; the shared per-paint fields mean one
 * paint must finish before another starts on the same instance.
 */
package com.tf.thinkdroid.calc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.tf.common.util.algo.SparseArray;
import com.tf.cvcalc.doc.BarCache;
import com.tf.cvcalc.doc.BarDraw;
import com.tf.cvcalc.doc.CellCondition;
import com.tf.cvcalc.doc.CellConditionRef;
import com.tf.cvcalc.doc.CellGradient;
import com.tf.cvcalc.doc.Row;
import com.tf.cvcalc.doc.CellState;
import com.tf.cvcalc.doc.ColorScale;
import com.tf.cvcalc.doc.CellComment;
import com.tf.cvcalc.doc.CommentList;
import com.tf.cvcalc.doc.DocUtil;
import com.tf.cvcalc.doc.IconSet;
import com.tf.cvcalc.doc.IconSetCache;
import com.tf.cvcalc.doc.IconSetRef;
import com.tf.cvcalc.doc.ConditionalFormats;
import com.tf.cvcalc.doc.Sheet;
import com.tf.spreadsheet.doc.ColumnWidthTable;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.ColumnRange;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.format.CellFormat;
import com.tf.spreadsheet.doc.format.ColorTable;
import com.tf.spreadsheet.doc.format.ColumnFormat;
import com.tf.spreadsheet.doc.format.ConditionalFormat;
import com.tf.cvcalc.doc.ConditionalRule;
import com.tf.spreadsheet.doc.format.FormatTable;
import com.tf.spreadsheet.doc.format.CellFormatTable;
import com.tf.spreadsheet.doc.format.GradientFill;
import com.tf.spreadsheet.doc.format.NumberFormat2;
import com.tf.spreadsheet.doc.text.FontRun;
import com.tf.thinkdroid.calc.util.CalcUtil;
import com.tf.thinkdroid.calc.util.GradientShaders;
import com.tf.thinkdroid.calc.view.data.ColumnSpan;
import com.tf.thinkdroid.calc.view.data.ColumnSpanList;
import com.tf.thinkdroid.calc.view.data.RowSpan;
import com.tf.thinkdroid.calc.view.data.RowSpanList;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.calcchart.util.CellText;
import com.tf.thinkdroid.calcchart.view.util.PaintUtils;
import com.tf.thinkdroid.calcchart.view.util.TextLayoutBuilder;
import com.tf.thinkdroid.calcchart.view.util.TextMeasurer;
import com.tf.thinkdroid.calcchart.view.util.TextWrapper;
import com.tf.thinkdroid.drawing.view.PaintFactory;
import com.tf.thinkdroid.print.PdfCanvas;
import com.tf.thinkdroid.print.PrintUtil;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * These functions are for drawing cells on a background canvas.
 */
public final class CellGridRenderer {

    /**
     * Screen rectangles of merged areas, keyed by the area's index in the sheet's merged area
     * list. drawCellGrid stores each one with the frozen-pane offsets added back and subtracts
     * them again when it reuses it. The Rect objects are changed in place, so an entry stays valid
     * only while the layout geometry is unchanged.
     */
    private SparseArray<Rect> rectCache;
    /**
     * CellComment count taken at the start of each paint. With zero, the per-cell comment lookup is
     * skipped.
     */
    private int noteCount;
    /**
     * Border styles and colours for the visible block of rows and columns. It is reset at the
     * start of each non-empty paint, filled while rows and merged areas are drawn, and read last
     * by drawBorders.
     */
    private BorderMatrix borderMatrix;
    /**
     * Row objects for the visible row range, loaded once per paint. getRowStyle consults it before
     * asking the sheet.
     */
    private RowStyleCache formatCache;
    /**
     * Column ranges for the visible columns, loaded once per paint so that column formats are not
     * searched for again for every cell.
     */
    private ColumnRangeCache valueCache;

    /**
     * The size of the view that will be rendered.
     */
    public int viewWidth;
    /**
     * Both sizes are read on every paint. viewWidth mirrors x coordinates on right-to-left sheets
     * (x becomes viewWidth minus x), and both clamp merged-area rectangles in drawCellGrid.
     */
    public int viewHeight;

    /**
     * An empty default row with index -1 and no cells, used when a row has no stored data.
     * resolveFormatIndex recognises it by identity and takes the column format instead.
     * drawCellRow never looks for text flowing in from off-screen cells on it.
     */
    private Row defaultStyle;
    /**
     * Workbook of the current paint, copied from the request. It supplies the cell formats, the
     * conditional format table, the number formats and the rich text runs.
     */
    private com.tf.cvcalc.doc.Workbook document;
    private Sheet sheet;
    private ColorTable colorPalette;
    /**
     * Layout zoom of the current paint. Grid lines are drawn only at 0.4 or above, and
     * ScaledCellPicture entries compare it with the zoom they were recorded at.
     */
    private float zoom;
    private float fontScale;
    /**
     * Number of column spans in the request. The border loops run over this many columns, and
     * drawCellList uses it to find the right edge of the visible range.
     */
    private int visibleColumns;
    /**
     * Antialiased base paint. tempPaint is reset from it before each text draw, so font and colour
     * changes made for one cell do not carry over to the next.
     */
    private Paint fillPaint;
    private Paint tempPaint;
    /**
     * Shared paint for colour scale fills, gradients, data bars, borders and icons. Its shader,
     * style, colour and filter flag are changed along the way and not all of them are restored, so
     * each user sets what it needs before drawing.
     */
    private Paint cellPaint;
    /**
     * Takes the request's fill colour at the start of each paint.
     */
    private Paint backgroundPaint;
    /**
     * Takes the request's background colour. drawCellList draws with it over the grid lines that
     * overflowing text crosses.
     */
    private Paint linePaint;
    /**
     * Overflowing cells of the row being drawn. drawCellRow clears it at its start and hands it to
     * drawCellList at its end, so entries never outlive one row.
     */
    private AbstractList<CellInfo2> pendingCells;
    /**
     * Reused destination rectangle for drawPicture calls in the row, overflow and merged-area
     * paths.
     */
    private RectF tempRect;
    /**
     * Reused formatter that turns a cell value and number format index into display text and an
     * optional colour, read back with getText and getExtra after each load.
     */
    private CellText textFormatter;
    /**
     * Stroke width in pixels of data bar borders and of the axis line, read from a dimension
     * resource on each paint, or 1 when the layout has no context.
     */
    private int dataBarBorder;
    /**
     * Pixel inset of data bars inside their cell and the gap left of conditional icons, from a
     * dimension resource, or 1 when the layout has no context.
     */
    private int dataBarInset;
    /**
     * Reused source and destination rectangles for drawing icon bitmaps in drawIcon.
     */
    private Rect srcRect;
    private RectF dstRect;

    /**
     * Pictures rendered for each viewable cell, by row and column.
     */
    private SparseArray<SparseArray<CellPicture>> pictureCache;

    /**
     * Used only to read the display density on the first paint; the layout's own context supplies
     * the data bar dimensions and icon resources.
     */
    private Context context = null;

    /**
     * When true, cell text is recorded into Pictures once and replayed on later paints. When
     * false, text is drawn straight onto the canvas every paint. While printing, drawCellRow draws
     * directly whatever this says.
     */
    public boolean cachePictures = true;

    /**
     * Set once paintSheet has created the paints and caches. Until then those fields are null,
     * which is why clearCaches and clearRectCache check for null.
     */
    private boolean initialized = false;
    /**
     * Set on each non-empty paint from PrintUtil.isPrinting for the target canvas. While set,
     * drawCellRow draws text directly instead of going through cached pictures.
     */
    private boolean isPrinting = false;
    /**
     * Set to true on each non-empty paint. drawCommentIndicator also requires noteCount above zero
     * before it looks up a comment.
     */
    private boolean hasNotes = false;

    /**
     * Set this to true if the pictures will be used for printing.
     */
    public boolean usePrintCanvas = false;

    /**
     * -1 means not known yet; the first paint reads the display density from the context. CellComment
     * triangles are scaled by it.
     */
    public float density = -1.0F;

    /**
     * Only stores the context. The paints, caches and density are set up on the first paintSheet
     * call, so the renderer can be created before any resources are loaded.
     */
    public CellGridRenderer(Context context) {
        this.context = context;
    }

    /**
     * Set the view's pixel dimensions for displaying on the screen.
     */
    public final void setViewSize(int width, int height) {
        // Takes effect on the next paint. Nothing cached is cleared here.
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Two-level lookup, first by row and then by column. It returns null when either level is
     * missing. pictureCache must already exist, which holds only after the first paint.
     */
    private CellPicture getCachedPicture(int row, int col) {
        SparseArray<CellPicture> rowCache = pictureCache.get(row);
        if (rowCache != null) {
            return rowCache.get(col);
        }
        return null;
    }

    /**
     * Creates the row's map on first use, then replaces any picture already stored for that
     * column. The row and column pair therefore holds at most one picture, whatever its kind.
     */
    private void putCachedPicture(int row, int col, CellPicture pict) {
        SparseArray<CellPicture> rowCache = pictureCache.get(row);
        if (rowCache == null) {
            rowCache = new SparseArray<>();
            pictureCache.put(row, rowCache);
        }
        rowCache.put(col, pict);
    }

    /**
     * Clear the picture cache and the cached area rectangles.
     */
    public final void clearCaches() {
        // Cached pictures are replayed without checking the cell again, so they show the old text
        // once content, format or column width changes, until this is called. ScaledCellPicture
        // entries adjust only for a new zoom.
        if (pictureCache != null) {
            pictureCache.clear();
        }
        if (rectCache != null) {
            rectCache.clear();
        }
    }

    /**
     * Drops only the merged-area rectangles and keeps the text pictures. The cached rectangles are
     * reused without being recomputed, so they must be cleared when row heights, column widths or
     * scrolling geometry change.
     */
    public final void clearRectCache() {
        if (rectCache != null) {
            rectCache.clear();
        }
    }

    /**
     * Measure the width of a column, using the visible spans when the column is
     * inside them.
     */
    private static int measureColumnSpan(LayoutMetrics lm, ColumnSpanList list, int col, int fc, int lc) {
        // For a column inside fc..lc it starts at index col - fc, clamped to the last span, and
        // walks back until a span's column is at or before col. Columns without a span of their
        // own make the index overshoot. Example: fc 5 with spans for columns 5, 6 and 8. Column 8
        // starts at index 3, is clamped to 2 and returns that width. Column 7 starts at index 2,
        // steps back to column 6, finds no match and returns 0.
        if (fc <= col && col <= lc) {
            int i = col - fc;
            if (i >= list.count) {
                i = list.count - 1;
            }
            ColumnSpan span;
            while (true) {
                int previous = i - 1;
                span = (ColumnSpan) list.items[i];
                // Stop at the first span not after col, or at the first span of the list.
                if (span.column <= col || previous < 0) {
                    break;
                }
                i = previous;
            }
            if (span.column == col) {
                return span.width;
            }
            // The column lies inside the visible range but has no span, so it is treated as having
            // no width and its cell is skipped.
            return 0;
        }
        // Columns outside the visible range are measured by the layout.
        return lm.getColumnWidth(col, false);
    }

    /**
     * Find the row format, falling back to the default row.
     */
    private Row getRowStyle(Sheet book, int row) {
        // Rows inside the visible range come from formatCache and the rest from the sheet. A null
        // result becomes the default row, so callers never receive null.
        Row rowStyle;
        if (formatCache.contains(row)) {
            rowStyle = (Row) formatCache.get(row);
        } else {
            rowStyle = book.getRow(row);
        }
        return rowStyle == null ? defaultStyle : rowStyle;
    }

    /**
     * For performance, isolate the format index lookup for a cell.
     */
    private final short resolveFormatIndex(Sheet book, Row ct, ColumnRange cv, Cell c) {
        // Precedence: on the default row the column format is used, or index 0 without a column
        // range. A cell that uses the default format takes the row's format when the row has one,
        // otherwise the column's, otherwise 0. Any other cell keeps its own index. Example: a
        // default-format cell on a row without a format, in a column whose range has index 12,
        // resolves to 12.
        if (ct == defaultStyle) {
            return cv == null ? 0 : cv.getFormatIndex();
        }
        if (c.usesDefaultFormat()) {
            if (ct.hasFormat()) {
                return ct.getFormatIndex();
            }
            return cv == null ? 0 : cv.getFormatIndex();
        }
        return c.getFormatIndex();
    }

    /**
     * For performance, isolate the format object for a cell.
     */
    private final CellFormat getCellFormat(Sheet book, int row, int col) {
        // Uses the cached row and column range when the column is visible and asks the sheet
        // otherwise. No conditional format is applied, so drawCellGrid compares merged-area edges
        // with the plain borders of their neighbours.
        Row rs = getRowStyle(book, row);
        if (rs == null) {
            rs = defaultStyle;
        }
        ColumnRange cv = valueCache.contains(col) ? (ColumnRange) valueCache.get(col) : book.getColumns().findRange(col);
        return (CellFormat) document.cellFormats.get(resolveFormatIndex(book, rs, cv, rs.getCell(col)));
    }

    /**
     * Let the caller decide whether gridlines should be drawn.
     */
    public final void drawSheetWithFlag(Canvas back, DrawRequest dr, boolean flag, boolean showGrid) {
        // The grid choice is stored on the request, so it stays in effect for later paints that
        // reuse the same request.
        dr.showGrid = showGrid;
        paintSheet(back, dr);
    }

    /**
     * Draw the full sheet of data onto the back canvas.
     */
    public final void drawSheet(Canvas back, DrawRequest dr) {
        // Same as paintSheet; the request's grid flag is left as it is.
        paintSheet(back, dr);
    }

    /**
     * Order matters. Rows come first so that BorderMatrix collects every cell's borders and
     * overflow marks. Merged areas come next so they overwrite their interior borders. Borders are
     * drawn last so they sit on top of fills and text. Nothing is drawn when the sheet's
     * visibility is 2, or when the request has no rows or no columns.
     */
    public final void paintSheet(Canvas back, DrawRequest dr) {
        // If not visible then return
        if (dr.sheet.getVisibility() == 2) {
            return;
        }
        // One-time setup. Every later step reads these objects, so none of them may be null once a
        // paint has started.
        if (!initialized) {
            // The default row has index -1, no cells and the default height.
            defaultStyle = new Row(-1, java.util.Collections.<Integer, Cell>emptyMap(), Sheet.DEFAULT_ROW_HEIGHT);
            fillPaint = PaintFactory.createPaint();
            fillPaint.setAntiAlias(true);
            tempPaint = PaintFactory.createPaint();
            cellPaint = PaintFactory.createPaint();
            backgroundPaint = PaintFactory.createPaint();
            linePaint = PaintFactory.createPaint();
            pendingCells = new ArrayList<>();
            textFormatter = new CellText();
            pictureCache = new SparseArray<>();
            rectCache = new SparseArray<>();
            srcRect = new Rect();
            dstRect = new RectF();
            tempRect = new RectF();
            borderMatrix = new BorderMatrix();
            formatCache = new RowStyleCache();
            valueCache = new ColumnRangeCache();
            initialized = true;
        }
        // Density is read once. Setting the field back to -1 makes the next paint read it again.
        if (density == -1.0F) {
            density = context.getResources().getDisplayMetrics().density;
        }

        // Cache some values we will continue to reference...
        document = dr.document;
        sheet = dr.sheet;
        colorPalette = dr.colorTable;
        zoom = dr.layout.zoom;
        backgroundPaint.setColor(dr.fillColor);
        linePaint.setColor(dr.backgroundColor);
        visibleColumns = dr.columnSpans.count;
        fontScale = dr.layout.fontScale;
        // Without a context the layout has no resources, so data bars fall back to one pixel for
        // both inset and border.
        if (dr.layout.context == null) {
            dataBarInset = 1;
            dataBarBorder = 1;
        } else {
            dataBarInset = dr.layout.context.getResources().getDimensionPixelSize(R.dimen.calc_data_bar_inset);
            dataBarBorder = dr.layout.context.getResources().getDimensionPixelSize(R.dimen.calc_data_bar_border);
        }

        // Prepare to draw the viewport.
        int boundingLeft = -dr.scrollX - 1;
        int rowy = -dr.scrollY - 1;

        final RowSpanList rowSpans = dr.rowSpans;
        final ColumnSpanList columns = dr.columnSpans;
        final int rowCount = rowSpans.count;
        if (rowCount > 0 && visibleColumns > 0) {
            // The border grid covers the first visible row and column through the rows and columns
            // of the last spans.
            borderMatrix.reset(dr.firstRow, ((RowSpan) rowSpans.last()).row, dr.firstColumn,
                    ((ColumnSpan) columns.last()).column);
            hasNotes = true;
            noteCount = sheet.getComments().size();
            // Decided from the target canvas on each paint, so the same renderer can draw to
            // screen and print.
            isPrinting = PrintUtil.isPrinting(back);
            int firstColumn = ((ColumnSpan) dr.columnSpans.items[0]).column;
            int lastColumn = ((ColumnSpan) dr.columnSpans.last()).column;
            // Both caches must be loaded for the visible ranges before any row is drawn.
            // drawCellRow and drawCellGrid read them for visible columns without checking.
            valueCache.load(sheet, firstColumn, lastColumn);
            formatCache.load(sheet, dr.firstRow, ((RowSpan) dr.rowSpans.last()).row);
            for (int j = 0; j < rowCount; j++) {
                RowSpan rowSpan = (RowSpan) rowSpans.items[j];
                // Rows with no height draw nothing and do not move y down.
                if (rowSpan.height > 0) {
                    drawCellRow(back, dr, boundingLeft, rowy, rowSpan, columns);
                    rowy += rowSpan.height;
                }
            }
            // draw the merged areas
            drawCellGrid(back, dr);
            drawBorders(back, dr, rowSpans, columns);
        }
    }

    /**
     * Collect all the border segments and draw the borders to the canvas.
     */
    private void drawBorders(Canvas back, DrawRequest dr, RowSpanList rowSpans, ColumnSpanList columns) {
        // Sweeps rows top to bottom and columns left to right. Adjacent top-edge pieces with the
        // same style and colour are joined into one horizontal line. For each column, a vertical
        // segment stays pending until its style or colour changes, so long runs of equal borders
        // become single lines. Grid lines are drawn through the same path with style 0.
        int rowTop = -dr.scrollY;
        final int rowCount = rowSpans.count;
        // where the pending left border line of each column starts
        int[] leftBorderTops = new int[columns.count];
        // Style and colour of each column's pending left segment. All start at 0, and so does each
        // segment's top.
        byte[] leftBorderIds = new byte[leftBorderTops.length];
        byte[] leftBorderClrs = new byte[leftBorderTops.length];
        // order is: id, color
        byte[] tmpBNDS = new byte[2];
        for (int i = 0; i < rowCount; i++) {
            RowSpan rowSpan = (RowSpan) rowSpans.items[i];
            if (rowSpan.height > 0) {
                int leftBorderX = -dr.scrollX;
                int nextBorderX = leftBorderX;
                // The starting colour -1 usually makes the first column differ from the starting
                // state. The line drawn then has zero length, because leftBorderX still equals
                // nextBorderX.
                byte currentCLR = -1;
                byte currentIDS = 0;
                // Width of the previous column, 0 before the first column of each row.
                int lastIfSet = 0;
                for (int j = 0; j < this.visibleColumns; j++) {
                    ColumnSpan colSpan = (ColumnSpan) columns.items[j];
                    boolean hasStore = borderMatrix.contains(rowSpan.row, colSpan.column);
                    // Cells outside the matrix keep style 0, which draws a grid line at most.
                    tmpBNDS[0] = 0;
                    if (hasStore) {
                        tmpBNDS = borderMatrix.getTopBorder(rowSpan.row, colSpan.column, tmpBNDS);
                    }
                    // check for a top border of a row that is not adjacent
                    byte[] border;
                    // When the previous visible row is not directly above, for example because
                    // rows between are hidden, the top border stored for the row right after it
                    // competes with this row's own top border, and the one that outranks the other
                    // wins.
                    if (i > 0) {
                        int last = i - 1;
                        if (((RowSpan) rowSpans.items[last]).row == rowSpan.row - 1
                                || !DocUtil.outranks((border = borderMatrix.getTopBorder(((RowSpan) rowSpans.items[last]).row
                                + 1, colSpan.column, tmpBNDS))[0], tmpBNDS[0])) {
                            border = tmpBNDS;
                        }
                    } else {
                        border = tmpBNDS;
                    }

                    // draw the top border segment if it changed
                    if (currentIDS != border[0] || currentCLR != border[1]) {
                        // Ends the current run at this column's left edge, then starts a new run
                        // from here with the new style and colour.
                        drawBorderLine(dr, back, currentIDS, currentCLR, leftBorderX, rowTop, nextBorderX, rowTop);
                        currentIDS = border[0];
                        currentCLR = border[1];
                        leftBorderX = nextBorderX;
                    }

                    // The left border is written into the same two-byte array, so from here on
                    // border holds this cell's left edge.
                    if (hasStore) {
                        border = borderMatrix.getLeftBorder(rowSpan.row, colSpan.column, border);
                    }
                    // Use the last column if the previous column has no width.
                    if (lastIfSet == 0 && j > 0) {
                        int last = j - 1;
                        // The stronger of the two left borders is kept, so a border on a
                        // zero-width column is not lost.
                        if (DocUtil.outranks(leftBorderIds[last], border[0])) {
                            border[0] = leftBorderIds[last];
                            border[1] = leftBorderClrs[last];
                        }
                    }
                    // The arrays have one entry per column span, so this guard skips any column
                    // index outside them.
                    if (leftBorderIds.length > j && leftBorderClrs.length > j) {
                        if (leftBorderIds[j] != border[0] || leftBorderClrs[j] != border[1]) {
                            // The left border of this cell terminates a segment.
                            drawBorderLine(dr, back, leftBorderIds[j], leftBorderClrs[j], nextBorderX, leftBorderTops[j],
                                    nextBorderX, rowTop);
                            // The new vertical segment starts at the top of this row.
                            leftBorderTops[j] = rowTop;
                            leftBorderIds[j] = border[0];
                            leftBorderClrs[j] = border[1];
                        }
                        if (i + 1 == rowCount) {
                            // Draw the last line
                            drawBorderLine(dr, back, leftBorderIds[j], leftBorderClrs[j], nextBorderX, leftBorderTops[j],
                                    nextBorderX, rowTop + rowSpan.height);
                        }
                    }

                    // diagonal border from the bottom left to the top right
                    if (hasStore) {
                        BorderMatrix bm = borderMatrix;
                        int x = rowSpan.row;
                        int y = colSpan.column;
                        // Matrix arrays are indexed relative to the matrix's first row and column.
                        // A cell without an upward diagonal gets style 0 here, so nothing is drawn
                        // for it.
                        if (bm.diagonalUp[x - bm.firstRow][y - bm.firstColumn]) {
                            border[0] = bm.diagonalStyles[x - bm.firstRow][y - bm.firstColumn];
                            border[1] = bm.diagonalColors[x - bm.firstRow][y - bm.firstColumn];
                        } else {
                            border[0] = 0;
                        }
                    }
                    // The diagonal runs from the cell's bottom-left to its top-right. On
                    // right-to-left sheets both x ends are mirrored, so the left end becomes
                    // viewWidth minus the cell's right edge.
                    if (border[0] != 0) {
                        cellPaint.setColor(colorPalette.getColor(border[1]));
                        int leftPos = nextBorderX;
                        int rightPos = nextBorderX + colSpan.width;
                        if (sheet.isRightToLeft()) {
                            rightPos = viewWidth - nextBorderX;
                            leftPos = viewWidth - (nextBorderX + colSpan.width);
                        }
                        PaintUtils.drawBorder(back, cellPaint, border[0], leftPos, rowTop + rowSpan.height, rightPos, rowTop);
                    }

                    // diagonal border from the top left to the bottom right
                    if (hasStore) {
                        BorderMatrix bm = borderMatrix;
                        int x = rowSpan.row;
                        int y = colSpan.column;
                        // Same lookup as above for the downward diagonal. Both diagonals share one
                        // style and colour per cell.
                        if (bm.diagonalDown[x - bm.firstRow][y - bm.firstColumn]) {
                            border[0] = bm.diagonalStyles[x - bm.firstRow][y - bm.firstColumn];
                            border[1] = bm.diagonalColors[x - bm.firstRow][y - bm.firstColumn];
                        } else {
                            border[0] = 0;
                        }
                    }
                    // This line runs from top-left to bottom-right; the mirroring is the same as
                    // for the upward diagonal.
                    if (border[0] != 0) {
                        cellPaint.setColor(colorPalette.getColor(border[1]));
                        int leftPos = nextBorderX;
                        int rightPos = nextBorderX + colSpan.width;
                        if (sheet.isRightToLeft()) {
                            rightPos = viewWidth - nextBorderX;
                            leftPos = viewWidth - (nextBorderX + colSpan.width);
                        }
                        PaintUtils.drawBorder(back, cellPaint, border[0], leftPos, rowTop, rightPos, rowTop + rowSpan.height);
                    }

                    // Set up for the next cell's left border
                    nextBorderX += colSpan.width;
                    lastIfSet = colSpan.width;
                    // This column's array is reused for the next column, whose top border is read
                    // into it first.
                    tmpBNDS = border;
                }
                // Draw the right most top segment
                drawBorderLine(dr, back, currentIDS, currentCLR, leftBorderX, rowTop, nextBorderX, rowTop);

                // add the right border line on the end when printing
                if (usePrintCanvas) {
                    // When printing, the span list is read one entry past visibleColumns, so the
                    // request must hold that extra span. Its left border closes the right edge of
                    // the last printed column.
                    ColumnSpan colSpan = (ColumnSpan) columns.items[this.visibleColumns];
                    tmpBNDS = borderMatrix.getLeftBorder(rowSpan.row, colSpan.column, tmpBNDS);
                    if (tmpBNDS[0] != 0) {
                        drawBorderLine(dr, back, tmpBNDS[0], tmpBNDS[1], nextBorderX, rowTop, nextBorderX,
                                rowTop + rowSpan.height);
                    }
                }
                // Only rows with height move the next row's top.
                rowTop += rowSpan.height;
            }
        }

        // the bottom line of the last row when printing
        if (usePrintCanvas) {
            int nextLeftX = -dr.scrollX;
            // The row span list is likewise read one entry past its count, and that row's top
            // borders close the bottom of the printed area.
            RowSpan rowSpan = (RowSpan) rowSpans.items[rowCount];
            for (int j = 0; j < this.visibleColumns; j++) {
                ColumnSpan colSpan = (ColumnSpan) columns.items[j];
                tmpBNDS = borderMatrix.getTopBorder(rowSpan.row, colSpan.column, tmpBNDS);
                int rightPos = nextLeftX + colSpan.width;
                if (tmpBNDS[0] != 0) {
                    drawBorderLine(dr, back, tmpBNDS[0], tmpBNDS[1], nextLeftX, rowTop, rightPos, rowTop);
                }
                nextLeftX = rightPos;
            }
        }

        // draw the diagonal borders queued for the merged areas
        List<BorderMatrix.BorderSpan> spans = borderMatrix.spans;
        int size = spans.size();
        for (int i = 0; i < size; i++) {
            BorderMatrix.BorderSpan span = spans.get(i);
            if (span.style != 0) {
                // Palette colours are made fully opaque by setting the alpha byte.
                int color = 0xFF000000 | colorPalette.getColor(span.color);
                if (span.diagonalUp) {
                    cellPaint.setColor(color);
                    int leftPos = span.left;
                    int rightPos;
                    if (sheet.isRightToLeft()) {
                        rightPos = viewWidth - span.left;
                        leftPos = viewWidth - span.right;
                    } else {
                        rightPos = span.right;
                    }
                    PaintUtils.drawBorder(back, cellPaint, span.style, leftPos, span.bottom, rightPos, span.top);
                }
                if (span.diagonalDown) {
                    cellPaint.setColor(color);
                    int leftPos = span.left;
                    int rightPos;
                    if (sheet.isRightToLeft()) {
                        rightPos = viewWidth - span.left;
                        leftPos = viewWidth - span.right;
                    } else {
                        rightPos = span.right;
                    }
                    PaintUtils.drawBorder(back, cellPaint, span.style, leftPos, span.top, rightPos, span.bottom);
                }
            }
        }
    }

    /**
     * Draws one border piece. On right-to-left sheets the x values are mirrored first. Style -1
     * draws nothing. Style 0 means there is no border, so a grid line is drawn only when the
     * request shows the grid and zoom is at least 0.4. Any other style is drawn in its palette
     * colour, made opaque. Example: with viewWidth 800, a horizontal line from 10 to 110 becomes
     * 690 to 790.
     */
    private void drawBorderLine(DrawRequest dr, Canvas back, byte id, byte clr, int x1, int y1, int x2, int y2) {
        if (sheet.isRightToLeft()) {
            // A vertical line keeps one shared x, now mirrored.
            if (x1 == x2) {
                x1 = viewWidth - x1;
                x2 = x1;
            } else if (x1 != x2) {
                // For a horizontal line the ends are swapped while mirroring, so x1 stays the
                // smaller value.
                int temp = x1;
                x1 = viewWidth - x2;
                x2 = viewWidth - temp;
            }
        }
        // -1 means there is no border to draw
        if (id != -1) {
            if (id != 0) {
                cellPaint.setColor(0xFF000000 | colorPalette.getColor(clr));
                PaintUtils.drawBorder(back, cellPaint, id, x1, y1, x2, y2);
                return;
            }
            if (dr.showGrid && zoom >= 0.4F) {
                back.drawLine(x1, y1, x2, y2, dr.gridPaint);
            }
        }
    }

    /**
     * Draw a row of cells on the canvas.
     */
    private void drawCellRow(Canvas back, DrawRequest dr, int x, int y, RowSpan rowSpan, ColumnSpanList colSpans) {
        // Do nothing if there is no height on the row.
        final int height = rowSpan.height;
        // Finds the first and last columns whose text can reach into the view. It then walks them
        // left to right, drawing each cell's background, data bar, icon, text and comment marker,
        // and records its borders in BorderMatrix. Text that does not fit comes back as a negative
        // width; the cell is queued and drawn over its neighbours once the row is done.
        if (height <= 0) {
            return;
        }
        Workbook document_ = this.document;
        Sheet book = dr.sheet;
        ColorTable colors = dr.colorTable;
        Paint gridFill = cellPaint;
        Row rowStyle = getRowStyle(book, rowSpan.row);
        LayoutMetrics lm = dr.layout;
        Row ct = rowStyle == null ? defaultStyle : rowStyle;
        ConditionalFormats bc = book.conditionalFormats;
        ColumnWidthTable va = book.getColumns();
        CellFormatTable mt = document_.cellFormats;
        Paint fill = this.fillPaint;
        Paint temp = this.tempPaint;
        int firstColumn = dr.firstColumn;
        int visibleLastColumn = ((ColumnSpan) colSpans.last()).column;
        final int row = rowSpan.row;
        // Cached pictures of this row, or null when none exist yet. It is created on demand
        // further down.
        SparseArray<CellPicture> array = pictureCache.get(row);

        // Find the first and last columns whose text may flow into the visible ones.
        int lastPaintColumn;
        int startX;
        int column;
        // Only rows with stored data can have text flowing in from outside the view; the default
        // row paints just the visible columns.
        if (ct != defaultStyle) {
            // When the first visible cell is blank, scan left for the nearest non-blank cell,
            // stopping at the row's first cell.
            if (CalcUtil.isBlank(ct.getCell(firstColumn))) {
                short firstCellColumn = ct.getFirstColumn();
                column = firstColumn;
                Cell clv;
                do {
                    column--;
                    clv = ct.getCell(column);
                } while (CalcUtil.isBlank(clv) && column > firstCellColumn);
                CellFormat info = (CellFormat) mt.get(resolveFormatIndex(book, ct, va.findRange(column), clv));
                boolean show;
                if (!info.isHidden()) {
                    // The mask picks out the alignment. The cell's text may reach into the view
                    // when the alignment equals 268435456, or when it is unwrapped text whose
                    // alignment is 0 or has one of the bits 0x1800000.
                    int alignment = info.flags & 0x3f800000;
                    show = alignment == 268435456 || clv.isText() && !info.isWrapText()
                            && (alignment == 0 || (alignment & 0x1800000) != 0);
                } else {
                    show = false;
                }
                if (show) {
                    // deltaX adds up the widths of the columns from that cell to the first visible
                    // column, and the row starts that far to the left. Example: a cell two columns
                    // to the left, with widths 60 and 40, gives startX = x - 100.
                    int deltaX = 0;
                    for (int col = firstColumn - 1; col >= column; col--) {
                        deltaX += measureColumnSpan(lm, colSpans, col, firstColumn, visibleLastColumn);
                    }
                    startX = x - deltaX;
                } else {
                    startX = x;
                    column = firstColumn;
                }
            } else {
                startX = x;
                column = firstColumn;
            }
            // Now look at the last column
            int lastColumn = visibleLastColumn - 1;
            if (CalcUtil.isBlank(ct.getCell(lastColumn)) && !usePrintCanvas) {
                short lastCellColumn = ct.getLastColumn();
                Cell clv;
                do {
                    lastColumn++;
                    clv = ct.getCell(lastColumn);
                } while (CalcUtil.isBlank(clv) && lastColumn < lastCellColumn);
                CellFormat info = (CellFormat) mt.get(resolveFormatIndex(book, ct, va.findRange(lastColumn), clv));
                boolean show;
                if (!info.isHidden()) {
                    int alignment = info.flags & 0x3f800000;
                    // Unlike the left-hand test, alignment 0 does not count here; only 268435456
                    // or the bits 0x3000000 do.
                    show = alignment == 268435456 || clv.isText() && !info.isWrapText() && (0x3000000 & alignment) != 0;
                } else {
                    show = false;
                }
                if (show) { // extend the paint area
                    // Painting runs one column past the found cell.
                    lastPaintColumn = lastColumn + 1;
                } else {
                    lastPaintColumn = visibleLastColumn;
                }
            } else {
                lastPaintColumn = visibleLastColumn;
            }
        } else {
            startX = x;
            column = firstColumn;
            lastPaintColumn = visibleLastColumn;
        }

        AbstractList<CellInfo2> pendingCells = this.pendingCells;
        pendingCells.clear();
        RectF tempRect = this.tempRect;
        // column and startX advance together. A run of cells with alignment 268435456 widens
        // lastWidth, so startX jumps past the whole run.
        while (column <= lastPaintColumn) {
            int lastWidth = measureColumnSpan(lm, colSpans, column, firstColumn, visibleLastColumn);
            // Breaking out of this block skips the cell but still moves on to the next column.
            drawCell: {
                // Skip empty columns...
                if (lastWidth != 0) {
                    // Columns with no width, including those without a span, are never drawn.
                    Cell clv = ct.getCell(column);
                    boolean blank = CalcUtil.isBlank(clv);
                    // Columns outside the visible range are reached only for text flowing into the
                    // view; their backgrounds and borders are not drawn.
                    boolean visible = column <= visibleLastColumn && column >= firstColumn;
                    ColumnRange cv;
                    if (visible) {
                        cv = (ColumnRange) valueCache.get(column);
                    } else {
                        cv = va.findRange(column);
                    }
                    // Conditional formats are evaluated for every cell on every paint. Their
                    // results drive the background, data bar, icon and text visibility below.
                    ArrayList<CellCondition> crs = bc.getConditions(document_, dr.formatContext, row, column);
                    int drawX;
                    if (book.isRightToLeft()) {
                        // Mirrored position used for fills and text. Data bars and icons receive
                        // the unmirrored startX and mirror it themselves.
                        drawX = viewWidth - (startX + lastWidth);
                    } else {
                        drawX = startX;
                    }
                    CellFormat info;
                    if (visible) {
                        // cfi is the plain format index and cfi2 the one after conditional
                        // formats. A hidden result skips the cell entirely, its borders included.
                        short cfi = resolveFormatIndex(book, ct, cv, clv);
                        int cfi2 = bc.applyFormat(document_, crs, cfi);
                        CellFormat conditional = (CellFormat) mt.get(cfi2);
                        if (conditional.isHidden()) {
                            break drawCell;
                        }
                        info = conditional;
                        // True when a colour scale, gradient or pattern filled the cell.
                        // BorderMatrix uses it to decide which default edges to replace.
                        boolean triggerBorders = drawCellBackground(back, lm, gridFill, conditional, colors, clv, drawX, y,
                                lastWidth, height, crs);
                        // Data bars go on top of the background and below the icon and text.
                        drawDataBar(back, lm, clv, startX, y, lastWidth, height, crs);
                        if (cfi == cfi2) {
                            // add the normal cell format.
                            borderMatrix.addFormat(row, column, info, triggerBorders);
                        } else {
                            // add only the conditionally formatted borders
                            BorderMatrix bm = borderMatrix;
                            // Conditional borders are written into the matrix directly. A filled
                            // cell without a top or left border of its own marks that edge with
                            // style -1 and colour 57 when the stored style is 0 or -1. A
                            // conditional border replaces the stored one when the override slot is
                            // -2 or the new style outranks it.
                            if (bm.contains(row, column)) {
                                int x2 = row - bm.firstRow;
                                int y2 = column - bm.firstColumn;
                                // Top border
                                byte top = info.topBorderStyle;
                                if (triggerBorders && top == 0 && (bm.getTopStyle(x2, y2) == 0 || bm.getTopStyle(x2, y2) == -1)) {
                                    bm.setTopAt(x2, y2, (byte) -1, (byte) 57);
                                } else if (top != 0 && (bm.getOverrideTopStyle(x2, y2) == -2
                                        || DocUtil.outranks(top, bm.getOverrideTopStyle(x2, y2)))) {
                                    bm.setTopAt(x2, y2, top, info.topBorderColor);
                                }
                                // Left border
                                byte left = info.leftBorderStyle;
                                if (triggerBorders && left == 0 && (bm.getLeftStyle(x2, y2) == 0 || bm.getLeftStyle(x2, y2) == -1)) {
                                    bm.setLeftAt(x2, y2, (byte) -1, (byte) 57);
                                } else if (left != 0 && (bm.getOverrideLeftStyle(x2, y2) == -2
                                        || DocUtil.outranks(left, bm.getOverrideLeftStyle(x2, y2)))) {
                                    bm.setLeftAt(x2, y2, left, info.leftBorderColor);
                                }
                                // Next row's top border
                                byte bottom = info.bottomBorderStyle;
                                // The bottom and right borders are stored as the next row's top
                                // and the next column's left, and only when they are non-zero and
                                // differ from what is stored.
                                if ((bottom != bm.topStyles[x2 + 1][y2] || info.bottomBorderColor != bm.topColors[x2 + 1][y2])
                                        && bottom != 0) {
                                    bm.setTopAt(x2 + 1, y2, bottom, info.bottomBorderColor);
                                }
                                // Next column's left border
                                byte right = info.rightBorderStyle;
                                if ((right != bm.leftStyles[x2][y2 + 1] || info.rightBorderColor != bm.leftColors[x2][y2 + 1])
                                        && right != 0) {
                                    bm.setLeftAt(x2, y2 + 1, right, info.rightBorderColor);
                                }
                            }
                        }
                    } else {
                        // Cells outside the view matter only for their text, so blank ones are
                        // skipped.
                        if (blank) {
                            break drawCell;
                        }
                        info = CalcUtil.getCellFormatWithConditional(clv, book, ct, cv, column, row, dr, mt);
                    }

                    float ascent;
                    if (blank) {
                        ascent = 0.0F;
                    } else {
                        // The clip keeps the icon and text inside the cell; it is undone by
                        // restoreToCount below.
                        RectF push_cliprect = new RectF(drawX, y, drawX + lastWidth, y + height);
                        int sc = back.save();
                        back.clipRect(push_cliprect);
                        // The icon's width becomes the text shift, so the text starts after the
                        // icon.
                        int iconWidth = (int) drawIcon(back, lm, clv, startX, y, lastWidth, height, crs);
                        // Some conditional formats hide the value, in which case only the fill,
                        // bar and icon show.
                        if (ConditionalFormats.isTextVisible(crs)) {
                            if (!isPrinting) {
                                if (this.cachePictures) {
                                    CellPicture pict;
                                    if (array != null) {
                                        pict = array.get(column);
                                    } else {
                                        pict = null;
                                    }
                                    // The text is recorded at 0,0 in a picture the size of the
                                    // cell and drawn into the cell rectangle later. It is kept
                                    // only when the result is positive, meaning the text fit.
                                    // Overflowing text is not cached here; drawCellList stores its
                                    // own picture under the same key.
                                    if (pict == null) {
                                        pict = new CellPicture();
                                        Canvas recorder = pict.beginRecording(lastWidth, height);
                                        Canvas back_ = usePrintCanvas ? new PdfCanvas(recorder) : recorder;
                                        temp.set(fill);
                                        ascent = drawText(back_, temp, clv, info, iconWidth, 0, 0, lastWidth, height, true,
                                                row, column);
                                        pict.endRecording();
                                        if (ascent > 0.0F) {
                                            if (array == null) {
                                                array = new SparseArray<>();
                                                pictureCache.put(row, array);
                                            }
                                            array.put(column, pict);
                                        }
                                    } else if (!pict.isScaled()) {
                                        // For a plain cached picture, its recorded width stands in
                                        // for the positive result, so the picture is replayed.
                                        ascent = pict.getWidth();
                                    } else {
                                        // A ScaledCellPicture was stored by drawCellList for
                                        // overflowing text. Its width is rescaled to the current
                                        // zoom and negated so the cell is queued again. Example:
                                        // 120 recorded at zoom 1.0, drawn at zoom 1.5, gives -180.
                                        ScaledCellPicture scaled = (ScaledCellPicture) pict;
                                        float currentZoom = zoom;
                                        ascent = -(currentZoom == scaled.recordedZoom ? scaled.textWidth
                                                : scaled.textWidth * (currentZoom / scaled.recordedZoom));
                                    }
                                    // Only positive results are replayed here; overflowing text is
                                    // drawn later by drawCellList.
                                    if (ascent > 0.0F) {
                                        tempRect.set(drawX, y, drawX + lastWidth, y + height);
                                        back.drawPicture(pict, tempRect);
                                    }
                                } else {
                                    temp.set(fill);
                                    ascent = drawText(back, temp, clv, info, iconWidth, drawX, y, lastWidth, height, true,
                                            row, column);
                                }
                            } else {
                                temp.set(fill);
                                ascent = drawText(back, temp, clv, info, iconWidth, drawX, y, lastWidth, height, true,
                                        row, column);
                            }
                        } else {
                            ascent = 0.0F;
                        }
                        back.restoreToCount(sc);
                    }

                    // The magnitude of a negative result is the text width, which drawCellList
                    // uses to work out how far the text flows.
                    if (ascent < 0.0F) {
                        // The text did not fit; queue it to be drawn over the neighbouring cells.
                        CellInfo2 dd = new CellInfo2();
                        dd.row = row;
                        dd.column = column;
                        dd.cell = clv;
                        dd.format = info;
                        dd.firstColumn = column;
                        dd.x = startX;
                        dd.textExtent = -ascent;
                        // The direction of the first character lets drawCellList choose the side
                        // toward which text with alignment 0 flows.
                        dd.rtl = TextWrapper.isRtlChar(clv.getDisplayText(document_).charAt(0));
                        if ((info.flags & 0x3f800000) == 268435456) {
                            // centre across selection runs on into the following blank cells that have it
                            int x3 = startX + lastWidth;
                            // Walks right over the following blank cells that share alignment
                            // 268435456. Each gets its background, data bar, borders and comment
                            // marker, and lastWidth grows so the text spans them all. The walk
                            // stops at the first cell that differs or is not blank. These cells
                            // are drawn with the first cell's conditions.
                            while (true) {
                                drawCommentIndicator(back, row, column, startX, lastWidth, y);
                                column++;
                                Cell ci = ct.getCell(column);
                                CellFormat nextInfo = CalcUtil.getCellFormatWithConditional(ci, book, ct, cv, column, row, dr, mt);
                                if ((nextInfo.flags & 0x3f800000) != 268435456 || !CalcUtil.isBlank(ci)) {
                                    break;
                                }
                                int nextWidth = measureColumnSpan(lm, colSpans, column, firstColumn, visibleLastColumn);
                                boolean nextBorders = drawCellBackground(back, lm, gridFill, nextInfo, colors, ci, x3, y,
                                        nextWidth, height, crs);
                                drawDataBar(back, lm, ci, x3, y, nextWidth, height, crs);
                                borderMatrix.addFormat(row, column, nextInfo, nextBorders);
                                drawCommentIndicator(back, row, column, x3, nextWidth, y);
                                lastWidth += nextWidth;
                                x3 += nextWidth;
                            }
                            // The loop ends one column past the run, so step back to the last
                            // column included.
                            column--;
                        }
                        // The outer loop's increment then moves past the whole run.
                        dd.lastColumn = column;
                        dd.width = lastWidth;
                        dd.conditions = crs;
                        pendingCells.add(dd);
                    }
                    // Drawn after the text so the marker stays on top of it.
                    drawCommentIndicator(back, row, column, startX, lastWidth, y);
                }
            }
            column++;
            startX += lastWidth;
        }
        // Draw the cells whose text flows over the neighbouring cells.
        if (ct != defaultStyle && !pendingCells.isEmpty()) {
            // Runs after every cell of the row, so overflowing text is painted over neighbours
            // that were already filled.
            drawCellList(back, temp, dr, ct, x, y, height, pendingCells, array);
        }
    }

    /**
     * Return true if the background was updated
     */
    private boolean drawCellBackground(Canvas back, LayoutMetrics lm, Paint gridFill, CellFormat ci, ColorTable colors,
            Cell clv, int x, int y, int lastWidth, int height, List<CellCondition> crs) {
        // Tries a colour scale first, then a gradient fill, then a fill pattern. It returns true
        // when any of them applies, which tells BorderMatrix the cell is filled. The colour scale
        // used is the first condition of type 2. The search ends with none found if an earlier
        // CellConditionRef points to a format that has a rule of type 2 or 3. Cells that are not
        // numbers fall through to the gradient and pattern checks.
        if (crs != null) {
            // Retrieve the first matching color scale
            ColorScale cs = null;
            for (int i = 0; i < crs.size(); i++) {
                CellCondition cr = crs.get(i);
                if (cr instanceof CellConditionRef) {
                    int formatIndex = ((CellConditionRef) cr).formatIndex;
                    if (formatIndex != -1) {
                        boolean bFound = false;
                        Iterator<ConditionalRule> it = ((ConditionalFormat) document.conditionalFormatTable
                                .get(formatIndex)).rules.iterator();
                        while (it.hasNext()) {
                            byte type = it.next().type;
                            if (type == 2 || type == 3) {
                                bFound = true;
                                break;
                            }
                        }
                        if (bFound) {
                            // the referenced format has its own color scale
                            break;
                        }
                    }
                }
                if (cr.getType() == 2) {
                    cs = (ColorScale) cr;
                    break;
                }
            }
            if (cs != null) {
                // Each colour scale's gradient is built once per layout and cached by its id.
                CellGradient grad = lm.colorScaleCache.get(cs.id);
                if (grad == null) {
                    grad = new CellGradient(lm.sheet, cs);
                    lm.colorScaleCache.put(cs.id, grad);
                }
                if (clv.isNumber()) {
                    double value = clv.getNumber();
                    int color;
                    // Values at or beyond either bound take that bound's colour. A value equal to
                    // the midpoint takes the mid colour and returns at once.
                    if (value >= grad.max) {
                        color = grad.maxColor;
                    } else if (value <= grad.min) {
                        color = grad.minColor;
                    } else {
                        double v1;
                        double v2;
                        int c1;
                        int c2;
                        if (grad.hasMidpoint) {
                            if (value == grad.mid) {
                                color = grad.midColor;
                                cellPaint.setColor(color);
                                cellPaint.setStyle(Paint.Style.FILL);
                                back.drawRect(x, y, x + lastWidth, y + height, cellPaint);
                                return true;
                            }
                            // With a midpoint, the value is interpolated only between the bounds
                            // of its own half.
                            if (value < grad.mid) {
                                v1 = grad.min;
                                v2 = grad.mid;
                                c1 = grad.minColor;
                                c2 = grad.midColor;
                            } else {
                                v1 = grad.mid;
                                v2 = grad.max;
                                c1 = grad.midColor;
                                c2 = grad.maxColor;
                            }
                        } else {
                            v1 = grad.min;
                            v2 = grad.max;
                            c1 = grad.minColor;
                            c2 = grad.maxColor;
                        }
                        if (v1 != v2) {
                            // interpolate the color
                            int r1 = c1 >> 16 & 0xff;
                            int g1 = c1 >> 8 & 0xff;
                            int b1 = c1 & 0xff;
                            double dv = v2 - v1;
                            double dx = value - v1;
                            color = 0xff000000 | r1 + (int) (((c2 >> 16 & 0xff) - r1) / dv * dx) << 16
                                    | g1 + (int) (((c2 >> 8 & 0xff) - g1) / dv * dx) << 8
                                    | b1 + (int) (((c2 & 0xff) - b1) / dv * dx);
                        } else {
                            color = 0xFFFFFF;
                        }
                    }
                    // draw the background of this cell
                    cellPaint.setColor(color);
                    cellPaint.setStyle(Paint.Style.FILL);
                    back.drawRect(x, y, x + lastWidth, y + height, cellPaint);
                    return true;
                }
            }
        }

        // otherwise look for gradients and fill patterns.
        if (ci.gradient != null) {
            GradientFill gradient = ci.gradient;
            // The shader is sized to this cell's rectangle. The method returns true even when no
            // shader could be made.
            Shader shader = GradientShaders.createGradientShader(document, back, gradient, x, y, lastWidth, height);
            if (shader != null) {
                cellPaint.setShader(shader);
                cellPaint.setAntiAlias(true);
                back.drawRect(x, y, x + lastWidth, y + height, cellPaint);
                // The shader is removed so later uses of cellPaint do not inherit it.
                cellPaint.setShader(null);
            }
            return true;
        }
        if (ci.fillPattern != 0) {
            sheet.isRightToLeft();
            // The pattern is drawn with the paint the caller passed in, which is cellPaint for
            // both callers.
            PaintUtils.fillPattern(back, gridFill, ci, colors, x, y, lastWidth, height);
            return true;
        }
        return false;
    }

    /**
     * Draw a data bar.
     *
     * @param back The canvas to draw with.
     * @param cl The cell which has the data value.
     * @param lastX The start position of the cell background
     * @param lastY The start position of the cell background
     * @param lastWidth The width of the cell background
     * @param lastHeight The height of the cell background
     */
    private final void drawDataBar(Canvas back, LayoutMetrics lm, Cell cl, int lastX, int lastY, int lastWidth,
            int lastHeight, List<CellCondition> crs) {
        // Uses the first condition of type 3. The bar spans editWidth, the cell width minus the
        // inset on each side. Without a negative minimum, or with an axis position other than 0 or
        // 1, its length is (value - min) / range of editWidth, clamped to 0..editWidth. Example:
        // editWidth 100, min 0, range 50, value 20 gives 40. A bar grows from the right when the
        // direction is 2, or when it is 0 on a right-to-left sheet.
        if (crs == null) {
            // There are no conditions to apply
            return;
        }
        // Return if the cell contains no number
        if (!cl.isNumber()) {
            return;
        }
        // find a data bar
        IconSetRef cr = null;
        for (int i = 0; i < crs.size(); i++) {
            CellCondition cc = crs.get(i);
            if (cc.getType() == 3) {
                cr = (IconSetRef) cc;
                break;
            }
        }
        if (cr != null) {
            // Bar bounds are built once per layout and cached by the condition's id.
            BarCache bar = lm.dataBarCache.get(cr.id);
            if (bar == null) {
                bar = new BarCache(lm.sheet, cr);
                lm.dataBarCache.put(cr.id, bar);
            }
            // The current shader is saved because the gradient path may replace it; it is put back
            // at the end.
            Shader shader = cellPaint.getShader();
            // The cell's left edge is mirrored here, so the caller passes unmirrored positions.
            int left = sheet.isRightToLeft() ? viewWidth - (lastX + lastWidth) : lastX;
            double value = cl.getNumber();
            int x = left + dataBarInset;
            int editWidth = lastWidth - dataBarInset * 2;
            BarDraw bar_draw = new BarDraw();
            boolean posRight = bar.rule.direction == 2 || bar.rule.direction == 0 && bar.sheet.isRightToLeft();
            boolean onDraw;
            if (bar.min < 0.0) {
                switch (bar.rule.axisPosition) {
                    case 0:
                        // axis placed where the value is zero
                        bar_draw.hasAxis = true;
                        bar_draw.axisColor = bar.rule.axisColor;
                        if (posRight) {
                            // The axis sits |min| / range of the width from the start side.
                            // Example: editWidth 100, min -20, range 100 puts the axis 20 pixels
                            // in. Positive values scale by max over the space beyond the axis,
                            // negative ones by |min| over the space before it.
                            bar_draw.axisX = (int) (x + editWidth - Math.abs(bar.min) * (editWidth / bar.range));
                        } else {
                            bar_draw.axisX = (int) (x + Math.abs(bar.min) * (editWidth / bar.range));
                        }
                        if (value >= 0.0) {
                            int available;
                            if (posRight) {
                                available = bar_draw.axisX - x;
                            } else {
                                available = editWidth - (bar_draw.axisX - x);
                            }
                            // Example continued: with max 80, the value 40 gets 80 * 40 / 80 = 40
                            // pixels on the 80-pixel side.
                            bar_draw.length = (int) (available * (value / bar.max));
                            if (bar_draw.length > available) {
                                bar_draw.length = available;
                            }
                        } else {
                            int available = posRight ? editWidth - (bar_draw.axisX - x) : bar_draw.axisX - x;
                            bar_draw.length = (int) (available * (Math.abs(value) / Math.abs(bar.min)));
                            if (bar_draw.length > available) {
                                bar_draw.length = available;
                            }
                        }
                        if (posRight ? value >= 0.0 : value < 0.0) {
                            // With a border, the bar starts one pixel away from the axis line.
                            bar_draw.start = bar.rule.border ? bar_draw.axisX - 1 : bar_draw.axisX;
                            bar_draw.end = bar_draw.axisX - bar_draw.length;
                        } else {
                            bar_draw.start = bar.rule.border ? bar_draw.axisX + 1 : bar_draw.axisX;
                            bar_draw.end = bar_draw.axisX + bar_draw.length;
                        }
                        onDraw = true;
                        break;
                    case 1: {
                        // axis in the middle of the cell
                        int half = editWidth / 2;
                        bar_draw.hasAxis = true;
                        bar_draw.axisColor = bar.rule.axisColor;
                        bar_draw.axisX = x + half;
                        if (value >= 0.0) {
                            bar_draw.length = (int) (half * (value / Math.max(Math.abs(bar.min), bar.max)) + 0.5);
                        } else {
                            bar_draw.length = (int) (half * (Math.abs(value) / Math.max(Math.abs(bar.min), bar.max)) + 0.5);
                        }
                        if (bar_draw.length > half) {
                            bar_draw.length = half;
                        }
                        if (posRight ? value >= 0.0 : value < 0.0) {
                            bar_draw.start = bar.rule.border ? bar_draw.axisX - 1 : bar_draw.axisX;
                            bar_draw.end = bar_draw.axisX - bar_draw.length;
                        } else {
                            bar_draw.start = bar.rule.border ? bar_draw.axisX + 1 : bar_draw.axisX;
                            bar_draw.end = bar_draw.axisX + bar_draw.length;
                        }
                        onDraw = true;
                        break;
                    }
                    default:
                        onDraw = false;
                        break;
                }
            } else {
                onDraw = false;
            }
            if (!onDraw) {
                bar_draw.hasAxis = false;
                if (value <= bar.min) {
                    bar_draw.length = 0;
                } else if (value >= bar.max) {
                    bar_draw.length = editWidth;
                } else {
                    bar_draw.length = (int) (editWidth * ((value - bar.min) / bar.range));
                }
                if (posRight) {
                    bar_draw.start = x + editWidth;
                    bar_draw.end = bar_draw.start - bar_draw.length;
                } else {
                    bar_draw.start = x;
                    bar_draw.end = x + bar_draw.length;
                }
            }
            // Negative values use their own fill and border colours unless the rule says to match
            // the positive ones.
            if (value >= 0.0) {
                bar_draw.fillColor = bar.rule.fillColor;
                bar_draw.borderColor = bar.rule.borderColor;
            } else {
                if (bar.rule.matchNegativeFill) {
                    bar_draw.fillColor = bar.rule.fillColor;
                } else {
                    bar_draw.fillColor = bar.rule.negativeFillColor;
                }
                if (bar.rule.matchNegativeBorder) {
                    bar_draw.borderColor = bar.rule.borderColor;
                } else {
                    bar_draw.borderColor = bar.rule.negativeBorderColor;
                }
            }
            bar_draw.border = bar.rule.border;
            bar_draw.gradient = bar.rule.gradient;
            // The bar sits one pixel below the top inset and ends at the bottom inset, while the
            // axis line spans the full cell height.
            int top = dataBarInset + lastY + 1;
            int cellBottom = lastY + lastHeight;
            int bottom = cellBottom - dataBarInset;
            if (bar_draw.length > 0) {
                // On PDF canvases the gradient goes on cellPaint itself, from the fill colour at
                // the start to white at the end, and the bar is drawn as a rectangle.
                if (bar_draw.gradient && PrintUtil.isPdf(back)) {
                    float gradientY = top;
                    LinearGradient lg = new LinearGradient(bar_draw.start, gradientY, bar_draw.end, gradientY,
                            bar_draw.fillColor.getArgb(document), Color.WHITE, Shader.TileMode.REPEAT);
                    cellPaint.setShader(lg);
                }
                // fill the bar part
                if (PrintUtil.isPdf(back)) {
                    cellPaint.setStyle(Paint.Style.FILL);
                    cellPaint.setColor(bar_draw.fillColor.getArgb(document));
                    back.drawRect(bar_draw.start, top, bar_draw.end, bottom, cellPaint);
                } else {
                    // the bar may grow to the left of its start
                    int bitmapLeft = Math.min(bar_draw.start, bar_draw.end);
                    int bitmapWidth = Math.abs(bar_draw.end - bar_draw.start);
                    int bitmapHeight = bottom - top;
                    if (bitmapHeight > 0 && bitmapWidth > 0) {
                        // The bitmap spans the bar from its leftmost end and is placed by
                        // translation, so a bar growing leftwards is drawn the same way. A bar
                        // with no height or no width is skipped.
                        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                        Canvas bitmapCanvas = new Canvas(bitmap);
                        Paint p = PaintFactory.createPaint();
                        float barHeight = bitmapHeight;
                        // Shader positions are moved into bitmap space by subtracting bitmapLeft.
                        // The gradient runs from the fill colour at the bar's start to white at
                        // its end, across the bar's height as well.
                        p.setShader(new LinearGradient(bar_draw.start - bitmapLeft, 0.0F, bar_draw.end - bitmapLeft,
                                barHeight, bar_draw.fillColor.getArgb(document), Color.WHITE, Shader.TileMode.REPEAT));
                        p.setStyle(Paint.Style.FILL);
                        p.setColor(bar_draw.fillColor.getArgb(document));
                        bitmapCanvas.drawRect(0.0F, 0.0F, bitmapWidth, barHeight, p);
                        Matrix matrix = new Matrix();
                        matrix.setTranslate(bitmapLeft, top);
                        // A new bitmap is created for each bar on each paint and drawn through
                        // cellPaint.
                        back.drawBitmap(bitmap, matrix, cellPaint);
                    }
                }
                // The shader is put back before stroking, so the border is not drawn with the
                // gradient. The rectangle is pulled in by half the stroke width, computed with
                // integer division, so a 3-pixel stroke moves in by 1.
                if (bar_draw.border && bar_draw.borderColor != null) {
                    cellPaint.setShader(shader);
                    cellPaint.setStyle(Paint.Style.STROKE);
                    cellPaint.setColor(bar_draw.borderColor.getArgb(document));
                    cellPaint.setStrokeWidth(dataBarBorder);
                    float halfWidth = dataBarBorder / 2;
                    back.drawRect(bar_draw.start + halfWidth, top + halfWidth, bar_draw.end - halfWidth,
                            bottom - halfWidth, cellPaint);
                }
            }
            if (bar_draw.hasAxis) {
                // draw solid underneath, then the dashed axis line
                cellPaint.setStrokeWidth(dataBarBorder);
                cellPaint.setColor(Color.WHITE);
                float axisX = bar_draw.axisX;
                float axisTop = lastY;
                float axisBottom = cellBottom;
                back.drawLine(axisX, axisTop, axisX, axisBottom, cellPaint);
                cellPaint.setColor(bar_draw.axisColor.getArgb(document));
                // Five pixels on and five off over the solid white line. The path effect is
                // cleared afterwards so later strokes are solid again.
                DashPathEffect pe = new DashPathEffect(new float[]{5.0F, 5.0F}, 0.0F);
                cellPaint.setPathEffect(pe);
                back.drawLine(bar_draw.axisX, axisTop, bar_draw.axisX, axisBottom, cellPaint);
                cellPaint.setPathEffect(null);
            }
            // restore the shader
            cellPaint.setShader(shader);
        }
    }

    /**
     * Draw an icon.
     *
     * @param back The canvas to draw with.
     * @param cl The cell which has the data value.
     * @param lastX The start position of the cell background
     * @param lastY The start position of the cell background
     * @param lastWidth The width of the cell background
     * @param lastHeight The height of the cell background
     * @return the horizontal space taken by the icon
     */
    private final float drawIcon(Canvas back, LayoutMetrics lm, Cell cl, int lastX, int lastY, int lastWidth,
            int lastHeight, List<CellCondition> crs) {
        // Uses the first condition of type 5. The level is the highest threshold the value
        // reaches, searched from the last one down; inclusive thresholds also accept equality. The
        // icon is drawn at the left of the cell, centred vertically, and its width plus the inset
        // is returned as the text shift. The method returns 0 when nothing is drawn.
        if (crs == null) {
            // There are no conditions to apply
            return 0.0F;
        }
        // Return if the cell contains no number
        if (!cl.isNumber()) {
            return 0.0F;
        }
        // find an icon set if one exists
        IconSet cr = null;
        for (int i = 0; i < crs.size(); i++) {
            CellCondition cc = crs.get(i);
            if (cc.getType() == 5) {
                cr = (IconSet) cc;
                break;
            }
        }
        if (cr != null) {
            // Thresholds are computed once per layout and cached by the condition's id.
            IconSetCache icon = lm.iconSetCache.get(cr.id);
            if (icon == null) {
                icon = new IconSetCache(lm.sheet, cr);
                lm.iconSetCache.put(cr.id, icon);
            }
            if (sheet.isRightToLeft()) {
                lastX = viewWidth - (lastX + lastWidth);
            }
            // find the threshold reached by the value
            double value = cl.getNumber();
            int ivl;
            // Example: inclusive thresholds 0, 33 and 67 with value 50 stop at level 1; value 70
            // stops at level 2.
            for (ivl = icon.thresholds.length - 1; ivl >= 0; ivl--) {
                if (icon.inclusive[ivl] ? !(value < icon.thresholds[ivl]) : !(value <= icon.thresholds[ivl])) {
                    break;
                }
            }
            if (icon.rule.reversed) {
                // Reversing maps level i to length - 1 - i, so level 2 of three becomes 0.
                ivl = (byte) (icon.thresholds.length - 1 - ivl);
            }
            // find the right image
            Bitmap bmp = null;
            // Custom icons take the entry for the level, and a missing entry means no icon.
            // Otherwise the level indexes the icon set's own images.
            if (cr.customIcons) {
                IconSet.Entry h;
                if (cr.entries != null && cr.entries.size() > ivl) {
                    h = cr.entries.get(ivl);
                } else {
                    h = null;
                }
                if (h != null) {
                    bmp = BitmapLoader.loadIcon(lm.context.getResources(), h.iconSet, h.iconIndex);
                }
            } else {
                bmp = BitmapLoader.loadIcon(lm.context.getResources(), cr.iconSetType, ivl);
            }
            if (bmp != null) {
                srcRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
                // Bitmap sizes are multiplied by the sheet's icon scale. Example: a 16-pixel icon
                // at scale 1.5 is 24 wide, and with an inset of 1 the method returns 25.
                float width = bmp.getWidth() * sheet.getIconScale();
                float height = bmp.getHeight() * sheet.getIconScale();
                float ry = lastY + (lastHeight - height) / 2.0F;
                dstRect.set(dataBarInset + lastX, ry, lastX + dataBarInset + width, height + ry);
                // Bitmap filtering is turned on only for this draw and then restored to its
                // previous setting.
                boolean filter = cellPaint.isFilterBitmap();
                cellPaint.setFilterBitmap(true);
                back.drawBitmap(bmp, srcRect, dstRect, cellPaint);
                cellPaint.setFilterBitmap(filter);
                return width + dataBarInset;
            }
            return 0.0F;
        }
        return 0.0F;
    }

    /**
     * The marker goes at the cell's right edge, or the mirrored left edge on right-to-left sheets.
     * Checking noteCount first avoids a comment lookup per cell on sheets without comments.
     */
    private void drawCommentIndicator(Canvas back, int row, int column, int lastX, int lastWidth, int lastY) {
        if (hasNotes && noteCount > 0 && sheet.getComments().get(row, column) != null) {
            int x = lastX + lastWidth;
            drawCommentTriangle(back, sheet.isRightToLeft() ? viewWidth - x : x, lastY);
        }
    }

    /**
     * Fills a red right triangle with legs of 10 * density pixels in the corner at x, y. It
     * extends left on normal sheets and right on mirrored ones. Example: density 2 gives 20-pixel
     * legs. A new Path and Paint are made for each marker.
     */
    private void drawCommentTriangle(Canvas back, int x, int y) {
        Path p = new Path();
        Paint paint = PaintFactory.createPaint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        float left = x;
        float top = y;
        if (sheet.isRightToLeft()) {
            p.moveTo(left, top);
            p.lineTo(density * 10.0F + left, top);
            p.lineTo(left, top + 10.0F * density);
        } else {
            p.moveTo(left, top);
            p.lineTo(left - density * 10.0F, top);
            p.lineTo(left, top + 10.0F * density);
        }
        back.drawPath(p, paint);
    }

    /**
     * Draw the strings saved in the cell list over the neighbouring cells.
     */
    private void drawCellList(Canvas back, Paint temp, DrawRequest dr, Row rowStyle, int x, int y, int height,
            AbstractList<CellInfo2> list, SparseArray<CellPicture> array) {
        // For each queued cell, the extent of its flowing text is computed once and kept on the
        // CellInfo2 entry. The grid lines the text crosses are painted over, the text is clipped
        // to the blank neighbours it may cover, and it is drawn either through a ScaledCellPicture
        // or directly.
        Paint fill = this.fillPaint;
        Paint gridLine = linePaint;
        Sheet book = sheet;
        ColumnWidthTable cellValues = book.getColumns();
        int fc = dr.firstColumn;
        // The right bound is counted from the first column by the number of spans, not taken from
        // the last span's column.
        int lc = fc + visibleColumns;
        RectF cliprect = tempRect;
        int last = list.size() - 1;
        int first = -1;
        // Drawing starts one entry before the first entry that begins inside the view, and the
        // second loop ends it one entry after the last that begins before lc. Example: entries
        // starting at columns 2, 8 and 12 with fc 10 and lc 15 draw entries 1 and 2. If no entry
        // begins at or after fc, only the last entry is drawn.
        for (int i = 0; i <= last; i++) {
            if (list.get(i).firstColumn >= fc) {
                first = Math.max(0, i - 1);
                break;
            }
        }
        // Apply a cutoff point to end the loop for efficiency.
        for (int i = last; i >= 0; i--) {
            if (list.get(i).firstColumn <= lc) {
                last = Math.min(last, i + 1);
                break;
            }
        }
        if (first < 0) {
            first = last;
        }
        // The clip starts one pixel below the row top so the top grid line stays visible.
        int y_ = y + 1;
        int bottom = y + height;
        SparseArray<CellPicture> pictures = array;
        for (int index = first; index <= last; index++) {
            CellInfo2 data = list.get(index);
            if (!ConditionalFormats.isTextVisible(data.conditions)) {
                continue;
            }
            int lastX = data.x;
            // -1 means the extent has not been computed yet for this entry.
            if (data.clipX == -1 || data.clipWidth == -1) {
                // Find how far the text may flow into the neighbouring blank cells.
                boolean mirrored = book.isRightToLeft();
                CellFormat format = data.format;
                int cellWidth = data.width;
                int orientation = format.flags & 0x3f800000;
                // hWidth is the width the text needs beyond the cell, as computed by PaintUtils
                // from the text width, cell width, alignment, indent, font scale and zoom.
                int hWidth = (int) PaintUtils.getOverflowWidth(data.textExtent, cellWidth, orientation, format.getIndent(),
                        fontScale, zoom);
                boolean spreadLeft;
                boolean spreadRight;
                if (orientation == 0) {
                    // general alignment follows the direction of the text
                    if (data.rtl ? mirrored : !mirrored) {
                        spreadLeft = false;
                        spreadRight = true;
                    } else {
                        spreadLeft = true;
                        spreadRight = false;
                    }
                } else if (orientation == 8388608) {
                    if (!mirrored) {
                        spreadLeft = false;
                        spreadRight = true;
                    } else {
                        spreadLeft = true;
                        spreadRight = false;
                    }
                } else if (orientation == 33554432) {
                    if (mirrored) {
                        spreadLeft = false;
                        spreadRight = true;
                    } else {
                        spreadLeft = true;
                        spreadRight = false;
                    }
                } else if (orientation == 16777216 || orientation == 268435456) {
                    if (hWidth > 0) {
                        // These alignments spread both ways with half the excess on each side.
                        // Example: hWidth 60 becomes 30 per side.
                        hWidth >>= 1;
                        spreadLeft = true;
                        spreadRight = true;
                    } else {
                        spreadLeft = false;
                        spreadRight = false;
                    }
                } else {
                    spreadLeft = false;
                    spreadRight = false;
                }
                int startColumn = data.firstColumn;
                int endColumn = data.lastColumn;
                ArrayList<Integer> wrapAtX = new ArrayList<>();
                LayoutMetrics lm = dr.layout;
                ColumnSpanList colSpans = dr.columnSpans;
                // lineX tracks the right edge of each column covered by the run, starting with the
                // first one.
                int lineX = lastX + measureColumnSpan(lm, colSpans, startColumn, fc, lc);
                int column = startColumn + 1;
                CellFormat prevFormat = format;
                // Walks the columns after the first one up to the end of the run, marking their
                // borders as overflowed in BorderMatrix and collecting the grid lines to hide. One
                // column past the run, it computes the spread to each side and leaves the loop.
                while (true) {
                    CellFormat columnFormat = CalcUtil.getCellFormat(rowStyle.getCell(column), sheet, rowStyle,
                            cellValues, column);
                    if (column < endColumn) {
                        borderMatrix.markOverflow(data.row, column, true, true);
                    } else if (column == endColumn) {
                        borderMatrix.markOverflow(data.row, column, true, false);
                        borderMatrix.markOverflow(data.row, data.firstColumn, false, true);
                    } else {
                        int textLeft;
                        int clipLeft;
                        int textWidth;
                        int clipWidth;
                        computeLeft: {
                            // Scans left from the column before the text, skipping hidden columns
                            // and adding widths until the spread reaches hWidth. A cell whose
                            // format is hidden stops the scan. After the first non-blank cell the
                            // spread still grows but the clip does not, so the text is cut at that
                            // neighbour. Example: hWidth 70 over blank columns 40 and 50 wide
                            // gives a spread of 90 and a clip of 90.
                            if (spreadLeft) {
                                int col = startColumn - 1;
                                CellFormat nextFormat = format;
                                boolean allBlank = true;
                                int spread = 0;
                                int clipSpread = 0;
                                for (; col >= 0; col--) {
                                    if (!sheet.isColumnHidden(col)) {
                                        Cell clv = rowStyle.getCell(col);
                                        if (allBlank && !CalcUtil.isBlank(clv)) {
                                            allBlank = false;
                                        }
                                        CellFormat cellFormat = CalcUtil.getCellFormat(clv, sheet, rowStyle,
                                                cellValues, col);
                                        if (cellFormat.isHidden()) {
                                            break;
                                        }
                                        // A grid line is hidden only where neither side of it has
                                        // a fill pattern.
                                        if (allBlank && nextFormat.fillPattern == 0 && cellFormat.fillPattern == 0) {
                                            wrapAtX.add(lastX - spread);
                                        }
                                        if (allBlank) {
                                            int right = col + 1;
                                            if (right < startColumn) {
                                                borderMatrix.markOverflow(data.row, right, true, true);
                                            }
                                        }
                                        int offset = measureColumnSpan(lm, colSpans, col, fc, lc);
                                        spread += offset;
                                        if (allBlank) {
                                            clipSpread += offset;
                                        }
                                        if (spread >= hWidth) {
                                            break;
                                        }
                                        nextFormat = cellFormat;
                                    }
                                }
                                if (spread > 0) {
                                    textLeft = lastX - spread;
                                    textWidth = cellWidth + spread;
                                    clipLeft = lastX - clipSpread;
                                    clipWidth = cellWidth + clipSpread;
                                    if (clipSpread > 0) {
                                        borderMatrix.markOverflow(data.row, data.firstColumn, true, false);
                                    }
                                    // The scan stops one column past the last one counted, so
                                    // ++col moves back onto it.
                                    if (allBlank && ++col < startColumn) {
                                        borderMatrix.markOverflow(data.row, col, false, true);
                                    }
                                    break computeLeft;
                                }
                            }
                            // Without a left spread, both the text and the clip cover just the
                            // cell.
                            textWidth = cellWidth;
                            clipWidth = textWidth;
                            clipLeft = lastX;
                            textLeft = clipLeft;
                        }
                        if (spreadRight) {
                            int right = lastX + cellWidth;
                            // The scan to the right stops at the document's last column.
                            int maxColumns = sheet.getDocument().getMaxCol() + 1;
                            int col = endColumn + 1;
                            CellFormat leftFormat = format;
                            boolean allBlank = true;
                            int spread = 0;
                            int clipSpread = 0;
                            for (; col < maxColumns; col++) {
                                if (!sheet.isColumnHidden(col)) {
                                    Cell clv = rowStyle.getCell(col);
                                    if (allBlank && !CalcUtil.isBlank(clv)) {
                                        allBlank = false;
                                    }
                                    CellFormat cellFormat = CalcUtil.getCellFormat(clv, sheet, rowStyle,
                                            cellValues, col);
                                    if (cellFormat.isHidden()) {
                                        break;
                                    }
                                    if (allBlank && leftFormat.fillPattern == 0 && cellFormat.fillPattern == 0) {
                                        wrapAtX.add(right + spread);
                                    }
                                    if (allBlank) {
                                        int left = col - 1;
                                        if (left > endColumn) {
                                            borderMatrix.markOverflow(data.row, left, true, true);
                                        }
                                    }
                                    int offset = measureColumnSpan(lm, colSpans, col, fc, lc);
                                    spread += offset;
                                    if (allBlank) {
                                        clipSpread += offset;
                                    }
                                    if (spread >= hWidth) {
                                        break;
                                    }
                                    leftFormat = cellFormat;
                                }
                            }
                            if (spread > 0) {
                                textWidth += spread;
                                clipWidth += clipSpread;
                                // --col moves back onto the last column counted, as on the left
                                // side.
                                if (allBlank && --col > endColumn) {
                                    borderMatrix.markOverflow(data.row, col, true, false);
                                }
                                if (clipSpread > 0) {
                                    borderMatrix.markOverflow(data.row, data.firstColumn, false, true);
                                }
                            }
                        }
                        // The x positions are copied into a plain array stored on the entry, so
                        // later draws of the row reuse them.
                        int[] lines = new int[wrapAtX.size()];
                        for (int i = lines.length - 1; i >= 0; i--) {
                            lines[i] = wrapAtX.get(i);
                        }
                        data.gridLineXs = lines;
                        data.clipX = clipLeft;
                        data.clipWidth = clipWidth;
                        data.textX = textLeft;
                        data.textWidth = textWidth;
                        break;
                    }
                    // Grid lines between the columns of the run itself are hidden under the same
                    // no-fill rule.
                    if (prevFormat.fillPattern == 0 && columnFormat.fillPattern == 0) {
                        wrapAtX.add(lineX);
                    }
                    lineX += measureColumnSpan(lm, colSpans, column, fc, lc);
                    column++;
                    prevFormat = columnFormat;
                }
            }
            // Hide the grid lines crossed by the flowing text.
            if (data.gridLineXs != null) {
                int[] lines = data.gridLineXs;
                for (int j = lines.length - 1; j >= 0; j--) {
                    int wrapX = lines[j];
                    if (!book.isRightToLeft()) {
                        float lineX = wrapX;
                        // The line is drawn in the request's background colour over the grid line
                        // at that x.
                        back.drawLine(lineX, y_, lineX, bottom, gridLine);
                    }
                }
            }
            temp.set(fill);
            int clipX = data.clipX;
            CellFormat format = data.format;
            // For alignments with any of the bits 0x14000000, the text is laid out in the cell's
            // own width rather than the spread width.
            int textWidth = (format.flags & 0x3f800000 & 0x14000000) != 0 ? data.width : data.textWidth;
            if (book.isRightToLeft()) {
                clipX = viewWidth - (clipX + data.clipWidth);
            }
            float bottomF = bottom;
            RectF push_cliprect = new RectF(clipX, y_, clipX + data.clipWidth, bottomF);
            int sc = back.save();
            back.clipRect(push_cliprect);
            int textX = data.textX;
            if (book.isRightToLeft()) {
                textX = viewWidth - (textX + data.textWidth);
            }
            if (cachePictures) {
                if (book.isRightToLeft()) {
                    lastX = viewWidth - (lastX + data.width);
                }
                CellPicture pict;
                if (pictures != null) {
                    pict = pictures.get(data.column);
                } else {
                    pict = null;
                }
                // A ScaledCellPicture is recorded unless one is already cached; any other picture
                // under this key is replaced. The width it stores is what drawCellRow uses on the
                // next paint to queue the cell again.
                if (pict == null || !pict.isScaled()) {
                    ScaledCellPicture scaled = new ScaledCellPicture();
                    Canvas recorder = scaled.beginRecording(data.width, height);
                    Canvas back_ = usePrintCanvas ? new PdfCanvas(recorder) : recorder;
                    // The text is recorded offset by textX minus the cell's x, so text spreading
                    // left starts at a negative x inside the picture.
                    scaled.textWidth = renderText(back_, temp, data.cell, format, 0, textX - lastX, 0, textWidth, height,
                            false, data.row, data.column);
                    scaled.recordedZoom = zoom;
                    scaled.endRecording();
                    if (pictures == null) {
                        pictures = new SparseArray<>();
                        pictureCache.put(data.row, pictures);
                    }
                    pictures.put(data.column, scaled);
                    pict = scaled;
                }
                // The picture is drawn into the cell rectangle, and the clip set above limits what
                // shows.
                cliprect.set(lastX, y, lastX + data.width, bottomF);
                back.drawPicture(pict, cliprect);
            } else {
                renderText(back, temp, data.cell, format, 0, textX, y, textWidth, height, false, data.row, data.column);
            }
            back.restoreToCount(sc);
        }
    }

    /**
     * Simply delegates
     */
    private float drawText(Canvas canvas, Paint paint, Cell ct, CellFormat ci, int shift, int x, int y, int width,
            int height, boolean deferOverflow, int row, int column) {
        // Forwards to renderText with deferOverflow set to true. drawCellRow relies on a negative
        // result to queue text that does not fit.
        return renderText(canvas, paint, ct, ci, shift, x, y, width, height, true, row, column);
    }

    /**
     * All text that needs to be drawn goes through here.
     *
     * @param deferOverflow when set, fill-aligned text returns the negated
     * width instead of being drawn.
     */
    private float renderText(Canvas canvas, Paint paint, Cell ct, CellFormat ci, int shift, int x, int y, int width,
            int height, boolean deferOverflow, int row, int column) {
        // Returns 0 when the width is zero or the cell is null or blank. Otherwise it returns the
        // width drawn, or a negative width when the text is to be drawn later by drawCellList.
        // Cells of type 2 go through the text path, with rich text runs, multi-line text and
        // joining of lines. Types 1, 33, 25 and 17 are fitted by formatNumber. Other types use the
        // formatter only when a number format applies, and otherwise their display text.
        if (width != 0 && ct != null && !CalcUtil.isBlank(ct)) {
            com.tf.cvcalc.doc.Workbook document_ = this.document;
            ColumnFormat columnFormat = sheet.getFont(ci);
            int orientation = ci.flags & 0x3f800000;
            // Any of the bits in 0x28640000 turns on line wrapping.
            boolean wrap = (ci.flags & 0x28640000) != 0;
            short type = ct.getType();
            short numberFormat = ci.numberFormatIndex;
            // Text goes through the formatter when a number format index is set or the cell type
            // is 8, 4 or 3.
            boolean formatted = numberFormat != 0 || type == 8 || type == 4 || type == 3;
            int defaultOrientation = 33554432;
            int textColor;
            String s;
            if (type == 2) {
                String raw;
                if (!formatted) {
                    raw = ct.getText(document_, true);
                    // Without a number format, the alignment is resolved from the text content
                    // itself.
                    orientation = PaintUtils.resolveAlignment(raw, (0x11000000 & orientation) != 0,
                            orientation == 33554432, orientation == 8388608, orientation);
                    // A text colour of 0 means setTextColor uses the font's colour.
                    textColor = 0;
                } else {
                    CellText formatter = textFormatter;
                    formatter.load(document_, sheet, ct, numberFormat);
                    raw = formatter.getText();
                    textColor = formatter.getExtra();
                }
                s = PaintUtils.normalizeText(raw);
                // For alignment 67108864 the lines are joined into one. A string made only of line
                // breaks returns 0 and draws nothing.
                if (orientation == 67108864) {
                    // join the lines of fill-aligned text
                    if (s.indexOf(10) >= 0) {
                        StringBuilder builder = new StringBuilder(s.length());
                        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('\n');
                        splitter.setString(s);
                        while (splitter.hasNext()) {
                            builder.append(splitter.next());
                        }
                        if (builder.length() == 0) {
                            return 0.0F;
                        }
                        s = builder.toString();
                    }
                } else {
                    if (!formatted) {
                        // rich text
                        FontRun[] runs = document_.getTextRuns(ct.getStringIndex());
                        if (runs != null) {
                            byte indent = (byte) ci.getIndent();
                            int verticalAlignment = ci.getVerticalAlignment();
                            boolean mirrored = sheet.isRightToLeft();
                            float currentZoom = zoom;
                            FormatTable fonts = this.document.formatTable;
                            TextLayoutBuilder layout = TextLayoutBuilder.obtain(paint, currentZoom);
                            ArrayList<TextLayoutBuilder> lines = PaintUtils.buildRichTextLines(layout, fonts,
                                    columnFormat, s, runs, currentZoom);
                            // Multi-line rich text is drawn line by line and its layouts recycled.
                            // When drawing is deferred and the alignment is 268435456, the method
                            // returns minus the cell width instead.
                            if (lines != null) {
                                if (deferOverflow && orientation == 268435456) {
                                    return -width;
                                }
                                PaintUtils.drawRichTextLines(canvas, paint, lines, columnFormat, this.colorPalette,
                                        currentZoom, indent, fontScale, orientation, verticalAlignment, x, y, width, height,
                                        wrap, mirrored);
                                TextLayoutBuilder.recycleAll(lines);
                                return width;
                            }
                            // Single-line rich text returns whatever PaintUtils reports, which may
                            // be negative for text that does not fit.
                            float drawn = PaintUtils.drawRichText(canvas, paint, layout, columnFormat, this.colorPalette,
                                    currentZoom, indent, fontScale, orientation, verticalAlignment, x, y, width, height,
                                    wrap, deferOverflow, mirrored);
                            TextLayoutBuilder.recycle(layout);
                            return drawn;
                        }
                    }
                    if (s.indexOf(10) >= 0) {
                        if (deferOverflow && orientation == 268435456) {
                            return -width;
                        }
                        setTextColor(paint, row, column, columnFormat, textColor);
                        // Wrapped text is split at line breaks and always reports the full width,
                        // so it is never queued as overflow.
                        if (wrap) {
                            PaintUtils.drawLines(canvas, paint, CalcUtil.splitLines(s, '\n'), columnFormat, zoom,
                                    ci.getIndent(), fontScale, orientation, ci.getVerticalAlignment(), x, y, width, height,
                                    wrap, sheet.isRightToLeft());
                            return width;
                        }
                        // Unwrapped text has its line breaks removed and is drawn as one line,
                        // which may come back negative.
                        s = s.replaceAll("\n", "");
                        return PaintUtils.drawText(canvas, paint, s, columnFormat, zoom, ci.getIndent(), fontScale,
                                orientation, ci.getVerticalAlignment(), 0, x, y, width, height, wrap, deferOverflow,
                                !ct.isText(), sheet.isRightToLeft());
                    }
                }
            } else {
                // For non-text cells, drawing is deferred only for alignment 268435456.
                deferOverflow = orientation != 268435456 ? false : deferOverflow;
                if (type != 1 && type != 33 && type != 25 && type != 17) {
                    // Boolean and error cells with alignment 0 take alignment 16777216.
                    if (orientation == 0 && (ct.isBoolean() || ct.isError())) {
                        orientation = 16777216;
                    }
                    if (formatted) {
                        CellText formatter = textFormatter;
                        formatter.load(document_, sheet, ct, numberFormat);
                        s = formatter.getText();
                        textColor = formatter.getExtra();
                    } else {
                        // A null string is replaced by the cell's display text below.
                        s = null;
                        textColor = 0;
                    }
                } else {
                    CellText formatter = textFormatter;
                    formatter.load(document_, sheet, ct, numberFormat);
                    s = formatter.getText();
                    boolean textResult;
                    if (formatted) {
                        textColor = formatter.getExtra();
                        textResult = formatter.isTextResult;
                    } else {
                        textResult = false;
                        textColor = 0;
                    }
                    // Numbers whose result is not text and whose alignment is not 268435456 are
                    // fitted and drawn with drawNumber. An alignment of 0 becomes 33554432.
                    if (!textResult && orientation != 268435456) {
                        int numberOrientation = orientation != 0 ? orientation : defaultOrientation;
                        TextMeasurer measurer = PaintUtils.getMeasurer();
                        measurer.setPaint(paint);
                        PaintUtils.applyFont(paint, columnFormat, zoom);
                        // The measured width plus fontScale is passed as the text width, and the
                        // space available excludes the icon shift.
                        String fitted = formatNumber(s, s != null ? measurer.measure(s) + fontScale : 0.0F, ci, width - shift,
                                measurer, type);
                        setTextColor(paint, row, column, columnFormat, textColor);
                        return PaintUtils.drawNumber(canvas, paint, fitted, columnFormat, zoom, ci.getIndent(), fontScale,
                                numberOrientation, ci.getVerticalAlignment(), shift, x, y, width, height, formatted,
                                sheet.isRightToLeft());
                    }
                }
            }
            if (s == null) {
                s = ct.getDisplayText(document_);
            }
            // Number types that reach this point, with a text result or alignment 268435456, are
            // still fitted, but to the full width.
            if (type == 1 || type == 33 || type == 25 || type == 17) {
                TextMeasurer measurer = PaintUtils.getMeasurer();
                measurer.setPaint(paint);
                // Set the font specific characteristics
                PaintUtils.applyFont(paint, columnFormat, zoom);
                float fWidth = measurer.measure(s);
                s = formatNumber(s, fontScale + fWidth, ci, width, measurer, type);
            }
            setTextColor(paint, row, column, columnFormat, textColor);
            return PaintUtils.drawText(canvas, paint, s, columnFormat, zoom, ci.getIndent(), fontScale, orientation,
                    ci.getVerticalAlignment(), 0, x, y, width, height, wrap, deferOverflow, !ct.isText(),
                    sheet.isRightToLeft());
        }
        return 0.0F;
    }

    private void setTextColor(Paint tempPaint, int row, int column, ColumnFormat columnFormat, int textColor) {
        // A colour from the number format wins when it is non-zero. Otherwise the font's palette
        // colour is made opaque. A font colour exactly equal to Color.BLUE turns violet once the
        // cell's state is marked visited.
        if (textColor != 0) {
            tempPaint.setColor(textColor);
            return;
        }
        int fc = 0xFF000000 | colorPalette.getColor((byte) columnFormat.color);
        if (fc == Color.BLUE) {
            CellState state = sheet.cellStates.findCell(row, column);
            if (state == null || !state.visited) {
                tempPaint.setColor(fc);
                return;
            }
            // visited links are drawn in violet
            tempPaint.setColor(0xFF800080);
        } else {
            tempPaint.setColor(fc);
        }
    }

    /**
     * Fit a number with the general format into the cell width, rounding it
     * or switching to the scientific form, or fill the cell with '#'.
     */
    private String formatNumber(String s, float horizontalStep, CellFormat info, int width, TextMeasurer measurer,
            int formulaResultStatus) {
        // Fitting applies only to the general number format and to types 1, 33, 25 and 17; other
        // general cells are returned unchanged. Text that already fits is returned as it is.
        // Otherwise the number is put in scientific form and its mantissa rounded to the
        // characters that fit, or for decimals the fraction is rounded. Any failure falls through
        // to padWithHashes with the original text.
        String formattedValue = s;
        if (document.formatter.isGeneral(((NumberFormat2) document.numberFormats.getFormat(info.numberFormatIndex)).pattern)) {
            if (formulaResultStatus != 1 && formulaResultStatus != 33 && formulaResultStatus != 25
                    && formulaResultStatus != 17) {
                return formattedValue;
            }
            try {
                if (measurer.measure(s) < width) {
                    return s;
                }
                String toScientificStr = toScientific(s.toCharArray());
                char[] sciArray = toScientificStr.toCharArray();
                int index = toScientificStr.indexOf("E");
                // Numbers that already carry an exponent, and whole numbers, which toScientific
                // gives one, take this branch.
                if (index >= 0) {
                    boolean bNegativeExponent = sciArray[index + 1] == '-';
                    // The parsed value is discarded. A mantissa that cannot be parsed throws and
                    // ends in the fallback below.
                    Double.parseDouble(toScientificStr.substring(0, index));
                    int expDigits = countDigits(sciArray, viewWidth, measurer);
                    // add a check for a negative in the mantissa
                    if (sciArray[0] == '-') {
                        // A negative mantissa with no room for digits becomes "-0" when the
                        // exponent is negative.
                        if (expDigits <= 0) {
                            if (bNegativeExponent) {
                                toScientificStr = "-0";
                            }
                            return padWithHashes(width, horizontalStep, measurer, toScientificStr);
                        }
                        if (expDigits == 1) {
                            toScientificStr = roundToDigits(toScientificStr.substring(0, index), expDigits)
                                    + toScientificStr.substring(index, toScientificStr.length());
                            return padWithHashes(width, horizontalStep, measurer, toScientificStr);
                        }
                    } else {
                        if (expDigits <= 0) {
                            if (bNegativeExponent) {
                                toScientificStr = "0";
                            }
                            return padWithHashes(width, horizontalStep, measurer, toScientificStr);
                        }
                        if (expDigits == 1) {
                            toScientificStr = roundToDigits(toScientificStr.substring(0, index), expDigits)
                                    + toScientificStr.substring(index, toScientificStr.length());
                            return padWithHashes(width, horizontalStep, measurer, toScientificStr);
                        }
                    }
                    // One character fewer than the count is kept as significant digits of the
                    // mantissa.
                    String mantissa = toScientificStr.substring(0, index);
                    expDigits--;
                    toScientificStr = roundToDigits(mantissa, expDigits)
                            + toScientificStr.substring(index, toScientificStr.length());
                    return padWithHashes(width, horizontalStep, measurer, toScientificStr);
                }
                // Decimals without an exponent come back from toScientific unchanged.
                double doubValue = Double.parseDouble(toScientificStr);
                int expDigits = countDigits(sciArray, width, measurer);
                int dotIndex = toScientificStr.indexOf(".");
                // The integer part itself does not fit, so it is rewritten in scientific form and
                // rounded to the digits that fit. A negative value gives one digit to the sign.
                if (expDigits < dotIndex) {
                    // the integral part does not fit, round into the scientific format
                    String integral = toScientific(toScientificStr.substring(0, dotIndex).toCharArray());
                    char[] integralArray = integral.toCharArray();
                    int integralIndex = integral.indexOf("E");
                    int desiredWidth = (int) measurer.measure(s.substring(0, integralIndex));
                    Double.parseDouble(integral.substring(0, integralIndex));
                    int digits = countDigits(integralArray, desiredWidth, measurer);
                    int kept = doubValue < 0.0 ? digits - 1 : digits;
                    return padWithHashes(width, horizontalStep, measurer, roundToDigits(integral.substring(0, integralIndex), kept)
                            + integral.substring(integralIndex, integral.length()));
                }
                // Prefixing the fraction with "1." lets rounding carry into the integer part.
                // Example: 12.96 with room for 3 characters rounds "1.96" to "2.0", so whole is 11
                // + 2 and the result is "13.0". A negative value whose integer part becomes 0 gets
                // its sign back below.
                long i = Long.parseLong(toScientificStr.substring(0, dotIndex)) - 1L;
                String roundNums = roundToDigits("1." + toScientificStr.substring(dotIndex + 1), expDigits - dotIndex + 1);
                long whole = i + Integer.parseInt(roundNums.substring(0, 1));
                String result = whole + roundNums.substring(1);
                if (whole == 0L && doubValue < 0.0) {
                    result = "-" + result;
                }
                // The text is measured again, because rounding changed its width.
                horizontalStep = measurer.measure(result);
                return padWithHashes(width, horizontalStep, measurer, result);
            } catch (Exception e) {
                // fall back to the unformatted value
            }
        }
        formattedValue = padWithHashes(width, horizontalStep, measurer, s);
        return formattedValue;
    }

    /**
     * When the text is wider than the cell, or missing, it is replaced by as many '#' as fit. The
     * count starts at one '#' width and adds one per step while below the width. Example: a
     * 7-pixel '#' in a 30-pixel cell gives positions 7, 14, 21 and 28, so four characters.
     */
    private static String padWithHashes(int width, float textWidth, TextMeasurer measurer, String s) {
        // If there is not enough room fill with ####
        if (textWidth > width || s == null) {
            StringBuffer str = new StringBuffer();
            float floatValue = measurer.measure("#");
            for (int digit = (int) floatValue; digit < width; digit = (int) (digit + floatValue)) {
                str.append('#');
            }
            s = str.toString();
        }
        return s;
    }

    /**
     * Count how many of the characters fit into the given width.
     */
    private static int countDigits(char[] sciArray, int desiredWidth, TextMeasurer measurer) {
        // Subtracts each character's width from desiredWidth until nothing is left or the
        // characters run out, and returns one less than the number of characters counted. Example:
        // characters 10 pixels wide in 35 pixels count 3 and return 2. A first character that does
        // not fit returns -1.
        int expDigits = 0;
        double exponentPortion = 50.0;
        do {
            desiredWidth = (int) (desiredWidth - measurer.measure("" + sciArray[expDigits]));
            if (desiredWidth <= 0) {
                break;
            }
            if (exponentPortion < 10.0) {
                exponentPortion /= 10.0;
                if (desiredWidth <= 0) {
                    break;
                }
            }
            if (sciArray[expDigits] == '.') {
                exponentPortion /= 10.0;
            }
            expDigits++;
        } while (expDigits != sciArray.length);
        expDigits--;
        return expDigits;
    }

    /**
     * Converts a String decimal representation into a 'scientific'
     * representation with an explicit exponent sign.
     */
    private static String toScientific(char[] cvx) {
        // A whole number without an exponent becomes one digit, a point, the remaining digits and
        // "E+" with their count. Example: "12345" becomes "1.2345E+4" and "-123" becomes
        // "-1.23E+2". Decimals without an exponent are returned unchanged, and an existing
        // exponent gets an explicit '+' unless it is negative, so "1.5E10" becomes "1.5E+10".
        String s = new String(cvx);
        int expPos = s.indexOf("E");
        if (expPos == -1) {
            if (s.indexOf(".") == -1) {
                // no radix point, was a whole number...
                if (cvx[0] == '-') {
                    return s.substring(0, 2) + "." + s.substring(2) + "E+" + (s.length() - 2);
                }
                return s.substring(0, 1) + "." + s.substring(1) + "E+" + (s.length() - 1);
            }
            return s;
        }
        if (s.indexOf("E-") >= 0) {
            return s.substring(0, expPos) + "E-" + s.substring(expPos + 2, s.length());
        }
        return s.substring(0, expPos) + "E+" + s.substring(expPos + 1, s.length());
    }

    /**
     * Rounding behavior when constrained to a certain total number of digits
     * when displaying a numeral.
     *
     * @param number Treated as a double to force precision. Must not have any
     * non-digit characters, or the string will fail parsing.
     */
    private static String roundToDigits(String number, int digits) {
        // Rounds half up to digits - 1 decimal places through floor(v * 10^scale + 0.5) *
        // 10^-scale. Example: "1.96" with 2 digits gives floor(20.1) * 0.1, which is "2.0".
        double v = Double.parseDouble(number);
        int scale = digits - 1;
        // Round half up.
        String s = String.valueOf(Math.floor(v * Math.pow(10.0, scale) + 0.5) * Math.pow(10.0, -scale));
        char[] cv = s.toCharArray();
        // Counts the characters after the decimal point in the rounded text.
        int radixDigits = s.length() - (s.indexOf(".") + 1);
        int total = s.length() - radixDigits + digits;
        if (radixDigits > digits) {
            // Run the array rounding if we have more than digits after the radix.
            int length = total - 1;
            char[] cvs = new char[length];
            // When the rounded text has more decimals than digits, it is cut to total - 1
            // characters. A '9' at the cut position carries one upward through trailing '9's,
            // skipping the decimal point.
            boolean carry = cv[length] == '9';
            // Go backwards...
            for (int i = total - 2; i >= 0; i--) {
                if (carry && cv[i] == '9') {
                    cvs[i] = '0';
                } else if (carry && cv[i] != '.') {
                    cvs[i] = (char) (cv[i] + 1);
                    carry = false;
                } else {
                    cvs[i] = cv[i];
                }
            }
            return new String(cvs);
        }
        return s;
    }

    /**
     * Draw the merged cell areas over the canvas.
     */
    private void drawCellGrid(Canvas back, DrawRequest dr) {
        // Draws each merged area that overlaps the visible rows and columns as one cell, using the
        // top-left cell's value and format with conditional formats applied. It then rewrites
        // BorderMatrix so that only the area's outer edges keep borders and its interior ones are
        // cleared, and queues the area's diagonals for drawBorders. Areas are keyed by their index
        // in the sheet's list, both for rectCache and for the comment lookup.
        Workbook document_ = this.document;
        Sheet book = dr.sheet;
        List<CellArea> areas = book.mergedAreas;
        int cellAreaLim = areas.size();
        if (cellAreaLim <= 0) {
            return;
        }
        LayoutMetrics lm = dr.layout;
        ColorTable cf = dr.colorTable;
        int firstRow = dr.firstRow;
        int firstColumn = dr.firstColumn;
        int scrollX = dr.scrollX;
        int scrollY = dr.scrollY;
        int backgroundColor = dr.backgroundColor;
        Paint tf = this.fillPaint;
        Paint grid = cellPaint;
        Paint temp = this.tempPaint;
        int rowLim = ((RowSpan) dr.rowSpans.last()).row;
        int colLim = ((ColumnSpan) dr.columnSpans.last()).column;
        CommentList cm = book.getComments();
        ConditionalFormats bc = book.conditionalFormats;
        RectF cliprect = tempRect;
        for (int i = 0; i < cellAreaLim; i++) {
            CellArea area = areas.get(i);
            // Entries may be null, and the index of every entry is still used as the rectCache
            // key.
            if (area == null) {
                continue;
            }
            int firstAreaRow = area.firstRow;
            // Areas entirely below, to the right of, above or to the left of the visible block are
            // skipped.
            if (firstAreaRow > rowLim) {
                continue;
            }
            int firstAreaColumn = area.firstCol;
            if (firstAreaColumn > colLim) {
                continue;
            }
            int limAreaRow = area.lastRow;
            if (limAreaRow < firstRow) {
                continue;
            }
            int areaLimColumn = area.lastCol;
            if (areaLimColumn < firstColumn) {
                continue;
            }
            Rect rect = rectCache.get(i);
            int lastLeft;
            int lastTop;
            int lastRight;
            int lastBottom;
            if (rect != null) {
                // move the cached rectangle into the frozen pane coordinates
                int ss = dr.freezeFlags;
                int left = rect.left;
                int top = rect.top;
                // Cached rectangles are shifted for the frozen-pane flags: bit 1 subtracts the
                // frozen width, when positive, and the second column offset, and bit 2 does the
                // same with the heights. The rectangle is moved in place inside the cache, and the
                // end of the loop adds the same offsets back.
                if ((ss & 1) == 1) {
                    if (lm.frozenWidth > 0) {
                        left -= lm.frozenWidth;
                    }
                    left -= lm.columnOffsets[1];
                }
                if ((ss & 2) == 2) {
                    if (lm.frozenHeight > 0) {
                        top -= lm.frozenHeight;
                    }
                    top -= lm.rowOffsets[1];
                }
                rect.offset(left - rect.left, top - rect.top);
                lastLeft = rect.left;
                lastTop = rect.top;
                lastRight = rect.right;
                lastBottom = rect.bottom;
            } else {
                // Positions are shifted one pixel up and left, like the row origins in paintSheet.
                lastLeft = lm.getColumnX(firstAreaColumn, firstColumn, scrollX) - 1;
                lastTop = lm.getRowY(firstAreaRow, firstRow, scrollY) - 1;
                lastRight = lm.getColumnX(areaLimColumn + 1, firstColumn, scrollX) - 1;
                lastBottom = lm.getRowY(limAreaRow + 1, firstRow, scrollY) - 1;
                rect = new Rect(lastLeft, lastTop, lastRight, lastBottom);
            }
            // The right and bottom edges are clamped to the view, and an area clamped to nothing
            // is skipped.
            int right = Math.min(lastRight, viewWidth);
            int bottom = Math.min(lastBottom, viewHeight);
            if (lastLeft > right || lastTop > bottom) {
                continue;
            }

            // The area takes the format and conditions of its top-left cell.
            Row ct = getRowStyle(book, firstAreaRow);
            Cell cv = ct.getCell(firstAreaColumn);
            ColumnRange cellValue = valueCache.contains(firstAreaColumn) ? (ColumnRange) valueCache.get(firstAreaColumn)
                    : book.getColumns().findRange(firstAreaColumn);
            ArrayList<CellCondition> crs = bc.getConditions(document_, dr.formatContext, firstAreaRow, firstAreaColumn);
            int cfi2 = bc.applyFormat(document_, crs, resolveFormatIndex(book, ct, cellValue, cv));
            CellFormat ci = (CellFormat) document_.cellFormats.get(cfi2);
            int xx;
            int xr;
            if (book.isRightToLeft()) {
                xx = viewWidth - lastRight;
                xr = viewWidth - lastLeft;
                right = Math.min(xr, viewWidth);
            } else {
                xx = lastLeft;
                xr = lastRight;
            }
            // Without a fill, the interior is painted in the background colour starting one pixel
            // in, which hides the grid lines of the covered cells and keeps the left and top
            // edges.
            if (!drawCellBackground(back, lm, grid, ci, cf, cv, xx, lastTop, right - xx, bottom - lastTop, crs)) {
                // cover the grid lines inside the area
                grid.setColor(backgroundColor);
                grid.setStyle(Paint.Style.FILL);
                back.drawRect(xx + 1, lastTop + 1, right, bottom, grid);
            }
            // Only a non-blank top-left cell gives the area a bar, icon or text.
            if (!CalcUtil.isBlank(cv)) {
                float startX = xx;
                float startY = lastTop;
                RectF push_cliprect = new RectF(startX, startY, right, bottom);
                int sc = back.save();
                back.clipRect(push_cliprect);
                temp.set(tf);
                // The unclamped bounds are used, so the content is laid out over the whole area
                // even where the view cuts it off.
                int gHeight = lastBottom - lastTop;
                int gWidth = xr - xx;
                drawDataBar(back, lm, cv, xx, lastTop, gWidth, gHeight, crs);
                int offset = (int) drawIcon(back, lm, cv, xx, lastTop, gWidth, gHeight, crs);
                if (ConditionalFormats.isTextVisible(crs)) {
                    if (cachePictures) {
                        CellPicture pict = getCachedPicture(firstAreaRow, firstAreaColumn);
                        // Only an OpaqueCellPicture is reused; a picture of another kind stored by
                        // the row paths under this key is recorded over.
                        if (pict == null || !pict.isOpaque()) {
                            pict = new OpaqueCellPicture();
                            Canvas recorder = pict.beginRecording(gWidth, gHeight);
                            renderText(usePrintCanvas ? new PdfCanvas(recorder) : recorder, temp, cv, ci, offset, 0, 0,
                                    gWidth, gHeight, false, firstAreaRow, firstAreaColumn);
                            pict.endRecording();
                            putCachedPicture(firstAreaRow, firstAreaColumn, pict);
                        }
                        cliprect.set(startX, startY, xr, lastBottom);
                        back.drawPicture(pict, cliprect);
                    } else {
                        renderText(back, temp, cv, ci, offset, xx, lastTop, gWidth, gHeight, false, firstAreaRow,
                                firstAreaColumn);
                    }
                }
                back.restoreToCount(sc);
            }

            // Record the outer borders of the area and clear its interior borders.
            int startPriorRow = Math.max(firstAreaRow, firstRow);
            int lastRow = Math.min(limAreaRow, rowLim);
            int firstPriorColumn = Math.max(firstAreaColumn, firstColumn);
            int lastColumn = Math.min(areaLimColumn, colLim);
            for (; startPriorRow <= lastRow; startPriorRow++) {
                Row rowCells = getRowStyle(book, startPriorRow);
                for (int column = firstPriorColumn; column <= lastColumn; column++) {
                    ColumnRange columnRange = (ColumnRange) valueCache.get(column);
                    Cell areaCell = rowCells.getCell(column);
                    CellFormat format = (CellFormat) document_.cellFormats.get(resolveFormatIndex(book, rowCells,
                            columnRange, areaCell));
                    // On the area's top edge the top border is written unless the cell above
                    // already has the same bottom border style and colour. Row 0 always writes it.
                    if (startPriorRow == area.firstRow) {
                        boolean writeBorder;
                        if (startPriorRow > 0) {
                            CellFormat priorCI = getCellFormat(book, startPriorRow - 1, column);
                            writeBorder = !(format.topBorderStyle == priorCI.bottomBorderStyle && format.topBorderColor == priorCI.bottomBorderColor);
                        } else {
                            writeBorder = true;
                        }
                        if (writeBorder) {
                            borderMatrix.putTopBorder(startPriorRow, column, format.topBorderStyle, format.topBorderColor);
                        }
                    } else { // interior border
                        borderMatrix.clearTopBorder(startPriorRow, column);
                    }
                    // The left edge follows the same rule against the right border of the cell to
                    // its left; column 0 always writes it.
                    if (column == area.firstCol) {
                        boolean writeBorder;
                        if (column > 0) {
                            CellFormat priorCI = getCellFormat(book, startPriorRow, column - 1);
                            writeBorder = !(format.leftBorderStyle == priorCI.rightBorderStyle && format.leftBorderColor == priorCI.rightBorderColor);
                        } else {
                            writeBorder = true;
                        }
                        if (writeBorder) {
                            borderMatrix.putLeftBorder(startPriorRow, column, format.leftBorderStyle, format.leftBorderColor);
                        }
                    } else { // interior border
                        borderMatrix.clearLeftBorder(startPriorRow, column);
                    }
                    if (startPriorRow == area.lastRow) {
                        // A cell's bottom and right borders are stored as the next row's top and
                        // the next column's left; inside the area they are cleared.
                        borderMatrix.putTopBorder(startPriorRow + 1, column, format.bottomBorderStyle, format.bottomBorderColor);
                    } else { // interior border
                        borderMatrix.clearTopBorder(startPriorRow + 1, column);
                    }
                    if (column == area.lastCol) {
                        borderMatrix.putLeftBorder(startPriorRow, column + 1, format.rightBorderStyle, format.rightBorderColor);
                    } else { // interior border
                        borderMatrix.clearLeftBorder(startPriorRow, column + 1);
                    }
                }
            }
            // queue the diagonal borders of the area
            BorderMatrix bm = borderMatrix;
            // The area's diagonal borders are queued with its full rectangle and drawn at the end
            // of drawBorders.
            BorderMatrix.BorderSpan bn = BorderMatrix.BorderSpan.create(lastLeft, lastRight, lastTop, lastBottom, ci);
            bm.spans.add(bn);
            CellComment annotation = null;
            // At most the first comment found inside the area is used; its marker goes at the
            // area's top-right corner, mirrored on right-to-left sheets.
            if (cm.size() > 0) {
                Iterator<CellComment> iterator = cm.find(area);
                if (iterator.hasNext()) {
                    annotation = iterator.next();
                }
                if (annotation != null) {
                    drawCommentTriangle(back, book.isRightToLeft() ? viewWidth - xr : xr, lastTop);
                }
            }

            // store the rectangle without the frozen pane offsets
            int ss = dr.freezeFlags;
            int left = rect.left;
            int top = rect.top;
            if ((ss & 1) == 1) {
                if (lm.frozenWidth > 0) {
                    left += lm.frozenWidth;
                }
                left += lm.columnOffsets[1];
            }
            if ((ss & 2) == 2) {
                if (lm.frozenHeight > 0) {
                    top += lm.frozenHeight;
                }
                top += lm.rowOffsets[1];
            }
            rect.offset(left - rect.left, top - rect.top);
            // The rectangle is cached without the frozen-pane offsets and reused on later paints
            // until clearRectCache or clearCaches is called.
            rectCache.put(i, rect);
        }
    }

    /**
     * A picture of a cell's text recorded for the given size and zoom.
     */
    private static final class ScaledCellPicture extends CellPicture {
        /**
         * Width of the text as returned by renderText when recording, and the zoom in effect then.
         * drawCellRow scales the width by the ratio of the current zoom to the recorded one.
         */
        float textWidth;
        float recordedZoom;

        /**
         * Marks pictures recorded by drawCellList for overflowing text, which drawCellRow turns
         * back into a negative width so the cell is queued again.
         */
        @Override
        final boolean isScaled() {
            return true;
        }
    }

    /**
     * A picture of the text of a merged area.
     */
    private static final class OpaqueCellPicture extends CellPicture {
        /**
         * Marks merged-area pictures; drawCellGrid records over any other kind stored under the
         * same row and column.
         */
        @Override
        final boolean isOpaque() {
            return true;
        }
    }

    /**
     * One row and column key holds at most one picture, so each drawing path checks these flags to
     * decide whether the stored picture was recorded its way.
     */
    private static class CellPicture extends Picture {
        boolean isOpaque() {
            return false;
        }

        boolean isScaled() {
            return false;
        }
    }

    /**
     * A cell whose text flows over its neighbours, drawn after the row.
     */
    private static final class CellInfo2 {
        /**
         * The overflowing cell, its effective format after conditional formats, and its row and
         * column.
         */
        Cell cell;
        CellFormat format;
        int row;
        int column;
        /** The first column covered by the text. */
        int firstColumn;
        /** The last column covered by the text. */
        int lastColumn;
        /** The width the text needs. */
        float textExtent;
        /** The x position of the cell. */
        int x;
        /** The width of the cells covered. */
        int width;
        /** The x positions of the grid lines hidden by the text. */
        int[] gridLineXs;
        /** The list of conditional formats that apply to this cell. */
        List<CellCondition> conditions;
        /** The clip area of the text. */
        int clipX = -1;
        /**
         * Left edge and width of the area the text may cover, -1 until drawCellList computes them;
         * the left edge is in unmirrored coordinates.
         */
        int clipWidth = -1;
        /** The area the text is laid out in. */
        int textX = -1;
        /**
         * Position and width used to lay out the text, which may reach past the clip when
         * non-blank neighbours cut it off.
         */
        int textWidth = -1;
        /** Whether the text starts with a right-to-left character. */
        boolean rtl = false;
    }
}
