/*
 * Adds viewer state to the engine sheet. Per-row settings live in rowInfos beside the engine's
 * rows map and share each row's cell map, while column widths come from a ColumnWidthTable. Shapes
 * whose bounds are ShapeModel read row heights and column widths back through getRowsHeight and
 * getColumnsWidth once addShape has linked them to the sheet. find walks the engine's rows and
 * moves the selection's active cell, which setCursor also sets. The lazy getters build their
 * object on the first call and return that same object afterwards.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.CellSelection;
import com.tf.spreadsheet.doc.ColumnWidthTable;
import com.tf.spreadsheet.doc.SheetLimits;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A sheet of the viewer's workbook: the engine sheet plus what the grid shows and the user
 * changes: row heights and hidden rows, the column table, the selection, zoom, print area and
 * sheet settings.
 */
public class Sheet extends com.tf.spreadsheet.doc.Sheet implements com.tf.drawing.ShapeContainer {
   /** default row height in twips (12.75 pt) */
   public static final short DEFAULT_ROW_HEIGHT = 255;

   /**
    * Holds a Row only for rows that went through getRowInfo. Rows without an entry count as
    * visible, at defaultRowHeight.
    */
   private final TreeMap<Integer, Row> rowInfos = new TreeMap<Integer, Row>();
   /**
    * Used for rows without an entry and as the starting height of each Row that getRowInfo makes.
    * Changing it later leaves existing Row objects at their old height.
    */
   protected short defaultRowHeight = DEFAULT_ROW_HEIGHT;
   /**
    * Null until getColumns builds it.
    */
   private ColumnWidthTable columns;
   private final CellSelection selection = new CellSelection();
   /**
    * Only stored here. The sheet's own size methods take their scale as a parameter instead.
    */
   private float zoom = 1f;
   private com.tf.spreadsheet.doc.AreaList printArea;

   /** How the sheet is printed, and the page being printed. */
   public final PageSetup pageSetup = new PageSetup();
   public final PrintViewport printViewport = new PrintViewport(this);
   /** The page being printed through the print framework, in pixels. */
   public final TextLayout textLayout = new TextLayout(this);
   protected boolean rightToLeft;
   protected boolean protectedSheet;
   /** 0 worksheet, 1 chart sheet, 2 macro sheet, 3 dialog sheet */
   protected byte sheetType;

   public Sheet(Workbook book, int index) {
      super(book, index);
   }

   @Override
   public Workbook getWorkbook() {
      // The cast holds because the constructor accepts only the viewer Workbook.
      return (Workbook) book;
   }

   public final Workbook getDocument() {
      return (Workbook) book;
   }

   public final SheetLimits getLimits() {
      // Built anew on each call from the workbook's maximum row and column.
      return new SheetLimits(book.getMaxRow(), book.getMaxCol());
   }

   /** Whether the sheet's column widths count twice. */
   public boolean widthDoubled;

   public final boolean isWidthDoubled() {
      return widthDoubled;
   }

   /** The row's cells with its height and format; null for a row that holds nothing. */
   public final Row getRow(int row) {
      // Prefers the stored settings row. Otherwise it wraps the engine's cell map in a new Row
      // that is not stored, so setting that Row's height or hidden flag never reaches
      // getRowHeight. Use getRowInfo to change a row.
      Row info = rowInfos.get(row);
      if (info != null) {
         return info;
      }
      // Null only for a row with neither settings nor cells.
      if (!rows.containsKey(row)) {
         return null;
      }
      return new Row(row, rows.get(row), defaultRowHeight);
   }

   /** The row's own settings, made when first asked. */
   public final Row getRowInfo(int row) {
      Row info = rowInfos.get(row);
      if (info == null) {
         // Putting the map into the engine's rows when it is absent lets the Row and the sheet
         // share one map, so cells added later are seen through both. The row then also appears,
         // empty, in the rows that find walks.
         TreeMap<Integer, Cell> cells = rows.get(row);
         if (cells == null) {
            cells = new TreeMap<Integer, Cell>();
            rows.put(row, cells);
         }
         info = new Row(row, cells, defaultRowHeight);
         rowInfos.put(row, info);
      }
      return info;
   }

