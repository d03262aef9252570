/*
 * Keeps the viewport's scroll position, zoom and frozen counts in step with the sheet, and draws
 * from them. Changes arrive as named property change events: gestures and scroll calls wrap them
 * with CVMutableEvent and hand them to the notifier. propertyChange applies them, clears the
 * renderer's caches when cell data or layout changes, and calls updateHeaders to lay the headers
 * out again. onDraw fills LayoutMetrics and one reused DrawRequest each frame, then paints up to
 * four clipped panes, the shapes, the column header and the resize indicator, and finally clears
 * dirty.
 */
package com.tf.thinkdroid.calc.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.tf.cvcalc.doc.Sheet;
import com.tf.cvcalc.doc.Workbook;
import com.tf.spreadsheet.doc.CellRange;
import com.tf.spreadsheet.doc.CellSelection;
import com.tf.thinkdroid.calc.util.CalcUtil;
import com.tf.thinkdroid.calc.viewer.R;
import com.tf.thinkdroid.calcchart.EventNotifier;
import com.tf.thinkdroid.calcchart.util.CVMutableEvent;
import com.tf.thinkdroid.calcchart.view.util.PaintUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The sheet of the workbook as the viewer shows it: the column header, the row header, the corner
 * (SheetHeaderView), the cells of up to four panes (frozen rows and columns) painted by the
 * CellGridRenderer, and the selection. SurfaceBookView lays it out and draws it off-screen from its
 * render thread; the touches come from the surface. What the user does becomes property change
 * events that go to the activity (the notifier) and come back through the render thread's queue
 * to {@link #propertyChange(PropertyChangeEvent)}.
 */
public class BookView extends ViewGroup implements PropertyChangeListener, EventNotifier {

    /** The sheet's limits as an index range. */
    public final class GridLimits {
        /**
         * Reads the maximum column from the viewport's current SheetLayout on each call, so it
         * follows sheet changes made through setSheet.
         */
        public int lastIndex() {
            return viewport.layout.getMaxColumn();
        }
    }

    public Workbook workbook;
    public Sheet sheet;

    public final Viewport viewport;

    /** The active cell of the selection. */
    public final CellRange cursor = new CellRange();

    /**
     * Changed through setSelectionMode, which also sets startHandleVisible and endHandleVisible to
     * the same value.
     */
    public boolean selectionMode = false;
    public boolean selectionActive = true;
    public boolean topHandleActive;
    public boolean bottomHandleActive;
    public boolean leftHandleActive;
    public boolean rightHandleActive;
    public boolean cornerHandleActive;
    public boolean startHandleVisible;
    public boolean endHandleVisible;

    /** Set when the next frame must redraw everything (the sheet or its data changed). */
    public boolean dirty = true;
    /** Set by the find when a match was found in another sheet. */
    public boolean found = false;
    /** Whether the zoom follows the sheet's own; a zoom picked by the user turns it off. */
    public boolean autoZoom = true;

    /**
     * Its caches are cleared whenever zoom, sheet, frozen panes or cell data change. Only its rect
     * cache is cleared on scrolls and before each pane is painted.
     */
    private final CellGridRenderer renderer;
    private final LayoutMetrics metrics;
    /**
     * A single DrawRequest is reused for every pane and frame; onDraw overwrites its fields each
     * time.
     */
    private final DrawRequest request = new DrawRequest();
    private final SheetView sheetView;
    private final RowHeaderView rowHeader;
    private final SheetHeaderView cornerView;
    private final SelectionView selectionView;

    private final Paint headerPaint;
    private final Paint headerLinePaint;
    private final Paint headerTextPaint;
    private final Paint headerHighlightPaint;
    private final Paint gridPaint;
    private final Paint indicatorPaint;
    private final Rect tempRect = new Rect();

    /**
     * Null until setEventNotifier is called; while null, fireEvent drops events and handleEvent
     * applies them directly.
     */
    private EventNotifier notifier;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The zoom at the start of a pinch. pinchZoom then multiplies in each step's scale factor from
     * here.
     */
    private float pinchStartZoom = 1.0F;
    private float pinchZoom = 1.0F;
    private boolean findHighlight;
    private boolean showDialog;
    private Object shapeTrackerTarget;
    /** The y of the row height indicator while a row is resized; -1 when none. */
    private int rowHeightIndicator = -1;

    public BookView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; without this the grid, the column header and the
        // shapes would never be painted.
        setWillNotDraw(false);
        viewport = new Viewport(this, context);
        metrics = new LayoutMetrics(context);
        renderer = new CellGridRenderer(context);
        float density = context.getResources().getDisplayMetrics().density;

        headerPaint = new Paint();
        headerPaint.setColor(getResources().getColor(R.color.calc_header_color_background));
        headerLinePaint = new Paint();
        headerLinePaint.setColor(getResources().getColor(R.color.calc_header_color_line));
        headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerTextPaint.setColor(getResources().getColor(R.color.calc_header_color_text));
        headerTextPaint.setTextSize(getResources().getDimension(R.dimen.calc_header_text_size));
        headerHighlightPaint = new Paint();
        headerHighlightPaint.setColor(getResources().getColor(R.color.calc_header_color_highlight));
        gridPaint = new Paint();
        gridPaint.setColor(getResources().getColor(R.color.calc_grid_color));
        indicatorPaint = new Paint();
        indicatorPaint.setColor(getResources().getColor(R.color.calc_selection_box));
        // The stroke is 2 dp wide, e.g. 3 px at density 1.5.
        indicatorPaint.setStrokeWidth(2 * density);

        // Only the selection, the row header and the corner are child views; onDraw paints the
        // cells and the column header. The selection is added first, so the headers are drawn over
        // it.
        sheetView = new SheetView(context);
        rowHeader = new RowHeaderView(context, 1);
        cornerView = new SheetHeaderView(context, this);
        selectionView = new SelectionView(this, context);
        addView(selectionView);
        addView(rowHeader);
        addView(cornerView);

        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /** The listener of the view's events: the activity, which queues them for the render thread. */
    public void setEventNotifier(EventNotifier notifier) {
        this.notifier = notifier;
        // The corner posts through this view rather than straight to the notifier, so its events
        // also pass fireEvent's null check.
        cornerView.setEventNotifier(this);
    }

    @Override
    public void fireEvent(PropertyChangeEvent event) {
        if (notifier != null) {
            notifier.fireEvent(event);
        }
    }

    /** What the headers post (their dispatcher). */
    public void dispatch(PropertyChangeEvent event) {
        fireEvent(event);
    }

    public void setWorkbook(Workbook workbook) {
        this.workbook = workbook;
        // The workbook must be non-null. A null active sheet leaves the view empty, because
        // setSheet returns early.
        setSheet(workbook.getActiveSheet());
    }

    /** Shows the sheet: its zoom, frozen panes and selection; the caches start over. */
    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
        if (sheet == null) {
            return;
        }
        // A sheet zoom of zero or less falls back to 1.0.
        float z = sheet.getZoom();
        if (z <= 0) {
            z = 1.0F;
        }
        viewport.layout.set(sheet, z);
        viewport.setZoom(z);
        // The offsets are the pixel scroll inside the first visible row and column; resetting them
        // starts the new sheet on a cell boundary.
        viewport.rowOffset = 0;
        viewport.columnOffset = 0;
        viewport.frozenRows = sheet.isFreezePanes() ? sheet.getFrozenRows() : 0;
        viewport.frozenColumns = sheet.isFreezePanes() ? sheet.getFrozenColumns() : 0;
        // the scrolling pane starts after the frozen rows and columns
        viewport.firstRow = viewport.frozenRows;
        viewport.firstColumn = viewport.frozenColumns;
        // The cached metrics and rendered cells belong to the previous sheet, so both caches are
        // dropped.
        metrics.clearCaches();
        renderer.clearCaches();
        CellSelection selection = sheet.getSelection();
        if (selection != null) {
            // The cursor collapses to the active cell only; the full selected range goes to
            // selectionView.
            cursor.set(selection.getRow(), selection.getCol(), selection.getRow(), selection.getCol());
            selectionView.setRange(selection);
            viewport.scrollToCell(selection.getRow(), selection.getCol(), false);
        }
        updateHeaders();
        dirty = true;
    }

    public void refresh() {
        refresh(false);
    }

    /** Lays the view out again and redraws it (from the render thread's next frame). */
    public void refresh(boolean clearCaches) {
        if (clearCaches) {
            renderer.clearCaches();
            metrics.clearCaches();
        }
        dirty = true;
        updateHeaders();
        // The paintAndRun event is posted with an empty Runnable, so its only effect here is the
        // frame it asks the render thread for.
        fireEvent(CVMutableEvent.obtain(this, "paintAndRun", null, new Runnable() {
            @Override
            public void run() {
            }
        }));
    }

    /**
     * Frees only the renderer's and the metrics' caches; the workbook, the sheet and the viewport
     * state are kept.
     */
    public void releaseResources() {
        renderer.clearCaches();
        metrics.clearCaches();
    }

    public void setRedrawNeeded(boolean redraw) {
        // Passing false only clears the flag and requests no frame.
        dirty = redraw;
        if (redraw) {
            refresh(false);
        }
    }

    public void setFindHighlight(boolean highlight) {
        this.findHighlight = highlight;
        refresh(false);
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setShapeTrackerTarget(Object target) {
        this.shapeTrackerTarget = target;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        startHandleVisible = selectionMode;
        endHandleVisible = selectionMode;
    }

    public boolean isTablet() {
        // Masks out the screen-size bits and compares them as numbers. The size constants rise
        // with screen size, so large and extra-large layouts both count.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public GridLimits getGridLimits() {
        return new GridLimits();
    }

    /** The width of the right inset that right-to-left sheets mirror across (none here). */
    public int getRightInset() {
        return 0;
    }

    /**
     * 3 is the row header's width, 1 and 2 the grid's; a larger index is the x of that column's
     * right edge.
     */
    public int widthOf(int index) {
        if (index == 3) {
            return viewport.headerWidth;
        }
        if (index == 1 || index == 2) {
            return getWidth() - viewport.headerWidth;
        }
        // Index 0 also falls through to here and gives getColumnX(1), the right edge of column 0.
        return viewport.getColumnX(index + 1);
    }

    /** 3 is the column header's height, 1 and 2 the grid's; a larger index a row's bottom edge. */
    public int heightOf(int index) {
        if (index == 3) {
            return viewport.headerHeight;
        }
        if (index == 1 || index == 2) {
            return getHeight() - viewport.headerHeight;
        }
        return viewport.getRowY(index + 1);
    }

    /** Freezes the rows above and the columns left of the active cell, or unfreezes. */
    public void setFreezePanes(boolean freeze) {
        if (sheet == null) {
            return;
        }
        int rows = 0;
        int columns = 0;
        if (freeze) {
            // Counts the scrolling rows from the top of the pane down to the active cell, then
            // adds the rows already frozen. With none frozen, firstRow 10 and the cursor on row
            // 14, rows is 4; columns are counted the same way.
            rows = Math.max(0, cursor.getRow() - Math.max(viewport.firstRow, viewport.frozenRows)) + viewport.frozenRows;
            columns = Math.max(0, cursor.getCol() - Math.max(viewport.firstColumn, viewport.frozenColumns)) + viewport.frozenColumns;
            // With the cursor at the scrolling pane's top-left both counts are 0, so the cursor's
            // own row and column are used instead. For example, cursor (10, 5) with firstRow 10
            // and firstColumn 5 freezes 10 rows and 5 columns.
            if (rows == 0 && columns == 0) {
                rows = cursor.getRow();
                columns = cursor.getCol();
            }
            int top = viewport.firstRow;
            int left = viewport.firstColumn;
            rows = rows == 0 ? 0 : Math.max(rows, 1);
            // the frozen part starts at the sheet's first row and column
            viewport.firstRow = Math.max(top, rows);
            viewport.firstColumn = Math.max(left, columns);
        }
        // The sheet model and the viewport get the same counts. On unfreeze both are 0, and
        // firstRow and firstColumn stay where they were.
        sheet.setFrozenPanes(rows, columns);
        viewport.frozenRows = rows;
        viewport.frozenColumns = columns;
        viewport.rowOffset = 0;
        viewport.columnOffset = 0;
        renderer.clearCaches();
        updateHeaders();
        // Sent with the sheet as source and the flag as value. propertyChange has no sheetFrozen
        // case of its own; it only passes the event to the row header.
        fireEvent(CVMutableEvent.obtain(sheet, "sheetFrozen", null, Boolean.valueOf(freeze)));
    }

    /** Makes the cell the active one and scrolls to it. */
    public void selectCell(int row, int column, boolean scroll) {
        cursor.set(row, column, row, column);
        if (sheet != null) {
            CellSelection selection = sheet.getSelection();
            // In the model only the active cell changes; the model's selected range is passed to
            // selectionView as it stands.
            selection.setActiveCell(row, column);
            selectionView.setRange(selection);
        }
        if (scroll) {
            scrollToCell(row, column, false);
        }
    }

    public void scrollToCell(int row, int column, boolean top) {
        viewport.scrollToCell(row, column, top);
        renderer.clearRectCache();
        updateHeaders();
        // A zero movedBy asks for a frame. propertyChange skips scrollBy for (0, 0) and only
        // updates the headers.
        fireEvent(CVMutableEvent.obtain(this, "movedBy", null, new java.awt.Point(0, 0)));
    }

    public void scrollTo(int row, int column, boolean select) {
        if (select) {
            selectCell(row, column, false);
        }
        scrollToCell(row, column, false);
    }

    /** Scrolls to the row (home: 0), keeping the column. */
    public void scrollTo(int row) {
        // Clamped so the scrolling pane never starts inside the frozen rows. Row 0 also returns
        // the columns to the first unfrozen one, acting as a home key.
        viewport.firstRow = Math.max(row, viewport.frozenRows);
        viewport.rowOffset = 0;
        if (row == 0) {
            viewport.firstColumn = viewport.frozenColumns;
            viewport.columnOffset = 0;
        }
        scrollToCell(viewport.firstRow, viewport.firstColumn, true);
    }

    /**
     * The height of the first scrolling row, used by moveDown as a one-row step.
     */
    private int rowStep() {
        return viewport.layout.getRowHeight(Math.max(viewport.firstRow, viewport.frozenRows), false);
    }

    private int columnStep() {
        return viewport.layout.getColumnWidth(Math.max(viewport.firstColumn, viewport.frozenColumns), false);
    }

    public void moveUp() {
        // If the pane is scrolled partway into its first row, scrolls back by that offset to the
        // row's top; otherwise by the full height of the row above. For example, rowOffset 7 moves
        // up 7 px, while offset 0 with firstRow 5 moves up by row 4's height. The move is at least
        // 1 px.
        moveBy(0, -Math.max(1, viewport.rowOffset > 0 ? viewport.rowOffset
                : viewport.layout.getRowHeight(Math.max(viewport.firstRow - 1, 0), false)));
    }

    public void moveDown() {
        // Scrolls by the rest of the first row, landing on the next row boundary: row height 20
        // with offset 7 moves 13 px.
        moveBy(0, Math.max(1, rowStep() - viewport.rowOffset));
    }

    public void moveLeft() {
        moveBy(-Math.max(1, viewport.columnOffset > 0 ? viewport.columnOffset
                : viewport.layout.getColumnWidth(Math.max(viewport.firstColumn - 1, 0), false)), 0);
    }

    public void moveRight() {
        moveBy(Math.max(1, columnStep() - viewport.columnOffset), 0);
    }

    public void pageUp() {
        // A page is the grid height minus the frozen rows, since the frozen band does not scroll.
        moveBy(0, -(getHeight() - viewport.headerHeight - viewport.getFrozenHeight()));
    }

    public void pageDown() {
        moveBy(0, getHeight() - viewport.headerHeight - viewport.getFrozenHeight());
    }

    private void moveBy(int dx, int dy) {
        // Nothing scrolls here; the move takes effect when the event comes back to propertyChange
        // as movedBy.
        fireEvent(CVMutableEvent.obtain(this, "movedBy", null, new java.awt.Point(dx, dy)));
    }

    /** Called after the view changed (the render thread's frame): the headers follow it. */
    public void updateEditors() {
        updateHeaders();
    }

    private void updateHeaders() {
        if (sheet == null) {
            return;
        }
        sheetView.update(this);
        // Binds the row header once; later calls only refresh sheetView from this view's state.
        if (rowHeader.sheetView != sheetView) {
            rowHeader.setSheetView(sheetView);
        }
        // Uses the current size. Before the first layout the height is 0, so the row header is not
        // laid out and headerWidth stays 0.
        layoutChildren(getWidth(), getHeight());
    }

    /**
     * Hands an event to the render thread's queue (through the notifier), so that it is applied
     * there and a frame follows; without a notifier it is applied at once.
     */
    public void handleEvent(PropertyChangeEvent evt) {
        if (notifier != null) {
            notifier.fireEvent(evt);
        } else {
            propertyChange(evt);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        // Events without a name are ignored and never reach the row header.
        if (name == null) {
            return;
        }
        if ("movedBy".equals(name)) {
            Object value = evt.getNewValue();
            if (value instanceof java.awt.Point) {
                java.awt.Point pt = (java.awt.Point) value;
                // A zero point still refreshes the headers; scrolling and clearing the rect cache
                // happen only for real movement.
                if (pt.x != 0 || pt.y != 0) {
                    viewport.scrollBy(pt.x, pt.y);
                    renderer.clearRectCache();
                }
            }
            updateHeaders();
        } else if ("zoom".equals(name) || "pivotZoomAdjusted".equals(name)) {
            float z = ((Float) evt.getNewValue()).floatValue();
            applyZoom(z);
        } else if ("pivotZoomAdjusting".equals(name)) {
            float z = ((Float) evt.getNewValue()).floatValue();
            viewport.setZoom(z);
            updateHeaders();
        } else if ("activeSheet".equals(name)) {
            if (workbook != null) {
                setSheet(workbook.getActiveSheet());
            }
        } else if ("selction".equals(name)) {
            if (sheet != null) {
                CellSelection selection = sheet.getSelection();
                cursor.set(selection.getRow(), selection.getCol(), selection.getRow(), selection.getCol());
                selectionView.setRange(selection);
            }
        } else if ("selectionMode".equals(name)) {
            setSelectionMode(Boolean.TRUE.equals(evt.getNewValue()));
        } else if ("rowHeightAdjusting".equals(name)) {
            // The value is the indicator's y in pixels. onDraw draws a line there until
            // rowHeightAdjusted sets it back to -1.
            rowHeightIndicator = ((Integer) evt.getNewValue()).intValue();
        } else if ("rowHeightAdjusted".equals(name)) {
            rowHeightIndicator = -1;
        } else if ("sizeChanged".equals(name) || "hiddenAttributeChanged".equals(name) || "autofit".equals(name)
                || "hideAllComments".equals(name) || "cellData".equals(name) || "cellFormat".equals(name)
                || "autoFilterApplied".equals(name) || "sheetListModified".equals(name)) {
            // These events change what the cells show or how big they are, so cached rendering is
            // dropped and the next frame redraws in full.
            renderer.clearCaches();
            dirty = true;
            updateHeaders();
        }
        // Every named event, whether handled above or not, is also passed to the row header.
        rowHeader.propertyChange(evt);
    }

    private void applyZoom(float z) {
        if (sheet != null) {
            sheet.setZoom(z);
        }
        viewport.setZoom(z);
        renderer.clearCaches();
        updateHeaders();
    }

    // ------------------------------------------------------------------ layout and drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers, whatever the spec mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(r - l, b - t);
    }

    private void layoutChildren(int width, int height) {
        viewport.width = width;
        viewport.height = height;
        Paint.FontMetrics fm = headerTextPaint.getFontMetrics();
        // The header is 1.6 times the text line height: a 20 px line gives a 32 px header.
        viewport.headerHeight = (int) Math.ceil((fm.descent - fm.ascent) * 1.6F);
        int headerWidth = 0;
        if (sheet != null && height > 0) {
            int gridHeight = Math.max(0, height - viewport.headerHeight);
            // The row header picks its width from the grid height. That width becomes headerWidth,
            // the left edge of both the grid and the column header.
            headerWidth = rowHeader.computeWidth(gridHeight);
            rowHeader.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
            rowHeader.layout(0, viewport.headerHeight, headerWidth, height);
        }
        // Stays 0 while there is no sheet or no height yet, so the corner is then zero wide.
        viewport.headerWidth = headerWidth;
        cornerView.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewport.headerHeight, MeasureSpec.EXACTLY));
        cornerView.layout(0, 0, headerWidth, viewport.headerHeight);
        // The selection view covers the whole view; drawChild clips it to the grid area.
        selectionView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        selectionView.layout(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (workbook == null || sheet == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        Viewport vp = viewport;
        int gridLeft = vp.headerWidth;
        int gridTop = vp.headerHeight;
        int frozenWidth = vp.getFrozenWidth();
        int frozenHeight = vp.getFrozenHeight();

        LayoutMetrics lm = metrics;
        // The metrics are reset for the current sheet and zoom on every frame, so a zoom change
        // reaches the renderer without a separate update.
        lm.set(sheet, vp.layout.zoom);
        lm.fontScale = vp.layout.zoom;
        lm.frozenWidth = frozenWidth;
        lm.frozenHeight = frozenHeight;
        // Index 0 gets no offset and index 1 the viewport's scroll offsets, matching the zero
        // scroll the frozen panes get below.
        lm.rowOffsets[0] = 0;
        lm.columnOffsets[0] = 0;
        lm.rowOffsets[1] = vp.rowOffset;
        lm.columnOffsets[1] = vp.columnOffset;

        DrawRequest dr = request;
        dr.document = workbook;
        dr.sheet = sheet;
        dr.colorTable = workbook.getColorTable();
        dr.layout = lm;
        dr.formatContext = sheet;
        dr.gridPaint = gridPaint;
        dr.showGrid = sheet.isShowGrid();
        // The renderer is sized to the grid area, without the headers.
        renderer.setViewSize(width - gridLeft, height - gridTop);

        // The scrolling pane never starts inside the frozen rows or columns, even when firstRow or
        // firstColumn is smaller.
        int scrollRow = Math.max(vp.firstRow, vp.frozenRows);
        int scrollColumn = Math.max(vp.firstColumn, vp.frozenColumns);
        // the four panes: frozen rows and columns, frozen rows, frozen columns, the rest
        for (int pane = 0; pane < 4; pane++) {
            // Pane 0 is frozen both ways, pane 1 has frozen rows only, pane 2 frozen columns only,
            // and pane 3 scrolls both ways. With 2 frozen rows and no frozen columns, panes 0 and
            // 2 are skipped.
            boolean frozenRowPane = pane < 2;
            boolean frozenColumnPane = pane == 0 || pane == 2;
            if (frozenRowPane && vp.frozenRows <= 0 || frozenColumnPane && vp.frozenColumns <= 0) {
                continue;
            }
            // Frozen panes sit at the grid's edge and the others start after the frozen band. With
            // a 40 px header and a 120 px frozen width, pane 1 starts at x 160.
            int left = gridLeft + (frozenColumnPane ? 0 : frozenWidth);
            int top = gridTop + (frozenRowPane ? 0 : frozenHeight);
            int right = frozenColumnPane ? gridLeft + frozenWidth : width;
            int bottom = frozenRowPane ? gridTop + frozenHeight : height;
            // A view smaller than the frozen band leaves the remaining pane with no area, so that
            // pane is skipped.
            if (right <= left || bottom <= top) {
                continue;
            }
            dr.firstRow = frozenRowPane ? 0 : scrollRow;
            dr.firstColumn = frozenColumnPane ? 0 : scrollColumn;
            dr.scrollY = frozenRowPane ? 0 : vp.rowOffset;
            dr.scrollX = frozenColumnPane ? 0 : vp.columnOffset;
            dr.freezeFlags = 0;
            dr.setVisibleArea(right - left, bottom - top, false);
            int save = canvas.save();
            // Clipping and translating let the renderer paint in pane-local coordinates from (0,
            // 0) without spilling into neighbouring panes or the headers.
            canvas.clipRect(left, top, right, bottom);
            canvas.translate(left, top);
            // Cleared before each pane, since each pane paints from a different first row, first
            // column and scroll.
            renderer.clearRectCache();
            renderer.paintSheet(canvas, dr);
            canvas.restoreToCount(save);
        }
        // The drawing order sets the stacking: cells, then the shapes over them, then the column
        // header, then the resize indicator on top.
        drawShapes(canvas, gridLeft, gridTop, width, height);
        drawColumnHeader(canvas, width);
        if (rowHeightIndicator >= 0) {
            canvas.drawLine(0, rowHeightIndicator, width, rowHeightIndicator, indicatorPaint);
        }
        // Cleared only after a full draw; the early return without a workbook or sheet leaves the
        // flag set.
        dirty = false;
    }

    /** The column letters above the grid; the selected columns are highlighted. */
    private void drawColumnHeader(Canvas canvas, int width) {
        Viewport vp = viewport;
        int h = vp.headerHeight;
        canvas.drawRect(vp.headerWidth, 0, width, h, headerPaint);
        int maxColumn = vp.layout.getMaxColumn();
        // Uses the cursor's columns only when the sheet has no selection. The ends are ordered, so
        // a range selected right to left is highlighted too.
        int c1 = Math.min(cursor.firstCol, cursor.lastCol);
        int c2 = Math.max(cursor.firstCol, cursor.lastCol);
        CellSelection selection = sheet.getSelection();
        if (selection != null) {
            CellRange range = selection.getRange();
            c1 = Math.min(range.firstCol, range.lastCol);
            c2 = Math.max(range.firstCol, range.lastCol);
        }
        int save = canvas.save();
        canvas.clipRect(vp.headerWidth, 0, width, h);
        for (int pass = 0; pass < 2; pass++) {
            boolean frozen = pass == 0;
            if (frozen && vp.frozenColumns <= 0) {
                continue;
            }
            // The scrolling pass starts at the first unfrozen column, shifted left by columnOffset
            // so that a partly scrolled column shows its tail.
            int column = frozen ? 0 : Math.max(vp.firstColumn, vp.frozenColumns);
            int x = vp.headerWidth + (frozen ? 0 : vp.getFrozenWidth() - vp.columnOffset);
            int end = frozen ? vp.headerWidth + vp.getFrozenWidth() : width;
            // each pass stays in its pane: the scrolled part of a column does not run under the frozen ones
            int passSave = canvas.save();
            canvas.clipRect(frozen ? vp.headerWidth : vp.headerWidth + vp.getFrozenWidth(), 0, end, h);
            // Stops after the last column, at the pane's end, or, in the frozen pass, after the
            // frozen columns.
            while (column <= maxColumn && x < end && (!frozen || column < vp.frozenColumns)) {
                int w = vp.layout.getColumnWidth(column, false);
                // A zero-width (hidden) column gets no letter or line, and x does not advance.
                if (w > 0) {
                    if (column >= c1 && column <= c2) {
                        canvas.drawRect(x, 0, x + w, h, headerHighlightPaint);
                    }
                    PaintUtils.drawCenteredText(canvas, headerTextPaint, CalcUtil.toColumnName(column), x, 0, w, h);
                    canvas.drawLine(x + w - 1, 0, x + w - 1, h, headerLinePaint);
                }
                x += w;
                column++;
            }
            canvas.restoreToCount(passSave);
        }
        canvas.restoreToCount(save);
        canvas.drawLine(vp.headerWidth, h - 1, width, h - 1, headerLinePaint);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Only the selection is clipped to the grid, so its box and handles never cover the
        // headers.
        if (child == selectionView) {
            int save = canvas.save();
            canvas.clipRect(viewport.headerWidth, viewport.headerHeight, getWidth(), getHeight());
            boolean more = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
            return more;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sheet == null) {
            return false;
        }
        // The scale detector sees every event. The gesture detector is skipped during a pinch, so
        // moving fingers do not also scroll.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling, so the content holds still under the finger.
            if (viewport.isFlinging()) {
                viewport.animPool.stop();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The detector's distances are the previous position minus the current one, so
            // dragging left gives a positive x and scrolls toward later columns.
            moveBy(Math.round(distanceX), Math.round(distanceY));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because the content scrolls opposite to the finger's motion.
            viewport.fling((int) -velocityX, (int) -velocityY);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            // A tap on a header or the corner selects nothing and returns false, which also keeps
            // onLongPress from starting selection mode.
            if (x < viewport.headerWidth || y < viewport.headerHeight) {
                return false;
            }
            if (sheet.isRightToLeft()) {
                // On right-to-left sheets x is mirrored before hit-testing: with a width of 800, a
                // tap at 700 tests x 100.
                x = getWidth() - getRightInset() - x;
            }
            int row = viewport.getRowAt(y);
            int column = viewport.getColumnAt(x);
            CellSelection selection = sheet.getSelection();
            // The model changes at once; cursor and selectionView follow when the event comes back
            // to propertyChange as selction.
            selection.set(row, column, row, column);
            selection.setActiveCell(row, column);
            fireEvent(CVMutableEvent.obtain(sheet, "selction", null, selection));
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Reuses the tap logic to select the cell first, so selection mode starts only on a
            // cell, not on a header.
            if (onSingleTapUp(e)) {
                fireEvent(CVMutableEvent.obtain(BookView.this, "selectionMode", null, Boolean.TRUE));
                // Runs only when the context is a CalcViewerActivity; in any other context the
                // long press still selects the cell.
                if (getContext() instanceof com.tf.thinkdroid.calc.CalcViewerActivity) {
                    ((com.tf.thinkdroid.calc.CalcViewerActivity) getContext()).startSearchActionMode();
                }
            }
        }
    }

    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            pinchStartZoom = viewport.zoomScale;
            pinchZoom = pinchStartZoom;
            // A pinch means the user picked a zoom, so the sheet's own zoom is no longer followed.
            autoZoom = false;
            fireEvent(CVMutableEvent.obtain(BookView.this, "pivotZoomStarted", null, Float.valueOf(pinchZoom)));
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factors multiply across steps, so 1.0 followed by steps of 1.2 and 1.5 gives
            // 1.8. The result is clamped to 0.1–4.0.
            pinchZoom = Math.max(0.1F, Math.min(4.0F, pinchZoom * detector.getScaleFactor()));
            fireEvent(CVMutableEvent.obtain(BookView.this, "pivotZoomAdjusting", null, Float.valueOf(pinchZoom)));
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Only this final value reaches applyZoom and the sheet; the steps before it only
            // rescaled the viewport.
            fireEvent(CVMutableEvent.obtain(BookView.this, "pivotZoomAdjusted", null, Float.valueOf(pinchZoom)));
        }
    }

    /** The views of the sheet's shapes, made once a shape. */
    private final java.util.WeakHashMap<com.tf.drawing.IShape, com.tf.thinkdroid.drawing.view.ShapeView> shapeViews =
            new java.util.WeakHashMap<com.tf.drawing.IShape, com.tf.thinkdroid.drawing.view.ShapeView>();

    private final ShapeViewFactory shapeViewFactory = new ShapeViewFactory(this);

    /**
     * Draws the shapes, pictures and charts of the sheet over the cells, each in the rectangle of
     * its cell anchor.
     */
    private void drawShapes(Canvas canvas, int gridLeft, int gridTop, int width, int height) {
        com.tf.drawing.DrawingObject drawing = sheet.getDrawing();
        java.util.ArrayList<com.tf.drawing.IShape> shapes = new java.util.ArrayList<com.tf.drawing.IShape>();
        // A sheet without a drawing still shows its comments; the null check sits in the loop
        // condition.
        for (int i = 0; drawing != null && i < drawing.size(); i++) {
            shapes.add(drawing.getShapeAt(i));
        }
        // the comments' boxes over the other shapes
        for (com.tf.cvcalc.doc.CellComment comment : sheet.getComments()) {
            if (comment.shape != null) {
                shapes.add(comment.shape);
            }
        }
        if (shapes.isEmpty()) {
            return;
        }
        int save = canvas.save();
        canvas.clipRect(gridLeft, gridTop, width, height);
        for (int i = 0; i < shapes.size(); i++) {
            com.tf.drawing.IShape shape = shapes.get(i);
            // Only shapes whose bounds are a ShapeModel carry a cell anchor to place them by; the
            // rest are skipped.
            if (shape == null || shape.isHidden() || !shape.getBooleanProperty(com.tf.drawing.IShape.VISIBLE)
                    || !(shape.getBounds() instanceof com.tf.cvcalc.doc.ShapeModel)) {
                continue;
            }
            com.tf.cvcalc.doc.CellAnchor a = ((com.tf.cvcalc.doc.ShapeModel) shape.getBounds()).anchor;
            SheetLayout layout = viewport.layout;
            // Anchor offsets are fractions of the cell: 1/1024 of the column width and 1/256 of
            // the row height. A 64 px column with offset 512 gives 64*512>>10 = 32 px.
            int left = viewport.getColumnX(a.firstCol) + (layout.getColumnWidth(a.firstCol, false) * a.firstColOffset >> 10);
            int top = viewport.getRowY(a.firstRow) + (layout.getRowHeight(a.firstRow, false) * a.firstRowOffset >> 8);
            int right = viewport.getColumnX(a.lastCol) + (layout.getColumnWidth(a.lastCol, false) * a.lastColOffset >> 10);
            int bottom = viewport.getRowY(a.lastRow) + (layout.getRowHeight(a.lastRow, false) * a.lastRowOffset >> 8);
            // Empty and off-screen rectangles are skipped before mirroring, so this test uses
            // unmirrored coordinates.
            if (right <= left || bottom <= top || right < gridLeft || bottom < gridTop || left > width || top > height) {
                continue;
            }
            if (sheet.isRightToLeft()) {
                // Mirrors the rectangle across the view; the temporary keeps the new left while
                // right is computed from the old left.
                int l = getWidth() - getRightInset() - right;
                right = getWidth() - getRightInset() - left;
                left = l;
            }
            // A view is made once per shape and kept in a map keyed weakly by the shape.
            com.tf.thinkdroid.drawing.view.ShapeView view = shapeViews.get(shape);
            if (view == null) {
                view = shapeViewFactory.createView(shape);
                shapeViews.put(shape, view);
            }
            try {
                view.draw(canvas, new Rect(left, top, right, bottom));
            } catch (RuntimeException e) {
                com.tf.base.TFLog.trace(com.tf.base.TFLog.Category.CALC, e.getMessage(), e);
            }
        }
        canvas.restoreToCount(save);
    }
}
