/*
 * Evaluates a horizontal lookup. The search value is normalized, and the area argument becomes
 * either a RangeValue or an Object[][]. A one-based row offset is checked against the area's row
 * count, and the optional fourth argument picks approximate or exact search. MATCH then searches
 * the area's first row, and the cell in the offset row at the found column is returned, with null
 * or empty text turned into 0.0. A FunctionException becomes an ErrorValue with its code, and any
 * other throwable is logged and becomes error code 2.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.CellSource;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.Sheet;

import java.lang.reflect.Array;

public class HLOOKUP extends AbstractFunction {
   
   private static final int[] paramTypes = { 1, 3, 3, 1 };
   private static final int[] refParamTypes = { 1, 3, 1, 1 };

   public HLOOKUP() {
      argumentClass = 1;
      functionIndex = 58;
      helpId = 23;
   }
   
   @Override
   public final int[] getArgTypes() {
      return paramTypes;
   }
   
   @Override
   public final int[] getAltArgTypes() {
      return refParamTypes;
   }
   
   @Override
   public final int getResultType() {
      return 1;
   }
   
   @Override
   protected final Object evaluate(Workbook wb, Object[] args, int refSheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
      try {
         boolean isRowCompare = true;
         //check first argument : value
         Object value = args[0];
         // Null and BlankArg become empty text, and strings are trimmed, so "  abc " is searched
         // as "abc". Boolean and Double pass unchanged. Any other value is cast to ErrorRange and
         // returned; a value of another type fails that cast and ends as error code 2 in the
         // Throwable handler.
         if (value == null) {
            value = "";
         } else if (value instanceof Boolean || value instanceof Double) {
            // skip
         } else if (value instanceof String) {
            value = ((String) value).trim();
         } else if (value instanceof BlankArg) {
            value = "";
         } else {
            return (ErrorRange) value;
         }
         
         //check second argument : area
         Object area = null;
         if (args[1] instanceof Object[][]) {
            area = (Object[][]) args[1];
         } else if (args[1] instanceof CellArea) {
            // This test sits inside the CellArea branch, so an ErrorRange that is also a CellArea
            // gives error code 3 here. The later ErrorRange branch only sees ones that are not
            // CellAreas.
            if (args[1] instanceof ErrorRange) {
               return new ErrorValue((byte) 3);
            }
            // A RefValue is clamped in place to the sheet's first and last column before it is
            // resolved. A whole-row reference therefore only searches the sheet's filled columns,
            // and the caller's ref object is left changed. Its rows stay, as the offset counts them.
            if (args[1] instanceof RefValue) {
               RefValue ref = ((RefValue) args[1]);
               Sheet sheet = ValueResolver.getSheet(wb, ref.firstSheet, ref);
               int startColumnIndex = sheet.getFirstCol();
               int endColumnIndex = sheet.getLastCol();
               
               if(ref.firstCol < startColumnIndex){
                  ref.setFirstCol(startColumnIndex);
               }
               if(ref.lastCol > endColumnIndex){
                  ref.setLastCol(endColumnIndex);
               }
            }
            
            try {
               // The resolved area may be a RangeValue or an Object[][], and both kinds are
               // handled below. Any exception while resolving gives error code 6.
               area = ValueResolver.resolveArea(wb, refSheet, (CellArea) args[1]);
            } catch (Exception ex) {
               /*-intentionally ignored*/
               return new ErrorValue((byte) 6);
            }
         } else if (args[1] instanceof Boolean || args[1] instanceof Double || args[1] instanceof String) {
            area = new Object[][] { { args[1] } };
         } else if (args[1] instanceof BlankArg) {
            area = new Object[][] { { } };
         } else if (args[1] instanceof ErrorRange) {
            return (ErrorRange) args[1];
         } else {
            area = null;
         }
               
         //check third argument : offset
         int offset = 0;
         // An AreaList or a multi-cell reference gives error code 3. A single-cell reference is
         // read at the formula's row and column and coerced to a number. A BlankArg gives 0, which
         // fails the next check, and any other type, such as text, counts as offset 1.
         if (args[2] instanceof AreaList) {
            return new ErrorValue((byte) 3);
         } else if (args[2] instanceof CellArea) {
            if (!((CellArea) args[2]).isSingleCell()) {
               return new ErrorValue((byte) 3);
            }
            offset = toInt(Double.valueOf(ValueCoercer.toNumber(wb, wb.getCalcOptions().isA1(), false, ValueResolver
                  .resolve(wb, refSheet, args[2], row, col))));
         } else if (args[2] instanceof Double) {
            offset = toInt((Double) args[2]);
         } else if (args[2] instanceof BlankArg) {
            offset = 0;
         } else if (args[2] instanceof ErrorRange) {
            return (ErrorRange) args[2];
         } else {
            offset = 1;
         }
         //check offset
         if (offset <= 0) {
            return new ErrorValue((byte) 2);
         }
         //check offset and area
         if (area instanceof RangeValue) {
            if (offset > ((RangeValue) area).getRowCount()) {
               return new ErrorValue((byte) 3);
            }
         } else {
            if (offset > ((Object[][]) area).length) {
               return new ErrorValue((byte) 3);
            }
         }
         //check fourth argument : range_lookup
         if (args.length == 4) {
            if (args[3] == null || (args[3] instanceof BlankArg)) {
               isRowCompare = false;
            } else {
               isRowCompare = ValueCoercer.toBoolean(true, args[3]);
            }
         } else {
            isRowCompare = true;
         }
         
         if (area instanceof RangeValue) {
            return lookupArea(wb, value, ((RangeValue) area), offset, isRowCompare);
         } else {
            return lookupRow(wb, value, ((Object[][]) area), offset, isRowCompare);

         }
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      } catch (Throwable th) {
         TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
         return new ErrorValue((byte) 2);
      }
   }
   
   /**
    * Copies the first row into a 1×n matrix for MATCH, which returns a one-based column. Example:
    * with area {{"a","b"},{1,2}}, offset 2, and MATCH returning 2, the result is area[1][1], which
    * is 2. An exception while indexing, such as a position outside the row, returns null rather
    * than an error value.
    */
   private static Object lookupRow(Workbook wb, Object value, Object[][] area, int offset, boolean isRowCompare) throws FunctionException {
      //select first row from vector array
      int[] dimensions = { 1, area[0].length };
      Object[][] rowVector = (Object[][]) Array.newInstance(Object.class, dimensions);
      for (int col = 0; col < area[0].length; col++) {
         rowVector[0][col] = area[0][col];
      }
      
      int position = isRowCompare ? MATCH.findApproximate(wb, value, rowVector) : MATCH.findExact(wb, value, rowVector);
      
      try {
         return nonEmptyOrZero(area[offset - 1][position - 1]);
      } catch (Exception ex) {
         /*-intentionally ignored*/
         return null;
      }
   }
   
   /**
    * Same lookup over a RangeValue. slice(0, true) hands the first row to MATCH's range methods,
    * and getValue takes the zero-based row and column. An exception while reading returns null.
    */
   private static Object lookupArea(Workbook wb, Object value, RangeValue area, int offset, boolean isRowCompare) throws FunctionException {
      
      CellSource rowVector = area.slice(0, true);
      
      int position = isRowCompare ? MATCH.findApproximateInRange(wb, value, rowVector) : MATCH.findExactInRange(wb, value, rowVector);
      
      try {
         return nonEmptyOrZero(area.getValue(offset - 1, position - 1));
      } catch (Exception ex) {
         /*-intentionally ignored*/
         return null;
      }
   }
   
   /**
    * Any value other than null or empty text is returned unchanged.
    */
   public static Object nonEmptyOrZero(Object o) {
      if (o == null || "".equals(o)) {
         return new Double(0.0);
      }
      return o;
   }

    @Override
    public final boolean acceptsReferences() {
        return true;
    }
}
