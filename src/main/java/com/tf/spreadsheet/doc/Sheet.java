/*
 * Stores a worksheet's cells sparsely, as a sorted map from row to a sorted map from column to
 * Cell, so iteration always runs row by row, then column by column, and empty positions cost
 * nothing. Writes go through setCell, which also widens the tracked first and last column. Readers
 * get null, an EmptyCell, an empty string or 0 where no cell is stored. getRangeIterator collects
 * the cells of an area into a list up front and hands them to a RangeIterator, which filters them
 * as it goes. Merged areas are kept as a plain list searched in order.
 */
package com.tf.spreadsheet.doc;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One worksheet of the engine: its cells by row and column, its used extents and its merged
 * areas. Rows and columns are 0-based.
 */
public class Sheet {
   protected Workbook book;
   protected int index;
   protected String name;
   /** row -> (column -> cell) */
   protected final TreeMap<Integer, TreeMap<Integer, Cell>> rows = new TreeMap<Integer, TreeMap<Integer, Cell>>();
   /**
    * Both are -1 until the first cell is stored; setCell only ever widens the column extent, and
    * removing cells never narrows it.
    */
   protected int firstCol = -1;
   protected int lastCol = -1;
   public final ArrayList<CellArea> mergedAreas = new ArrayList<CellArea>();
   protected boolean hidden;
   /** The palette index of the sheet's tab colour (set from a chart sheet's SheetExt record). */
   public byte tabColor;

   public Sheet(Workbook book, int index) {
      this.book = book;
      this.index = index;
      // Default names count from 1: index 0 gives "Sheet1".
      this.name = "Sheet" + (index + 1);
   }

   public Workbook getWorkbook() {
      return book;
   }

   public final int getIndex() {
      return index;
   }

   public final String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public final boolean isHidden() {
      return hidden;
   }

   public final void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   /** The stored cell, or null when the position holds none. */
   public final Cell getCellObject(int row, int col) {
      TreeMap<Integer, Cell> r = rows.get(row);
      // A missing row and a missing column both give null.
      return r == null ? null : r.get(col);
   }

   /** The stored cell, or an {@link EmptyCell} when the position holds none. */
   public final Cell getCell(int row, int col) {
      Cell c = getCellObject(row, col);
      // A new EmptyCell is made on each call and is not stored, so changing it does not change the
      // sheet.
      return c == null ? new EmptyCell() : c;
   }

   /** The value for formulas: Double, String, Boolean, ErrorValue, or null for a blank cell. */
   public final Object getCellValue(int row, int col) {
      Cell c = getCellObject(row, col);
      // Reading goes through getValue, so a formula that holds no result is evaluated here.
      return c == null ? null : c.getValue(book);
   }

   public final void setCell(int row, int col, Cell cell) {
      // A null cell deletes the entry, and a row map left empty is dropped too, so getFirstRow and
      // getLastRow only see rows that still hold cells.
      if (cell == null) {
         TreeMap<Integer, Cell> r = rows.get(row);
         if (r != null) {
            r.remove(col);
            if (r.isEmpty()) {
               rows.remove(row);
            }
         }
         return;
      }
      TreeMap<Integer, Cell> r = rows.get(row);
      if (r == null) {
         r = new TreeMap<Integer, Cell>();
         rows.put(row, r);
      }
      r.put(col, cell);
      // The firstCol < 0 test catches the first cell ever stored, since -1 would otherwise always
      // stay the minimum.
      if (firstCol < 0 || col < firstCol) {
         firstCol = col;
      }
      if (col > lastCol) {
         lastCol = col;
      }
   }

   /** Stores a value as {@link Workbook#createValue} makes it (a Cell, or a plain value), with a format. */
   public final void setCell(int row, int col, Object value, short formatIndex) {
      Cell cell;
      // A formula is rebuilt at the target position and sheet with the same tokens; its cached
      // result is not carried over, so it is evaluated on first read.
      if (value instanceof FormulaCell) {
         FormulaCell f = (FormulaCell) value;
         cell = new FormulaCell(f.getTokens(), row, col);
         ((FormulaCell) cell).setSheet(index);
      } else if (value instanceof Cell) {
         // Other cells are stored as the same object, so the format index set below also changes
         // the caller's cell.
         cell = (Cell) value;
      } else {
         cell = Cell.create(value);
      }
      cell.setFormatIndex(formatIndex);
      setCell(row, col, cell);
   }

   public final void setValue(int row, int col, double value, short formatIndex) {
      Cell c = new Cell(value);
      c.setFormatIndex(formatIndex);
      setCell(row, col, c);
   }

