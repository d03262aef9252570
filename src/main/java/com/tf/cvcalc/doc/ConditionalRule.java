/*
 * Stores one conditional format rule and decides whether it holds at a given cell. matches
 * branches on type. Formula rules evaluate formula1. Cell-value rules compare the cell's number
 * with operands taken from formulas or from fixed numbers. All other types hold everywhere. Each
 * formula evaluation builds a new FormulaEvaluator on the workbook.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;

/**
 * A rule of a conditional format, of a type (as the CF records give it): 0 cell value, 1 formula,
 * 2 colour scale, 3 data bar, 4 top/bottom, 5 icon set. A cell-value rule compares the cell's
 * number with its operands (operator: 0 between, 1 not between, 2 equal, 3 not equal, 4 greater,
 * 5 less, 6 greater or equal, 7 less or equal), which its formulas give when it has them; a
 * formula rule holds where its formula is true; the other types apply to every cell of their
 * areas.
 */
public class ConditionalRule {

   public byte type = 0;
   /**
    * Defaults to equal, so a rule left unset tests the cell against operand1.
    */
   public byte operator = 2;
   public double operand1;
   public double operand2;
   /** the operands (cell value) or the condition (formula) as formula bytes, or null */
   public byte[] formula1;
   public byte[] formula2;
   /**
    * Lower numbers come first when ConditionalFormats sorts rules.
    */
   public int priority;
   public boolean enabled = true;
   public boolean stopIfTrue;
   /** the id of the file's conditional format (CONDFMT) that holds the rule */
   public int id;
   /** the index of the region of the sheet's conditional formats that the rule applies to */
   public int regionIndex;
   public int templateType;
   public RuleTemplateParams templateParams;
   public boolean aboveAverage;

   public ConditionalRule() {
   }

   public ConditionalRule(byte type, int regionIndex) {
      this.type = type;
      this.regionIndex = regionIndex;
   }

   public int getType() {
      return type;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public boolean stopIfTrue() {
      return stopIfTrue;
   }

   public void setAboveAverage(boolean aboveAverage) {
      this.aboveAverage = aboveAverage;
   }

   /** Whether the rule gives its cells a differential format (FormattingRule.formatIndex). */
   public boolean hasDxf() {
      // Always false here; FormattingRule reports whether it has a differential format index.
      return false;
   }

   /** Whether the rule holds for the cell at the row and column of the sheet. */
   public boolean matches(com.tf.spreadsheet.doc.Workbook book, int sheetIndex, int row, int col) {
      if (type == 1) {
         Object v = evaluate(book, formula1, sheetIndex, row, col);
         // Only a true Boolean or a nonzero Double holds; any other result, including null, fails.
         return v instanceof Boolean ? ((Boolean) v).booleanValue()
               : v instanceof Double && ((Double) v).doubleValue() != 0;
      }
      // Types other than 0 and 1 hold for every cell of their areas.
      if (type != 0) {
         return true;
      }
      Cell cell = book.getSheet(sheetIndex).getCell(row, col);
      // An empty or non-numeric cell never satisfies a cell-value rule.
      if (cell == null || !cell.isNumber()) {
         return false;
      }
      double v = cell.getNumber();
      double op1 = operand(book, formula1, operand1, sheetIndex, row, col);
      double op2 = operand(book, formula2, operand2, sheetIndex, row, col);
      // && binds before ||. A missing first operand always fails; a missing second one fails only
      // for between and not between, which use it.
      if (Double.isNaN(op1) || Double.isNaN(op2) && operator <= 1) {
         return false;
      }
      // Ordering the bounds lets between work with swapped operands: operands 10 and 5 with value
      // 7 give lo 5 and hi 10, which is a match.
      double lo = Math.min(op1, op2);
      double hi = Math.max(op1, op2);
      switch (operator) {
         case 0: return v >= lo && v <= hi;
         case 1: return v < lo || v > hi;
         case 2: return v == op1;
         case 3: return v != op1;
         case 4: return v > op1;
         case 5: return v < op1;
         case 6: return v >= op1;
         case 7: return v <= op1;
         // Unknown operator codes never match.
         default: return false;
      }
   }

   /** The operand's number: its formula's result at the cell, else the number; NaN for no number. */
   private static double operand(com.tf.spreadsheet.doc.Workbook book, byte[] formula, double number,
         int sheetIndex, int row, int col) {
      // Without a formula, the stored number is used as it is.
      if (formula == null) {
         return number;
      }
      Object v = evaluate(book, formula, sheetIndex, row, col);
      // A result that is not a Double becomes NaN, which matches then rejects.
      return v instanceof Double ? ((Double) v).doubleValue() : Double.NaN;
   }

   private static Object evaluate(com.tf.spreadsheet.doc.Workbook book, byte[] formula, int sheetIndex,
         int row, int col) {
      if (formula == null) {
         return null;
      }
      return new FormulaEvaluator(book).evaluateAt(FormulaEvaluator.CELL_FORMULA, null, formula, sheetIndex, row, col);
   }
}
