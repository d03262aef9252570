/*
 * Evaluates LOOKUP, either with a separate search vector and result vector or with a single area
 * that holds both. The lookup value is normalized, and the second and optional third arguments
 * become RangeValue or Object[][]. If either is a RangeValue, both are handled as ranges;
 * otherwise both are handled as arrays. In each path MATCH finds a one-based position with match
 * type 1, which is made zero-based to read the result. A null result becomes 0.0. A
 * FunctionException becomes an ErrorValue with its code, and any other throwable is logged and
 * becomes error code 2.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.CellSource;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.AbstractFunction;

import java.lang.reflect.Array;

public class LOOKUP extends AbstractFunction {
   
   private static final int[] paramTypes = { 1, 3, 3 };
   
   public LOOKUP() {
      resultType = DEFAULT_FLAGS;
      functionIndex = 73;
      helpId = 21;
   }
   
   @Override
   public final int[] getArgTypes() {
      return paramTypes;
   }
   
   @Override
   public final int getResultType() {
      return 1;
   }
   
   @Override
   protected final Object evaluate(Workbook wb, Object[] args, int refSheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
      try {
         //check test value
         Object value;
         value = args[0];
         // Normalizes like HLOOKUP: null and BlankArg become empty text, text is trimmed, Boolean
         // and Double pass, and any other value is returned as an ErrorRange.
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
         
         Object lookupVect = args[1];
         // A number becomes a 1×1 array. Unlike HLOOKUP, a Boolean, text or blank search vector
         // gives error code 2. An ErrorRange that is a CellArea gives code 3, and a failed resolve
         // gives code 6.
         if (lookupVect instanceof Object[][]) {
            lookupVect = ((Object[][]) lookupVect);
         } else if (lookupVect instanceof CellArea) {
            if (lookupVect instanceof ErrorRange) {
               return new ErrorValue((byte) 3);
            }
            try {
               lookupVect = ValueResolver.resolveArea(wb, refSheet, (CellArea) lookupVect);
            } catch (Exception ex) {
               /*-intentionally ignored*/
               return new ErrorValue((byte) 6);
            }
         } else if (lookupVect instanceof Double) {
            lookupVect = new Object[][] { { lookupVect } };
         } else if (lookupVect instanceof Boolean || lookupVect instanceof String
               || lookupVect instanceof BlankArg) {
            return new ErrorValue((byte) 2);
         } else if (lookupVect instanceof ErrorRange) {
            return (ErrorRange) lookupVect;
         } else {
            lookupVect = null;
         }
         
         Object resultVect = null;
         // The result vector is resolved without a local catch, so a failure there reaches the
         // Throwable handler and gives code 2 rather than 6. Without a third argument, resultVect
         // stays null, which selects the single-area lookup below.
         if (args.length >= 3) {
            resultVect = args[2];
            if (resultVect instanceof Object[][]) {
               resultVect = (Object[][]) resultVect;
            } else if (resultVect instanceof CellArea) {
               resultVect = ValueResolver
                     .resolveArea(wb, refSheet, (CellArea) resultVect);
            } else if (resultVect instanceof Double) {
               resultVect = new Object[][] { { resultVect } };
            } else if (resultVect instanceof Boolean || resultVect instanceof String
                  || resultVect instanceof BlankArg) {
               return new ErrorValue((byte) 2);
            } else if (resultVect instanceof ErrorRange) {
               return (ErrorRange) resultVect;
            } else {
               resultVect = null;
            }
         }
         
         Object retValue = null;
         //range type
         if ((lookupVect instanceof RangeValue) || (resultVect instanceof RangeValue)) {
            
            // An Object[][] on one side is wrapped in a RangeValue so both sides can be sliced the
            // same way. A null result stays null.
            lookupVect = (lookupVect instanceof Object[][] ? new RangeValue(
                  (Object[][]) lookupVect) : lookupVect);
            resultVect = (resultVect instanceof Object[][] ? new RangeValue(
                  (Object[][]) resultVect) : resultVect);
            
            RangeValue searchArea = (RangeValue) lookupVect;
            RangeValue resultArea = (RangeValue) resultVect;
            // This is the vector form: a one-row or one-column search vector plus a result. A
            // result with one row is read along that row; otherwise it is read down its first
            // column. Example: search A1:A5 and result B1:B5; if MATCH returns 3, lookupPos is 2
            // and the third cell of B1:B5 is returned.
            if (((searchArea.getRowCount() == 1) || (searchArea.getColumnCount() == 1))
                  && (resultArea != null)) { //a1:a10,b1:b10 라는 영역
               
               int lookupPos = MATCH.findInReference(wb, value, searchArea, 1) - 1;
               
               CellSource rr = (resultArea.getRowCount() == 1 ? resultArea.slice(0, true)
                     : resultArea.slice(0, false));
               
               retValue = rr.getValue(lookupPos);
            } else { //a1:b10 라는 영역(하나의 영역으로 선택)
               
               CellSource colVect; //search area(rowvector or colVector)
               CellSource resultVect1; //result area(rowvector or colVector)
               // This is the single-area form. A one-row or one-column area is both searched and
               // returned. An area wider than tall is searched in its first row and read from its
               // last row; a taller or square one uses its first and last columns.
               if ((searchArea.getRowCount() == 1) || (searchArea.getColumnCount() == 1)) {
                  colVect = (searchArea.getRowCount() == 1 ? searchArea.slice(0, true)
                        : searchArea.slice(0, false));
                  resultVect1 = colVect;
               } else if (searchArea.getRowCount() < searchArea.getColumnCount()) {
                  colVect = searchArea.slice(0, true);
                  resultVect1 = searchArea.slice(
                        searchArea.getRowCount() - 1, true);
               } else {
                  colVect = searchArea.slice(0, false);
                  resultVect1 = searchArea.slice(
                        searchArea.getColumnCount() - 1, false);
               }
               
               int lookupPos = MATCH.findInRange(wb, value, colVect, 1) - 1;
               retValue = resultVect1.getValue(lookupPos);
            }
         } else { //matrix type
            
            Object[][] searchArea = (Object[][]) lookupVect;
            Object[][] resultArea = (Object[][]) resultVect;
            
            // The same two forms for arrays: MATCH.getElement reads the result at the zero-based
            // position, and the single-area form goes through lookupVector.
            if (((searchArea.length == 1) || (searchArea[0].length == 1)) && (resultArea != null)) { //a1:a10,b1:b10 라는 영역
               
               int lookupPos = MATCH.findInArray(wb, value, searchArea, 1) - 1;
               retValue = MATCH.getElement(resultArea, lookupPos);
            } else { //a1:b10 라는 영역(하나의 영역으로 선택
               
               retValue = lookupVector(wb, value, searchArea);
            }
            
         }
         
         // Unlike HLOOKUP's nonEmptyOrZero, empty text is left as it is here.
         if (retValue == null) {
            retValue = new Double(0.0);
         }
         return retValue;
         
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      } catch (Throwable th) {
         TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
         return new ErrorValue((byte) 2);
      }
   }
   
   /**
    * Looks the value up in the first row (or first column) of the area and returns the
    * matching entry of the last row (or last column). A single row or column is used both
    * as search vector and as result vector.
    */
   private static Object lookupVector(Workbook wb, Object value, Object[][] area)
         throws FunctionException {
      // Follows the single-area RangeValue path in evaluate, but copies the vectors into new
      // arrays. Example: {{1, 2, 3}, {"a", "b", "c"}} has fewer rows than columns, so row 0 is
      // searched and row 1 returned; if MATCH gives position 2, the result is "b".
      Object[][] searchArr;
      Object[][] resultArr;
      // 1. Compose searchArr and resultArr
      if ((area.length == 1) || (area[0].length == 1)) {
         // 1st row has single element or 1st colomn has single element
         searchArr = resultArr = area;
      } else if (area.length < area[0].length) {
         // 1st row has multiple elements
         // Compose row vector
         int[] dimensions = new int[] { 1, area[0].length };
         searchArr = (Object[][]) Array.newInstance(Object.class, dimensions);
         for (int row = 0; row < area[0].length; row++) {
            searchArr[0][row] = area[0][row];
         }
         // Compose result vector from the last row
         dimensions = new int[] { 1, area[0].length };
         resultArr = (Object[][]) Array.newInstance(Object.class, dimensions);
         for (int row = 0; row < area[0].length; row++) {
            resultArr[0][row] = area[area.length - 1][row];
         }
      } else {
         // 1st column has multiple elements
         // Compose column vector
         int[] dimensions = new int[] { area.length, 1 };
         searchArr = (Object[][]) Array.newInstance(Object.class, dimensions);
         for (int row = 0; row < area.length; row++) {
            searchArr[row][0] = area[row][0];
         }
         // Compose result vector from the last column
         dimensions = new int[] { area.length, 1 };
         resultArr = (Object[][]) Array.newInstance(Object.class, dimensions);
         for (int row = 0; row < area.length; row++) {
            resultArr[row][0] = area[row][area[0].length - 1];
         }
      }
      
      int lookupPos = MATCH.findInArray(wb, value, searchArr, 1) - 1;
      return MATCH.getElement(resultArr, lookupPos);
   }

    @Override
    public final boolean acceptsReferences() {
        return true;
    }
}