   public final void setRowHeight(int row, short height, boolean hidden) {
      // Makes the row's entry if needed. A hidden row keeps its stored height.
      Row info = getRowInfo(row);
      info.height = height;
      info.hidden = hidden;
   }

   /** The row's height in twips; 0 for a hidden row. */
   public final short getRowHeight(int row) {
      // A hidden row reports 0, so every sum built on this, such as getRowsHeight and shape
      // positions, leaves it out.
      Row info = rowInfos.get(row);
      if (info == null) {
         return defaultRowHeight;
      }
      return info.hidden ? 0 : info.height;
   }

   /** The height of rows from (inclusive) to (exclusive), scaled. */
   public final float getRowsHeight(int from, int to, float scale) {
      // Adds one row at a time, so the cost grows with to - from, and from >= to gives 0. Example:
      // rows 0 to 3 at the default 255 twips with scale 1 give 765.
      float sum = 0;
      for (int r = from; r < to; r++) {
         sum += getRowHeight(r);
      }
      return sum * scale;
   }

   public final short getDefaultRowHeight() {
      return defaultRowHeight;
   }

   public final void setDefaultRowHeight(short height) {
      this.defaultRowHeight = height;
   }

   public final boolean isRowHidden(int row) {
      Row info = rowInfos.get(row);
      // A row without an entry in rowInfos is never hidden.
      return info != null && info.hidden;
   }

   /** The column table, made with the default font when first asked. */
   public final ColumnWidthTable getColumns() {
      if (columns == null) {
         columns = new ColumnWidthTable(book, this, book.formatTable.get(0));
      }
      return columns;
   }

   public final boolean isColumnHidden(int col) {
      // A column counts as hidden only when the table finds a range covering it and that range is
      // hidden.
      com.tf.spreadsheet.doc.ColumnRange r = getColumns().findRange(col);
      return r != null && r.isHidden();
   }

   /** The width of columns from (inclusive) to (exclusive), scaled. */
   public final float getColumnsWidth(int from, int to, float scale) {
      // Hands the table to - 1 as the last column, so column to itself is left out. The table's
      // sum is multiplied by scale.
      return getColumns().getWidthSum(from, to - 1) * scale;
   }

   public final CellSelection getSelection() {
      return selection;
   }

   public final float getZoom() {
      return zoom;
   }

   public final void setZoom(float zoom) {
      this.zoom = zoom;
   }

   public final com.tf.spreadsheet.doc.AreaList getPrintArea() {
      return printArea;
   }

   public final void setPrintArea(com.tf.spreadsheet.doc.AreaList area) {
      this.printArea = area;
   }

   public final boolean isRightToLeft() {
      return rightToLeft;
   }

   public final void setRightToLeft(boolean rtl) {
      this.rightToLeft = rtl;
   }

   public final boolean isProtected() {
      return protectedSheet;
   }

   public final byte getSheetType() {
      return sheetType;
   }