   /** Stores text kept in the workbook's string table under stringIndex. */
   public final void setText(int row, int col, int stringIndex, short formatIndex) {
      Cell c = new TextCell(book.getString(stringIndex));
      c.setFormatIndex(formatIndex);
      setCell(row, col, c);
   }

   /** Stores a formula's ptg bytes and, when given, its cached result. */
   public final FormulaCell setFormula(int row, int col, byte[] tokens, Object result, byte flags, short formatIndex) {
      FormulaCell c = new FormulaCell(tokens, row, col);
      c.setSheet(index);
      // A null result leaves the cell without one, so the first read evaluates the tokens.
      c.setResult(result);
      c.setFormatIndex(formatIndex);
      setCell(row, col, c);
      return c;
   }

   public final int getFirstRow() {
      // Gives 0 for an empty sheet while getLastRow gives -1, so a loop from the first to the last
      // row runs no times.
      return rows.isEmpty() ? 0 : rows.firstKey();
   }

   /** The last row that holds a cell; -1 for an empty sheet. */
   public final int getLastRow() {
      return rows.isEmpty() ? -1 : rows.lastKey();
   }

   public final int getFirstCol() {
      // Gives 0 when no cell has been stored, while getLastCol stays -1.
      return firstCol < 0 ? 0 : firstCol;
   }

   public final int getLastCol() {
      return lastCol;
   }

   /** The cells of one row, by column (empty when the row holds none). */
   public final Map<Integer, Cell> getRowCells(int row) {
      TreeMap<Integer, Cell> r = rows.get(row);
      // A stored row comes back as the live map, so changes to it reach the sheet; a missing row
      // gives a fresh empty map that is not stored.
      return r == null ? new TreeMap<Integer, Cell>() : r;
   }

   /** The rows that hold cells, in order. */
   public final Iterator<Integer> rowIndexes() {
      // The iterator runs over the live key set; storing a new row or removing one while iterating
      // makes TreeMap's fail-fast iterator throw ConcurrentModificationException.
      return rows.keySet().iterator();
   }

   /** The rows from first to last (both included) that hold cells, in order. */
   public final Iterator<Integer> rowIndexes(int first, int last) {
      if (first > last) {
         // TreeMap.subMap throws IllegalArgumentException when first is greater than last, so that
         // case returns an empty iterator instead.
         return java.util.Collections.<Integer>emptyIterator();
      }
      return rows.subMap(first, true, last, true).keySet().iterator();
   }

   /** Makes room for the given rows and columns ahead of a bulk load (nothing to do for this storage). */
   public void ensureSize(int rowCount, int colCount) {
   }

   /** Called when a loader has filled the sheet. */
   public void finish() {
   }

   public final String getText(int row, int col) {
      Cell c = getCellObject(row, col);
      // A missing cell reads as an empty string, not null.
      return c == null ? "" : c.getText(book);
   }

   public final double getNumber(int row, int col) {
      Cell c = getCellObject(row, col);
      // A missing cell reads as 0.
      return c == null ? 0 : c.getNumber();
   }

   public final boolean getBoolean(int row, int col) {
      Cell c = getCellObject(row, col);
      return c != null && c.getBoolean();
   }

   public final boolean isNumber(int row, int col) {
      Cell c = getCellObject(row, col);
      return c != null && c.isNumber();
   }

   public final boolean isBoolean(int row, int col) {
      Cell c = getCellObject(row, col);
      return c != null && c.isBoolean();
   }

   /** true for a formula cell whose result is an error. */
   public final boolean hasInvalidFormula(int row, int col) {
      Cell c = getCellObject(row, col);
      return c != null && c.isFormula() && c.isError();
   }

   /**
    * The cell's kind as the filters group values: 1 text, 3 logical, 4 number, 36 error, 0 blank.
    */
   public final int getCellType(int row, int col) {
      Cell c = getCellObject(row, col);
      // A position without a stored cell is blank (0), the same as any cell type not listed below.
      if (c == null) {
         return 0;
      }
      switch (c.getType()) {
      case Cell.TYPE_TEXT:
         return 1;
      case Cell.TYPE_BOOLEAN:
         return 3;
      case Cell.TYPE_NUMBER:
         return 4;
      case Cell.TYPE_ERROR:
         return 36;
      default:
         return 0;
      }
   }

   public final int getFormatIndex(int row, int col) {
      Cell c = getCellObject(row, col);
      return c == null ? 0 : c.getFormatIndex();
   }

