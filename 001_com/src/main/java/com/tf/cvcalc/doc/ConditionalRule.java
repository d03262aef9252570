package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.Cell;

/**
 * A rule of a conditional format. A cell-value rule compares the cell's number with its operands
 * (operator: 0 between, 1 not between, 2 equal, 3 not equal, 4 greater, 5 less, 6 greater or
 * equal, 7 less or equal); the rule types 2, 3 and 5 (colour scale, data bar, icon set) apply to
 * every cell of their areas.
 */
public class ConditionalRule {

   /** 1 cell value, 2 colour scale, 3 data bar, 5 icon set */
   public byte type = 1;
   public byte operator = 2;
   public double operand1;
   public double operand2;
   public int priority;
   public boolean enabled = true;
   public boolean stopIfTrue;

   public boolean isEnabled() {
      return enabled;
   }

   public boolean stopIfTrue() {
      return stopIfTrue;
   }

   /** Whether the rule holds for the cell at column x, row y of the sheet. */
   public boolean matches(com.tf.spreadsheet.doc.Workbook book, int sheetIndex, int x, int y) {
      if (type != 1) {
         return true;
      }
      Cell cell = book.getSheet(sheetIndex).getCell(y, x);
      if (cell == null || !cell.isNumber()) {
         return false;
      }
      double v = cell.getNumber();
      double lo = Math.min(operand1, operand2);
      double hi = Math.max(operand1, operand2);
      switch (operator) {
         case 0: return v >= lo && v <= hi;
         case 1: return v < lo || v > hi;
         case 2: return v == operand1;
         case 3: return v != operand1;
         case 4: return v > operand1;
         case 5: return v < operand1;
         case 6: return v >= operand1;
         case 7: return v <= operand1;
         default: return false;
      }
   }
}