   /**
    * Finds the next cell after the active one (row by row) whose text holds the keyword, within
    * maxRow rows and maxCol columns, and makes it the selection. Wraps to the top once.
    *
    * @param forward  search forward (else backward)
    * @param scope    0 values, 1 formulas (as text) – cells are matched on their shown text
    * @param matchCase  compare case
    * @param wholeCell  the cell's whole text must match
    * @return true when a cell was found
    */
   public boolean find(boolean forward, byte scope, boolean matchCase, boolean wholeCell, String keyword,
                       int maxRow, int maxCol) {
      // A null or empty keyword finds nothing and leaves the selection as it is.
      if (keyword == null || keyword.isEmpty()) {
         return false;
      }
      // Without matchCase, both the keyword and each cell's text are lowered with Locale.ROOT, so
      // results do not change with the device's locale.
      String key = matchCase ? keyword : keyword.toLowerCase(Locale.ROOT);
      int startRow = selection.getActiveRow();
      int startCol = selection.getActiveColumn();
      // found is the first hit past the active cell in search order. first is the first hit of
      // all, used to wrap around when nothing lies past the active cell.
      int[] found = null;
      int[] first = null;
      // Visits only the rows and cells the engine holds, in ascending key order forward and
      // descending key order backward, so empty cells are never tested.
      for (Iterator<Integer> it = forward ? rows.keySet().iterator() : rows.descendingKeySet().iterator(); it.hasNext(); ) {
         int r = it.next();
         // Rows and columns beyond the limits are skipped rather than ending the walk, in both
         // directions.
         if (r > maxRow) {
            continue;
         }
         Map<Integer, Cell> cells = forward ? rows.get(r) : rows.get(r).descendingMap();
         for (Map.Entry<Integer, Cell> e : cells.entrySet()) {
            int c = e.getKey();
            if (c > maxCol) {
               continue;
            }
            String text = e.getValue().getText(book);
            // A cell whose text is null can't match and is skipped.
            if (text == null) {
               continue;
            }
            if (!matchCase) {
               text = text.toLowerCase(Locale.ROOT);
            }
            boolean hit = wholeCell ? text.equals(key) : text.contains(key);
            if (!hit) {
               continue;
            }
            if (first == null) {
               first = new int[] {r, c};
            }
            // Example: active cell (2,3) with hits at (2,1) and (5,0). Forward, (2,1) becomes
            // first without being after, and (5,0) becomes found. Backward, rows descend: (5,0)
            // becomes first, and then (2,1) is found.
            boolean after = forward ? (r > startRow || (r == startRow && c > startCol))
                                    : (r < startRow || (r == startRow && c < startCol));
            if (after && found == null) {
               found = new int[] {r, c};
            }
         }
         // Stops once the row that holds found has been walked. Later hits in that row never
         // replace found, because it is set only once.
         if (found != null) {
            break;
         }
      }
      // When nothing lies past the active cell, the search wraps to the first hit. That hit can be
      // the active cell itself, so a sole match reselects it and still returns true.
      if (found == null) {
         found = first;
      }
      if (found == null) {
         return false;
      }
      // The active cell changes only when a match was found.
      selection.setActiveCell(found[0], found[1]);
      return true;
   }

   // ----- what the viewer's grid reads and sets: visibility, comments, conditional formats,
   // hyperlink states, icon scale, grid lines and frozen panes -----

   /** 0 visible, 1 hidden, 2 very hidden; 0 follows isHidden() */
   public byte visibility;
   public final ConditionalFormats conditionalFormats = new ConditionalFormats();
   private final CommentList comments = new CommentList(this);
   public final CellStateList cellStates = new CellStateList();
   private float iconScale = 1f;
   private boolean showGrid = true;
   private int frozenRows;
   private int frozenColumns;

   public final byte getVisibility() {
      // A nonzero visibility field wins. Otherwise the engine's sheet-wide isHidden() gives 1 or
      // 0, so 2 comes only from the field. This isHidden() is not the isHidden(row, col) below.
      return visibility != 0 ? visibility : (byte) (isHidden() ? 1 : 0);
   }

   /** Whether the sheet is hidden from the sheet list (shown only when the preference says so). */
   public final boolean isHiddenFromList() {
      // True for both hidden and very hidden.
      return getVisibility() != 0;
   }

   public final CommentList getComments() {
      return comments;
   }

   public final float getIconScale() {
      return iconScale;
   }

   public final boolean isShowGrid() {
      return showGrid;
   }

   public final boolean isFreezePanes() {
      // The panes count as frozen when either count is positive.
      return frozenRows > 0 || frozenColumns > 0;
   }

   public final boolean isFrozen() {
      return isFreezePanes();
   }

   public final int getFrozenRows() {
      return frozenRows;
   }

   public final int getFrozenColumns() {
      return frozenColumns;
   }

   /** Freezes the rows above and the columns left of the counts; 0 and 0 unfreeze. */
   public final void setFrozenPanes(int rows, int columns) {
      // Negative counts are clamped to 0, so setFrozenPanes(-1, 3) freezes three columns only.
      this.frozenRows = Math.max(0, rows);
      this.frozenColumns = Math.max(0, columns);
   }

   /** The font of the cell format. */
   public final com.tf.spreadsheet.doc.format.ColumnFormat getFont(com.tf.spreadsheet.doc.format.CellFormat format) {
      // An index with no entry in the format table falls back to FormatTable.DEFAULT_FORMAT
      // instead of null.
      com.tf.spreadsheet.doc.format.ColumnFormat font = book.formatTable.get(format.fontIndex);
      return font != null ? font : com.tf.spreadsheet.doc.format.FormatTable.DEFAULT_FORMAT;
   }

