/*
 * Shares the selection step of the database functions. selectField turns the three arguments into
 * the selected records cut down to one column, and selectNumbers and countRecords read that column
 * row by row. Subclasses call one of these inside evaluate and turn the FunctionException it
 * throws into an error value.
 */
package com.tf.spreadsheet.doc.func.standard.database;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.FormulaEvaluator;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Base of the database functions: (database, field, criteria), where the field is a column title
 * or a 1-based column number and the criteria range selects the records.
 */
public abstract class DFunction extends AbstractFunction {
   protected DFunction() {
      minArgs = 3;
      maxArgs = 3;
   }

   /**
    * The records of the database that the criteria select, each reduced to the field's column;
    * #VALUE! when the field names no column or the criteria range has no rows under its titles.
    */
   protected final DatabaseCriteria selectField(Workbook book, Object[] args, int sheet) throws FunctionException {
      checkArguments(args);
      CellArea databaseRange = toArea(args[0]);
      Object field = resolveValue(book, sheet, args[1]);
      CellArea criteriaRange = toArea(args[2]);
      FormulaEvaluator evaluator = new FormulaEvaluator(book);
      // Each range is read on the first sheet of its reference when it is a RefValue, else on the
      // formula's own sheet; both readers share one FormulaEvaluator.
      DatabaseCriteria database = new DatabaseCriteria(book,
            databaseRange instanceof RefValue ? ((RefValue) databaseRange).firstSheet : sheet, databaseRange, evaluator);
      DatabaseCriteria criteria = new DatabaseCriteria(book,
            criteriaRange instanceof RefValue ? ((RefValue) criteriaRange).firstSheet : sheet, criteriaRange, evaluator, true);
      // Text is looked up as a column title, and a number is 1-based, so field 2 gives column 1.
      // Any other value gives -1.
      int column = field instanceof String ? database.findColumn((String) field)
            : field instanceof Number ? toInt((Number) field) - 1 : -1;
      // A negative column, from field 0 or a negative result of findColumn, skips filtering and
      // ends in error code 2, as does a null from filterByCriteria.
      DatabaseCriteria records = column < 0 ? null : database.filterByCriteria(criteria);
      if (records == null) {
         throw new FunctionException((byte) 2);
      }
      return records.columnRange(column);
   }

   /** The numbers among the selected records' field values. */
   protected final double[] selectNumbers(Workbook book, Object[] args, int sheet) throws FunctionException {
      DatabaseCriteria column = selectField(book, args, sheet);
      // The array is sized for every selected row and then trimmed to the numbers found. For
      // example, field values 5, "x", null, 7 give {5, 7}.
      double[] numbers = new double[column.rowCount()];
      int count = 0;
      for (int i = 0; i < numbers.length; i++) {
         Object value = column.rowAt(i).getValue(0);
         if (value instanceof Number) {
            numbers[count++] = ((Number) value).doubleValue();
         }
      }
      double[] found = new double[count];
      System.arraycopy(numbers, 0, found, 0, count);
      return found;
   }

   /**
    * The number of selected records whose field holds a number (numbers) or anything; with the
    * field left out, the number of selected records.
    */
   protected final int countRecords(Workbook book, Object[] args, int sheet, boolean numbers) throws FunctionException {
      // A missing field is replaced by column 1 so that selectField can still filter. The value is
      // written into args itself. With all set, every selected record counts whatever column 1
      // holds.
      boolean all = args[1] == MISSING_ARG;
      if (all) {
         args[1] = Double.valueOf(1);
      }
      DatabaseCriteria column = selectField(book, args, sheet);
      int count = 0;
      for (int i = 0; i < column.rowCount(); i++) {
         Object value = column.rowAt(i).getValue(0);
         if (all || (numbers ? value instanceof Number : value != null)) {
            count++;
         }
      }
      return count;
   }
}