   /**
    * The cells of an area, row by row, of the kinds that mode selects: 0x04 numbers, 0x08 text,
    * 0x10 booleans, 0x20 errors; with 0x01 the positions without a cell come as EmptyCells too.
    */
   public final RangeIterator getRangeIterator(byte mode, int firstRow, int firstCol, int lastRow, int lastCol) {
      List<Cell> found = new ArrayList<Cell>();
      boolean empties = (mode & 0x01) != 0;
      // Without 0x01 the scan stops at the last stored row and, below, at the last tracked column,
      // since nothing past them could match. With 0x01 the full area is walked so that each
      // missing position yields an EmptyCell.
      int last = empties ? lastRow : Math.min(lastRow, getLastRow());
      for (int r = firstRow; r <= last; r++) {
         TreeMap<Integer, Cell> row = rows.get(r);
         if (row == null && !empties) {
            continue;
         }
         int lc = empties ? lastCol : Math.min(lastCol, this.lastCol);
         for (int c = firstCol; c <= lc; c++) {
            Cell cell = row == null ? null : row.get(c);
            if (cell == null) {
               if (empties) {
                  found.add(new EmptyCell());
               }
               continue;
            }
            // getValue makes a formula cell evaluate first, so getType below reports the kind of
            // its result.
            cell.getValue(book);
            int kind;
            switch (cell.getType()) {
            case Cell.TYPE_NUMBER: kind = 0x04; break;
            case Cell.TYPE_TEXT: kind = 0x08; break;
            case Cell.TYPE_BOOLEAN: kind = 0x10; break;
            case Cell.TYPE_ERROR: kind = 0x20; break;
            default: kind = 0;
            }
            // Cells of other types (kind 0) are kept only with 0x01. Example: mode 0x0C keeps
            // numbers and text; mode 0x05 keeps numbers, an EmptyCell for every missing position,
            // and stored cells of any unlisted type.
            if ((kind & mode) != 0 || (kind == 0 && empties)) {
               found.add(cell);
            }
         }
      }
      // The list is filled now, so changes made to the sheet after this call are not seen by the
      // iterator.
      return new RangeIterator(this, found.iterator());
   }

   /** Points the iterator at another area of its sheet, with the cells of the kinds that mode selects. */
   public static void setRange(RangeIterator ri, byte mode, int firstRow, int firstCol, int lastRow, int lastCol) {
      // A whole new scan is made and only its source is kept; pending is cleared so no cell of the
      // old area leaks out, while skipEmpty stays as it was set.
      ri.source = ri.sheet.getRangeIterator(mode, firstRow, firstCol, lastRow, lastCol).source;
      ri.pending = null;
   }

   /** Walks the cells that getRangeIterator selected. */
   public static final class RangeIterator {
      final Sheet sheet;
      private Iterator<Cell> source;
      private Cell pending;
      /** leaves out the cells that hold nothing */
      public boolean skipEmpty;
      /**
       * cells shares pending with the outer iterator, so hasNext and cells.next can be mixed; next
       * returns the cell that hasNext looked ahead to.
       */
      public final Iterator<Cell> cells = new Iterator<Cell>() {
         @Override
         public boolean hasNext() {
            return RangeIterator.this.hasNext();
         }

         @Override
         public Cell next() {
            if (!hasNext()) {
               throw new java.util.NoSuchElementException();
            }
            Cell c = pending;
            pending = null;
            return c;
         }
      };

      RangeIterator(Sheet sheet, Iterator<Cell> source) {
         this.sheet = sheet;
         this.source = source;
      }

      public final boolean hasNext() {
         // Looks ahead by at most one kept cell; with skipEmpty set, cells whose isEmpty is true
         // are read and passed over.
         while (pending == null && source.hasNext()) {
            Cell c = source.next();
            if (!skipEmpty || !c.isEmpty()) {
               pending = c;
            }
         }
         return pending != null;
      }
   }

   public final void addMergedArea(CellArea area) {
      mergedAreas.add(area);
   }

   /** The merged area that holds the cell, or null. */
   public final CellArea getMergedArea(int row, int col) {
      // Areas are checked as stored, in the order they were added, and the first one containing
      // the cell is returned.
      for (CellArea a : mergedAreas) {
         if (a.contains(row, col)) {
            return a;
         }
      }
      return null;
   }


   /** The text of a shared object's cell; the model keeps no shared objects. */
   public char[] getSharedObjectText(Cell cell, short formatIndex) {
      // A null text gives null; otherwise the cell's text is copied into a new char array.
      return cell.getText(book) == null ? null : cell.getText(book).toCharArray();
   }

   /** The most characters a cell's text holds. */
   public int getMaxUnicodeCount() {
      return 32767;
   }
}