   /** The sheet's auto filter (not applied while the file has none) and what it hides. */
   public final AutoFilter autoFilter = new AutoFilter();
   public FilterInfo filterInfo;

   private com.tf.drawing.ShapeRange drawing;

   /** The shapes, pictures and charts on the sheet. */
   public final com.tf.drawing.DrawingObject getDrawing() {
      // The drawing is made empty on the first call and kept, so the shape methods below always
      // get a drawing.
      if (drawing == null) {
         drawing = new com.tf.drawing.ShapeRange();
      }
      return drawing;
   }

   /**
    * The format index of a cell: its own, else its row's, else its column's; 0 when none of them
    * has one.
    */
   public final short resolveFormatIndex(Row row, com.tf.spreadsheet.doc.ColumnRange column, Cell cell) {
      // The cell's own format wins only when the cell does not use the default format; next comes
      // a row with its own format, then the column. Example: a default-format cell in a row with
      // formatIndex 7 resolves to 7 whatever the column holds.
      if (cell != null && !cell.usesDefaultFormat()) {
         return cell.getFormatIndex();
      }
      if (row != null && row.hasFormat()) {
         return row.getFormatIndex();
      }
      // When no column range is given, the result is 0.
      return column == null ? 0 : column.getFormatIndex();
   }

   public final short getCellFormatIndex(Cell cell) {
      // Unlike resolveFormatIndex, reads only the cell itself.
      return cell == null ? 0 : cell.getFormatIndex();
   }

   public final com.tf.spreadsheet.doc.format.CellFormat getCellFormat(int index) {
      // An index with no entry falls back to the entry at index 0.
      com.tf.spreadsheet.doc.format.CellFormat f = book.cellFormats.get(index);
      return f != null ? f : book.cellFormats.get(0);
   }

   /** The last row that holds a cell or a shape (by its anchor's last row); -1 when none does. */
   public final int getLastUsedRow() {
      // Starts from the last cell row and raises it to each ShapeModel anchor's last row; shapes
      // with other bounds are not counted. Example: cells up to row 9 and a picture anchored down
      // to row 15 give 15.
      int last = getLastRow();
      com.tf.drawing.DrawingObject d = getDrawing();
      for (int i = 0; d != null && i < d.size(); i++) {
         if (d.getShapeAt(i).getBounds() instanceof ShapeModel) {
            last = Math.max(last, ((ShapeModel) d.getShapeAt(i).getBounds()).anchor.lastRow);
         }
      }
      return last;
   }

   /** The rows and columns that hold cells (the used extent). */
   public final int getRowCount() {
      // A sheet whose last row is 9 gives 10, and a last row of -1 gives 0.
      return getLastRow() + 1;
   }

   public final int getColumnCount() {
      return getLastCol() + 1;
   }

   /** The rows and columns that hold cells or have their own settings. */
   public final int getMaxRowCount() {
      // Takes the larger of the cell extent and the last row with settings. Example: cells up to
      // row 9 and a hidden row 20 give 21.
      return Math.max(getRowCount(), rowInfos.isEmpty() ? 0 : rowInfos.lastKey().intValue() + 1);
   }

   public final int getMaxColumnCount() {
      // Also counts columns that the width table covers beyond the last cell.
      return Math.max(getColumnCount(), getColumns().getLastIndex() + 1);
   }

   /** What of the sheet may be selected while it is protected. */
   public final com.tf.spreadsheet.doc.ProtectionManager protectionManager = new com.tf.spreadsheet.doc.ProtectionManager(this);

   /** The state of the shape that the user works on; null while none. */
   public ObjectDrawing objectDrawing;

   /** Whether the grid reaches past the old 65536 x 256 limits (an .xlsx workbook). */
   public final boolean isExtendedGrid() {
      return getWorkbook().isXlsx;
   }

   // ----- the sheet as the container of its shapes (ShapeContainer) -----

   private com.tf.drawing.DggContainer layoutModel;
   private com.tf.drawing.SolverContainer solvers;
   /**
    * getNextShapeId hands out this value and then adds one, so the first id is 1025 and no id is
    * given twice by one sheet.
    */
   private long nextShapeId = 1025;

