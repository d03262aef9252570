package com.tf.spreadsheet.doc.func;

import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorCodes;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueConverter;

/**
 * Flattens the arguments of a list function (SUM-like: AVERAGE, STDEV, PRODUCT ...) into numbers
 * the way Excel counts them: numbers always; TRUE/FALSE and numeric text typed as arguments;
 * inside ranges and arrays only numbers, unless the function includes logicals or text. Values
 * that don't count are skipped; errors stop the function with their code (unless ignored).
 */
public class ArgCollector implements ValueConverter {
   final Workbook book;
   protected int sheet;
   protected int row;
   protected int col;
   /** type masks that the function configured: for typed arguments and for range values */
   protected int argMask;
   protected int rangeMask;
   protected int argMode = AbstractFunction.ARRAY_ARG_MODE;
   protected byte flags = AbstractFunction.DEFAULT_FLAGS;
   protected boolean ignoreErrors;
   protected boolean includeBooleans;
   protected boolean includeText;
   protected boolean numbersOnly;
   protected boolean ignoreEmpty = true;
   /** pairs of sources are read together (CORREL): a value skipped in one is skipped in both */
   protected boolean paired;
   /** every value must count (LCM): a skipped one is an error */
   protected boolean requireAll;
   /** the numbers gathered by collect/add */
   private double[] numbers = new double[16];
   private int count;

   public ArgCollector(Workbook book) {
      this.book = book;
   }

   /** A collector with the type masks for typed arguments and for range values. */
   public ArgCollector(Workbook book, int argMask, int rangeMask) {
      this.book = book;
      this.argMask = argMask;
      this.rangeMask = rangeMask;
   }

   public final void setPosition(int sheet, int row, int col) {
      this.sheet = sheet;
      this.row = row;
      this.col = col;
   }

   /** The formula's sheet and the type masks for typed arguments and for range values. */
   public final void configure(int sheet, int argMask, int rangeMask) {
      this.sheet = sheet;
      this.argMask = argMask;
      this.rangeMask = rangeMask;
   }

   /**
    * The argument mode and flags of the function (AbstractFunction's argMode and flags):
    * {@link AbstractFunction#ARRAY_ARG_MODE} reads arrays typed as arguments like ranges, as
    * collectArguments does.
    */
   public final void configure(int argMode, byte flags) {
      this.argMode = argMode;
      this.flags = flags;
   }

   public final void setIgnoreErrors(boolean b) {
      ignoreErrors = b;
   }

   public final void setIncludeBooleans(boolean b) {
      includeBooleans = b;
   }

   public final void setIncludeText(boolean b) {
      includeText = b;
   }

   public final void setNumbersOnly(boolean b) {
      numbersOnly = b;
   }

   public final void setIgnoreEmpty(boolean b) {
      ignoreEmpty = b;
   }

   public final void setPaired(boolean b) {
      paired = b;
   }

   public final void setRequireAll(boolean b) {
      requireAll = b;
   }

   /** Multi-sheet references are read sheet by sheet. */
   public boolean expandsSheetRanges() {
      return true;
   }

   @Override
   public double toNumber(Object value, boolean fromArray) {
      if (value instanceof Number) {
         return ((Number) value).doubleValue();
      }
      if (value instanceof ErrorRange) {
         if (ignoreErrors) {
            throw SkipException.getInstance();
         }
         // the error's own code (thrown undeclared, as ValueCoercer does)
         return ValueCoercer.toNumber(book, false, true, value);
      }
      if (value instanceof Boolean) {
         if ((fromArray && !includeBooleans) || numbersOnly) {
            throw skip();
         }
         return ((Boolean) value).booleanValue() ? 1 : 0;
      }
      if (value instanceof String) {
         if (fromArray) {
            if (includeText) {
               return 0;
            }
            throw skip();
         }
         try {
            return ValueCoercer.parseNumber(book, false, (String) value);
         } catch (FunctionException e) {
            throw new IllegalArgumentException((String) value);
         }
      }
      throw skip();
   }

   /**
    * A value that doesn't count is left out; when every value must count it is #VALUE! (thrown
    * undeclared, as ValueCoercer does).
    */
   private RuntimeException skip() {
      if (requireAll) {
         ValueCoercer.toNumber(book, false, true, new ErrorValue(ErrorCodes.ERROR_VALUE));
      }
      return SkipException.getInstance();
   }

   /** An error typed as an argument: its code, unless errors are ignored. */
   public Object convert(ErrorRange error) throws FunctionException {
      if (ignoreErrors) {
         throw SkipException.getInstance();
      }
      throw new FunctionException(error.getCode());
   }

   public AreaList convert(AreaList list) {
      return list;
   }

   /** A reference stays a reference (its cells are read as range values). */
   public Object convert(CellArea area) {
      return area;
   }

   public Object convert(Object[][] array) {
      return array;
   }

   /** TRUE/FALSE typed as an argument counts as 1/0. */
   public Object convert(Boolean b) {
      if (numbersOnly) {
         throw SkipException.getInstance();
      }
      return Double.valueOf(b.booleanValue() ? 1 : 0);
   }

   /** Text typed as an argument counts when it reads as a number, else it is #VALUE!. */
   public Object convert(String s) throws FunctionException {
      if (numbersOnly) {
         throw SkipException.getInstance();
      }
      return Double.valueOf(ValueCoercer.parseNumber(book, false, s));
   }

   /** An argument left out counts as 0. */
   public Object blankValue() {
      return Double.valueOf(0);
   }

   /** Gathers the numbers of one argument (see {@link #toDoubleArray}). */
   public final void add(int sheet, Object arg) throws FunctionException {
      this.sheet = sheet;
      FormulaSource src = FunctionArgs.collectArguments(book, sheet, new Object[] {arg}, this);
      gather(src);
   }

   /** Gathers the numbers of all the arguments, with the type masks for typed and range values. */
   public final void collect(int sheet, Object[] args, int argMask, int rangeMask) throws FunctionException {
      configure(sheet, argMask, rangeMask);
      gather(FunctionArgs.collectArguments(book, sheet, args, this));
   }

   private void gather(FormulaSource src) {
      FormulaSource.ValueCursor c = src.iterator();
      while (c.hasNext()) {
         try {
            double d = c.nextNumber();
            if (count == numbers.length) {
               double[] n = new double[count * 2];
               System.arraycopy(numbers, 0, n, 0, count);
               numbers = n;
            }
            numbers[count++] = d;
         } catch (SkipException e) {
            // left out
         }
      }
   }

   /** The numbers gathered so far. */
   public final double[] toDoubleArray() {
      double[] d = new double[count];
      System.arraycopy(numbers, 0, d, 0, count);
      return d;
   }
}
