/*
 * Passes the stored cells of a range to an Accumulator, filtered by the kind mask it reports.
 * accumulate clips the area's rows to the sheet's used rows, reads each row's cell map, skips
 * columns outside the area and tests each cell's kind bit against the mask. Positions with no
 * stored cell are never visited, so an accumulator sees only cells that exist.
 */
package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ValueResolver;

import java.util.Iterator;
import java.util.Map;

/**
 * Hands the cells of a range to an accumulator, row by row, as the accumulator's kind selects
 * them. Kinds are a mask: 0x04 numbers, 0x08 text, 0x10 booleans, 0x20 errors, 0x40 other
 * non-empty cells; 0x7C is every cell that holds something.
 */
public class Evaluator {
   public static final byte KIND_NUMBER = 0x04;
   public static final byte KIND_TEXT = 0x08;
   public static final byte KIND_BOOLEAN = 0x10;
   public static final byte KIND_ERROR = 0x20;

   /** Takes the cells of a range. */
   public interface Accumulator {
      /**
       * @param raw  the cell is handed as it is stored (not converted)
       */
      void accept(boolean raw, Cell cell) throws FunctionException;

      /** Which cells to hand over (see the kinds of {@link Evaluator}). */
      byte getKind();
   }

   /**
    * Gives the single kind bit of a cell's type. Any other type gives 0, and 0 ANDed with any mask
    * is 0, so such cells never reach an accumulator.
    */
   public static byte kindOf(Cell cell) {
      switch (cell.getType()) {
      case Cell.TYPE_NUMBER:
         return KIND_NUMBER;
      case Cell.TYPE_TEXT:
         return KIND_TEXT;
      case Cell.TYPE_BOOLEAN:
         return KIND_BOOLEAN;
      case Cell.TYPE_ERROR:
         return KIND_ERROR;
      default:
         return 0;
      }
   }

   /** Hands the range's cells of the accumulator's kind to it. */
   public static void accumulate(Workbook book, int sheet, CellArea area, Accumulator acc) throws FunctionException {
      Sheet s = ValueResolver.getSheet(book, sheet, area);
      if (s == null) {
         throw new FunctionException((byte) 3);
      }
      byte kind = acc.getKind();
      // Clipping to the sheet's first and last rows stops a whole-column area from looping over
      // rows that hold nothing.
      int last = Math.min(area.lastRow, s.getLastRow());
      for (int r = Math.max(area.firstRow, s.getFirstRow()); r <= last; r++) {
         Map<Integer, Cell> cells = s.getRowCells(r);
         for (Iterator<Map.Entry<Integer, Cell>> it = cells.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Cell> e = it.next();
            int c = e.getKey();
            // The map keys are column numbers, so the column bounds are checked per cell rather
            // than by looping over the columns.
            if (c < area.firstCol || c > area.lastCol) {
               continue;
            }
            Cell cell = e.getValue();
            // The result is dropped; the call is made so that the cell's value has been asked for
            // before kindOf reads its type.
            cell.getValue(book);
            if ((kindOf(cell) & kind) != 0) {
               // Cells are always handed over with raw set to true.
               acc.accept(true, cell);
            }
         }
      }
   }
}