   @Override
   public com.tf.drawing.IShape getShape(int index, boolean includeGroup, boolean includeInvisible) {
      com.tf.drawing.DrawingObject d = getDrawing();
      // Finds a shape by its position in the drawing; an index out of range gives null.
      return index >= 0 && index < d.size() ? d.getShapeAt(index) : null;
   }

   @Override
   public com.tf.drawing.IShape getShapeById(long id) {
      com.tf.drawing.DrawingObject d = getDrawing();
      // Linear scan in drawing order; the first shape with the id wins.
      for (int i = 0; i < d.size(); i++) {
         if (d.getShapeAt(i).getShapeID() == id) {
            return d.getShapeAt(i);
         }
      }
      return null;
   }

   @Override
   public com.tf.drawing.ShapeBounds findShapesIn(java.awt.Rectangle bounds) {
      return null;
   }

   @Override
   public void addShape(com.tf.drawing.IShape shape) {
      getDrawing().add(shape);
      shape.setContainer(this);
      // Linking the bounds to this sheet makes ShapeModel.getRect use the sheet's real row heights
      // and column widths instead of the fixed 64 by 20 grid.
      if (shape.getBounds() instanceof ShapeModel) {
         ((ShapeModel) shape.getBounds()).sheet = this;
      }
   }

   /** The palette colour of the index. */
   @Override
   public java.awt.Color getColor(int index) {
      // Looks the index up in the workbook's colour table and wraps the result in an AWT Color.
      return new java.awt.Color(book.getColorTable().getColor((byte) index));
   }

   @Override
   public com.tf.drawing.IShape getSelectedShape() {
      // Returns the first selected shape in drawing order, or null when none is selected.
      com.tf.drawing.DrawingObject d = getDrawing();
      for (int i = 0; i < d.size(); i++) {
         if (d.getShapeAt(i).isSelected()) {
            return d.getShapeAt(i);
         }
      }
      return null;
   }

   @Override
   public com.tf.drawing.DggContainer getLayoutModel() {
      // Made on the first call and kept, as the solvers are below.
      if (layoutModel == null) {
         layoutModel = new com.tf.drawing.DggContainer();
      }
      return layoutModel;
   }

   @Override
   public com.tf.drawing.DrawingObject getStyleSheet() {
      // The drawing itself serves as the style sheet.
      return getDrawing();
   }

   @Override
   public com.tf.drawing.SolverContainer getSolvers() {
      if (solvers == null) {
         solvers = new com.tf.drawing.SolverContainer();
      }
      return solvers;
   }

   @Override
   public long getNextShapeId() {
      return nextShapeId++;
   }

   @Override
   public com.tf.drawing.openxml.drawingml.defaultImpl.im.DrawingMlDefaults getDefaultDrawingModel() {
      return null;
   }

   // ----- the view's place on the sheet (its top-left cell) and its cursor -----

   private int viewFirstRow;
   private int viewFirstCol;
   /** 0 normal, 1 page break preview, 2 page layout */
   public byte viewMode;

   /** Makes the row the first one that the view shows. */
   public final void setFirstRow(int row) {
      this.viewFirstRow = row;
   }

   public final void setFirstCol(int col) {
      this.viewFirstCol = col;
   }

   public final byte getViewMode() {
      return viewMode;
   }

   /** Makes the cell the active one, where a search starts. */
   public final void setCursor(int row, int col) {
      // find starts its search just past this cell.
      getSelection().setActiveCell(row, col);
   }

   /** Whether the cell is in a merged area. */
   public final boolean isMerged(int row, int col) {
      // Relies on the engine's getMergedArea returning null for a cell outside every merged area.
      return getMergedArea(row, col) != null;
   }

   /** The first merged area that overlaps the area, or null. */
   public final CellArea findMergedArea(CellArea area) {
      // Returns the first area in list order that intersects, so when several merged areas overlap
      // the given one, only the first is reported.
      for (int i = 0; i < mergedAreas.size(); i++) {
         if (mergedAreas.get(i).intersects(area)) {
            return mergedAreas.get(i);
         }
      }
      return null;
   }

   /** Whether the cell is hidden: its row or its column is. */
   public final boolean isHidden(int row, int col) {
      // Row state comes from rowInfos and column state from the width table. Neither check reads
      // the sheet-wide hidden flag.
      return isRowHidden(row) || isColumnHidden(col);
   }
}
