/*
 * Sums the numeric cells of a range according to one or more range–criterion pairs. evaluate
 * checks that the first argument is a usable CellArea, then walks the remaining arguments two at a
 * time. It builds one shared boolean array with an entry per cell and passes it to
 * CriteriaMatcher.applyCriteria for each pair. Finally it iterates over the sum area's cells in
 * order and adds each numeric cell whose entry is still true.
 */
package com.tf.spreadsheet.doc.func.extended.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.CriteriaMatcher;
import com.tf.spreadsheet.doc.func.FunctionException;

public class SUMIFS extends AbstractFunction {
    private static final int[] argTypes = { 3, 7 };
    private static final int[] extraArgTypes = { 3, 1 };
    
    
    public SUMIFS() {
        super();
        maxArgs = 1;
        helpId = 108;
        functionIndex = 37;
    }

    
    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }
    
    
    @Override
    public final int[] getAltArgTypes() {
        return extraArgTypes;
    }


    @Override
    protected final Object evaluate(Workbook book, Object args[], int bookIdx, int sheetIdx, int status, int row, int col, byte flags, boolean arrayMode) {
        try {
            // A first argument that is not a range falls through to error code 2 at the end; an
            // ErrorRange, which is itself a CellArea, gets error code 3 instead.
            if (args[0] instanceof CellArea) {
                if (args[0] instanceof ErrorRange) {
                    return new ErrorValue((byte) 3);
                }
                CellArea sumArea = (CellArea) args[0];
                
                boolean caseSensitive = book.getCalcOptions().isCaseSensitive();
                
                boolean[] matched = null;
                // i advances twice per pair inside the body, once past the range and once past its
                // criterion, so the loop header has no increment.
                for (int i=1; i<args.length; ) {
                    if (args[i] instanceof CellArea && !(args[i] instanceof ErrorRange)) {
                        CellArea crit1Area = (CellArea)args[i];
                        
                        // Each criteria range must have the same shape as the sum area, or the
                        // positions in matched would not line up with the sum cells; a mismatch is
                        // error code 2.
                        if (!CriteriaMatcher.sameShape(sumArea, crit1Area)) {
                            return new ErrorValue((byte) 2);
                        }
                        
                        i++;
                        
                        Object crit1 = null;
                        
                        // Numbers are kept as they are; any other criterion is converted with
                        // ValueCoercer.toValue before matching.
                        if (args[i] instanceof Number) {
                            crit1 = args[i];
                        } else {
                            crit1 = ValueCoercer.toValue(args[i]);
                        }
                        
                        // The array is created only once, sized from the first criteria range,
                        // with every entry true; later pairs reuse it, so each applyCriteria call
                        // receives what the earlier calls left.
                        if (matched == null) {
                            matched = new boolean[crit1Area.getRowCount() * crit1Area.getColumnCount()];
                            for (int j=0; j<matched.length; j++) {
                                matched[j] = true;
                            }
                        }
                        
                        // The workbook's case-sensitivity option is passed along with the range
                        // and criterion, and matched is passed by reference and read again after
                        // the loop, so whatever this call sets carries into the summing step.
                        CriteriaMatcher.applyCriteria(caseSensitive, book, bookIdx, crit1Area, crit1, matched);
                        
                        i++;
                    } else {
                        // Where a criteria range is expected but something else appears,
                        // evaluation stops: an ErrorRange gives error code 3, anything else error
                        // code 2.
                        if (args[i] instanceof ErrorRange) {
                            return new ErrorValue((byte) 3);
                        }
                        
                        return new ErrorValue((byte) 2);
                    }
                }
                
                // Every position of the sum area (empties too), so that it meets its own entry of
                // matched.
                byte cellRange = (byte) 0x3D;
                // The sheet is looked up from the sum area's own reference, not from the position
                // of the formula cell.
                Sheet ba = ValueResolver.getSheet(book, bookIdx, sumArea);
                Sheet.RangeIterator areaIterator = ba.getRangeIterator(cellRange, sumArea.firstRow, sumArea.firstCol, sumArea.lastRow, sumArea.lastCol);
                
                double sum = 0;
                
                // idx follows the iteration order of the sum area and must match the order in
                // which the entries of matched were laid out for the criteria ranges.
                int idx = 0;
                while (areaIterator.hasNext()) {
                    Cell cell = areaIterator.cells.next();
                    // Only numeric cells contribute; text, empty and other cells still use up a
                    // position through idx.
                    if (cell.isNumber()) {
                        if (matched[idx]) {
                            sum += cell.getNumber();
                        }
                    }
                    idx++;
                }
                
                return new Double(sum);
            }
            
            return new ErrorValue((byte) 2);
            
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);
            return new ErrorValue((byte) 2);
        }
    }
    
    
    @Override
    public final int getParamMode() {
        return 1;
    }

    
    @Override
    public final int getResultType() {
        return 1;
    }
}
