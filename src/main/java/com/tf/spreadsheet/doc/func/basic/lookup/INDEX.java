/*
 * Evaluates INDEX on a reference, a list of areas or an array. The row, column and optional area
 * numbers are first coerced to whole numbers. The first argument's type then picks the path: an
 * AreaList selects one area for selectFromReference, a RefValue yields a RefValue on the same
 * sheets, a plain CellArea goes through selectFromReference, and an Object[][] goes through
 * selectFromMatrix. A row or column number of 0, or an omitted column, stands for the whole column
 * or row; when both are that way, the whole area comes back. A FunctionException becomes an
 * ErrorValue with its code, and any other throwable is logged and becomes error code 2.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.Sheet;

import java.lang.reflect.Array;

public class INDEX extends AbstractFunction {
   
   private static final int paramTypes[] = { 2, 1, 1, 1 };
   
   public INDEX() {
      argumentClass = 1;
      functionIndex = 72;
      helpId = 27;
   }
   
   @Override
   public final int[] getArgTypes() {
      return paramTypes;
   }
   
   @Override
   public final int getResultType() {
      return 3;
   }
   
   @Override
   protected final Object evaluate(Workbook wb, Object[] args, int sheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
      boolean isA1 = wb.getCalcOptions().isA1();
      try {
         Object areaOrRefOrArrVal = args[0];
         Object returnVal = null;
         if (args[0] instanceof ErrorRange) {
            return new ErrorValue(((ErrorRange) args[0]).getCode());
         }
         
         //check second argument : row-num
         if (args[1] instanceof ErrorRange) {
            return new ErrorValue(((ErrorRange) args[1]).getCode());
         }
         
         // toIndex never returns a negative number, so the row number is 0 or more. Only an
         // omitted column number gets -1.
         int rowNum = toIndex(wb, isA1, args[1]);
         
         //check third argument : column-num
         int colNum;
         if (args.length < 3) {
            colNum = -1;
         } else if (args[2] instanceof ErrorRange) {
            return new ErrorValue(((ErrorRange) args[2]).getCode());
         } else {
            colNum = toIndex(wb, isA1, args[2]);
         }
         
         //check optional argument : area-num
         int areaNum;
         // A null or blank area-num counts as omitted. So does one that cannot be coerced to a
         // number, since the catch also sets -1.
         if (args.length == 4) {
            if (args[3] == null || (args[3] instanceof BlankArg)) {
               areaNum = -1;
            } else {
               try {
                  areaNum = toInt(Double.valueOf(ValueCoercer.toNumber(wb, isA1, false, args[3])));
                  
                  // -1 is kept for an omitted area-num
                  if (areaNum == -1) {
                     areaNum = -99; 
                  }
               } catch (Exception ex) {
                  /*-intentionally ignored*/
                  areaNum = -1;
               }
            }
         } else {
            areaNum = -1;
         }
         
         if (areaOrRefOrArrVal instanceof AreaList) {
            AreaList areaList = (AreaList) areaOrRefOrArrVal;
            // An area-num of 0 gives error code 2.
            if (areaNum == 0) {
               throw new FunctionException((byte) 2);
            }
            
            // area-num is one-based. A position below zero fails the next check with error code 3,
            // except the -1 that comes from an omitted area-num.
            int areaPosition = areaNum == -1 ? -1 : areaNum - 1;
            
            if ((areaPosition < -1) || (areaList.size() <= areaPosition)) {
               throw new FunctionException((byte) 3);
            }
            
            // An omitted area-num uses the first area. For example, 2 picks the second area, while
            // 3 in a two-area list gives position 2, which fails the size check with error code 3.
            CellArea refValue = (areaPosition == -1 ? areaList.get(0) : areaList
                  .get(areaPosition));
            
            return selectFromReference(refValue, rowNum, colNum);
            
         } else if (areaOrRefOrArrVal instanceof RefValue) {
            // The RefValue branch comes before the CellArea one, so a RefValue gets a RefValue
            // result that keeps its sheet span.
            RefValue refValue = (RefValue) areaOrRefOrArrVal;
            // zero-based number
            int rowPosition = rowNum == -1 ? -1 : rowNum - 1;
            int colPosition = colNum == -1 ? -1 : colNum - 1;
            
            // With no column number and a row number past the last row, the number is used as a
            // column instead. On a one-row reference of five columns, INDEX(ref, 3) gives
            // rowPosition 2, which becomes colPosition 2, the third column.
            if ((colPosition < 0) && (rowPosition >= refValue.getRowCount())) {
               colPosition = rowPosition;
               rowPosition = -1;
            }
            
            // Any remaining position beyond the reference gives error code 3.
            if ((rowPosition >= refValue.getRowCount()) || (colPosition >= refValue.getColumnCount())) {
               throw new FunctionException((byte) 3);
            }
            
            // The sheet number found from the workbook's local index and the reference's sheet
            // span is set on each new RefValue built below. The unchanged reference returned for
            // row and column 0 does not get it.
            int sheetNumber = wb.sheetRefs.find(wb.sheetInfos.getLocalIndex(), refValue.firstSheet, refValue.lastSheet);
            
            RefValue retRefValue;
            
            if ((rowPosition < 0) && (colPosition < 0)) { //rowNum 0 & colNum 0 or omitted
               return refValue;
            } else if ((rowPosition >= 0) && (colPosition >= 0)) {
               // A single cell: with firstRow r and firstCol c, row 2 and column 3 give the cell
               // at r + 1, c + 2 on the same sheet span.
               retRefValue = new RefValue(refValue.firstSheet, true, refValue.firstRow + rowPosition, true,
                     refValue.firstCol + colPosition, refValue.lastSheet, true, refValue.firstRow
                           + rowPosition, true, refValue.firstCol + colPosition);
            } else if (rowPosition >= 0) {
               // The whole row at rowPosition, across all the reference's columns.
               retRefValue = new RefValue(refValue.firstSheet, true, refValue.firstRow + rowPosition, true,
                     refValue.firstCol, refValue.lastSheet, true, refValue.firstRow + rowPosition, true,
                     refValue.lastCol);
            } else {
               // The whole column at colPosition, across all the reference's rows.
               retRefValue = new RefValue(refValue.firstSheet, true, refValue.firstRow, true, refValue.firstCol
                     + colPosition, refValue.lastSheet, true, refValue.lastRow, true, refValue.firstCol
                     + colPosition);
            }
            retRefValue.setSheetNumber(sheetNumber);
            
            returnVal = retRefValue;
         } else if (areaOrRefOrArrVal instanceof CellArea) {
            returnVal = selectFromReference((CellArea) areaOrRefOrArrVal, rowNum, colNum);
         } else if (areaOrRefOrArrVal instanceof Object[][]) {
            
            returnVal = selectFromMatrix((Object[][]) areaOrRefOrArrVal, rowNum, colNum);
         } else if (areaOrRefOrArrVal instanceof ErrorRange) {
            throw new FunctionException(((ErrorRange) areaOrRefOrArrVal).getCode());
         }
         
         // A first argument of another type, such as a number, leaves returnVal null, and null is
         // returned.
         return returnVal;
         
      } catch (FunctionException ex) {
         return new ErrorValue(ex.m_error);
      } catch (Throwable th) {
         TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
         return new ErrorValue((byte) 2);
      }
   }
   
   /**
    * Null and BlankArg count as 0. A negative result gives error code 2, and so does any
    * FunctionException from the coercion, whatever its code; so -1 and a failed coercion both give
    * code 2.
    */
   private static int toIndex(Workbook wb, boolean isA1, Object o) throws FunctionException {
      if (o == null || (o instanceof BlankArg)) {
         return 0;
      }
      
      try {
         Double rawValue = ValueCoercer.toNumber(wb, isA1, false, o);
         int retVal = toInt(rawValue);
         
         if (retVal < 0) {
            throw new FunctionException((byte) 2);
         }
         return retVal;
      } catch (FunctionException ex) {
         throw new FunctionException((byte) 2);
      }
   }
   
   /**
    * Reads the cell values of the given area into a two-dimensional array.
    */
   public static Object[][] extractRange(Workbook wb, CellArea arr, int refSheet) {
      Sheet sheet;
      // A RefValue on one sheet is read from that sheet. Any other area, including a RefValue
      // spanning several sheets, is read from refSheet.
      if (arr instanceof RefValue && ((RefValue) arr).firstSheet == ((RefValue) arr).lastSheet) {
         sheet = wb.getSheet(((RefValue) arr).firstSheet);
      } else {
         sheet = wb.getSheet(refSheet);
      }
      
      int[] dimensions = new int[] { 0, 0 }; //2차원 배열 크기 설정
      int startRowIdx = arr.firstRow;
      int endRowIdx = arr.lastRow;
      int startColIdx = arr.firstCol;
      int endColIdx = arr.lastCol;
      // Bounds are inclusive, so rows 3 to 5 give three array rows. Cells are then copied row by
      // row with getCellValue.
      dimensions[0] = endRowIdx - startRowIdx + 1;
      dimensions[1] = endColIdx - startColIdx + 1;
      
      Object[][] selectedRange = (Object[][]) Array.newInstance(Object.class, dimensions);
      int cellRow = startRowIdx;
      for (int row = 0; row < dimensions[0]; row++) {
         int cellCol = startColIdx;
         for (int col = 0; col < dimensions[1]; col++) {
            Object cellObj = sheet.getCellValue(cellRow, cellCol);
            selectedRange[row][col] = cellObj;
            cellCol++;
         }
         cellRow++;
      }
      return selectedRange;
   }
   
   private static Object[][] selectFromMatrix(Object[][] matrix, int row, int col)
         throws FunctionException {
      //zerobased number
      int rowPosition = row - 1;
      // Row numbers are never negative here, so rowPosition is -1 or more. An omitted column (-1)
      // becomes -2 and a column of 0 becomes -1, and below both mean the whole row.
      int colPosition = col - 1;
      Object[][] output;
      if ((rowPosition < -1) && (colPosition < -1)) { //both positions invalid
         throw new FunctionException((byte) 2);
      } else if ((rowPosition >= 0) && (colPosition >= 0)) { //rowNum > 0 & colNum > 0
         //single value
         int[] dimensions = new int[] { 1, 1 };
         output = (Object[][]) Array.newInstance(Object.class, dimensions);
         output[0][0] = matrix[rowPosition][colPosition];
      } else if ((rowPosition < 0) && (colPosition < 0)) { //rowNum 0 & colNum 0 or omitted
         // Row and column both 0 or omitted return the caller's matrix itself.
         output = matrix;
      } else {
         // A row number with column 0 or omitted: if no such row exists, the number is tried as a
         // column. In {{a, b, c, d}}, INDEX(arr, 3) finds no third row and returns the third
         // column as {{c}}.
         if (rowPosition >= 0) {
            // get row rowNum
            try {
               output = getRow(matrix, rowPosition);
            } catch (Exception ex) {
               if (colPosition >= 0) {
                  throw new FunctionException((byte) 3);
               }
               // get columnVector
               try {
                  output = getColumn(matrix, rowPosition);
               } catch (Exception ex1) {
                  /*-intentionally ignored*/
                  throw new FunctionException((byte) 3);
               }
            }
         } else {
            //get col colNum
            try {
               // A column number with row 0: if no such column exists, the number is tried as a
               // row. In a 3×1 array, row 0 and column 2 return the second row.
               output = getColumn(matrix, colPosition);
            } catch (Exception ex) {
               if (rowPosition >= 0) {
                  throw new FunctionException((byte) 3);
               }
               //get row rowNum
               try {
                  output = getRow(matrix, colPosition);
               } catch (Exception ex2) {
                  /*-intentionally ignored*/
                  throw new FunctionException((byte) 3);
               }
            }
         } //end of get single matrix
      }
      return output;
   }
   
   /**
    * An index out of range throws RuntimeException, which callers catch to try the other
    * orientation. The width comes from matrix[0], so all rows are expected to be that long.
    */
   private static Object[][] getRow(Object[][] matrix, int row) {
      if ((row < 0) || (row >= matrix.length)) {
         throw new RuntimeException();
      }
      
      int[] dimensions = new int[] { 1, matrix[0].length };
      Object[][] rowVector = (Object[][]) Array.newInstance(Object.class, dimensions);
      for (int col = 0; col < matrix[0].length; col++) {
         rowVector[0][col] = matrix[row][col];
      }
      
      return rowVector;
   }
   
   /**
    * Uses the same out-of-range signal as getRow and builds an n×1 column vector.
    */
   private static Object[][] getColumn(Object[][] matrix, int col) {
      if ((col < 0) || (col >= matrix[0].length)) {
         throw new RuntimeException();
      }
      
      int[] dimensions = new int[] { matrix.length, 1 };
      Object[][] colVector = (Object[][]) Array.newInstance(Object.class, dimensions);
      for (int row = 0; row < matrix.length; row++) {
         colVector[row][0] = matrix[row][col];
      }
      
      return colVector;
   }
   
   /**
    * Applies the rules of selectFromMatrix to cell coordinates, returning new CellArea bounds
    * rather than copying values.
    */
   private static CellArea selectFromReference(CellArea value, int row, int col) throws FunctionException {
      int rowPosition = (row == -1 ? -1 : row - 1);
      int colPosition = (col == -1 ? -1 : col - 1);
      
      // Gives error code 3 when a column is given and the row is past the last row, or when a row
      // is given and the column is past the last column; for example, row 3 and column 1 on a
      // two-row area. A lone row number out of range passes this check and is retried as a column
      // below.
      if ((colPosition >= 0 && rowPosition >= value.getRowCount())
            || (rowPosition >= 0 && colPosition >= value.getColumnCount())) {
         throw new FunctionException((byte) 3);
      }
      
      CellArea retRange;
      if (rowPosition < 0 && colPosition < 0) { //rowNum 0 & colNum 0 or omitted
         retRange = value;
      } else if (rowPosition >= 0 && colPosition >= 0) {
         retRange = new CellArea(true, value.firstRow + rowPosition, true, value.firstCol
               + colPosition, true, value.firstRow + rowPosition, true, value.firstCol
               + colPosition);
      } else if (rowPosition >= 0) {
         // As in selectFromMatrix, on a one-row area of four columns, row 3 with no column fails
         // getRowReference and returns the third column.
         try {
            retRange = getRowReference(value, rowPosition);
         } catch (Exception ex) {
            if (colPosition >= 0) {
               throw new FunctionException((byte) 3);
            }
            try {
               retRange = getColumnReference(value, rowPosition);
            } catch (Exception ex1) {
               /*-intentionally ignored*/
               throw new FunctionException((byte) 3);
            }
         }
      } else {
         try {
            retRange = getColumnReference(value, colPosition);
         } catch (Exception ex) {
            if (rowPosition >= 0) {
               throw new FunctionException((byte) 3);
            }
            try {
               retRange = getRowReference(value, colPosition);
            } catch (Exception ex1) {
               /*-intentionally ignored*/
               throw new FunctionException((byte) 3);
            }
         }
      } // end of get single ref
      return retRange;
   }
   
   /**
    * Spans the given row from firstCol to lastCol. An out-of-range index throws RuntimeException
    * for the caller's fallback.
    */
   private static CellArea getRowReference(CellArea ref, int row) {
      int numRows = ref.getRowCount();
      if ((row < 0) || (row >= numRows)) {
         throw new RuntimeException();
      }
      return new CellArea(true, ref.firstRow + row, true, ref.firstCol, true, ref.firstRow
            + row, true, ref.lastCol);
   }
   
   private static CellArea getColumnReference(CellArea ref, int col) {
      int numColumns = ref.getColumnCount();
      
      if ((col < 0) || (col >= numColumns)) {
         throw new RuntimeException();
      }
      
      return new CellArea(true, ref.firstRow, true, ref.firstCol + col, true, ref.lastRow, true, ref.firstCol + col);
   }
   
   @Override
   public final boolean acceptsReferences() {
       return true;
   }
}
