/*
 * Multiplies the matching entries of one or more equally shaped ranges or arrays and adds up the
 * products. evaluate wraps each argument as a RangeValue: a Double becomes 1x1, a CellArea is
 * resolved on the current sheet, and an Object[][] is wrapped. It checks that every RangeValue has
 * the first one's shape and gives each the same converter, which counts text as 0. sumOfProducts
 * then walks the cells row by row. An ErrorValue argument returns its own code, while other kinds
 * of argument or a shape mismatch give code 2. A non-finite sum gives code 5.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.NumberConverter;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * 두개 범위 또는 배열에 있는 해당 요소를 곱한 후 그 결과를 모두 더해주는 함수 클래스
 */
public class SUMPRODUCT extends AbstractFunction{


    private static final int[] argTypes = {2, 2};
    
    @Override
    public final int[] getArgTypes() {return argTypes;}

    @Override
    public final int getResultType(){return 1;}

    public SUMPRODUCT(){
        argMode = 1;
        maxArgs = MAX_ARG_COUNT;
        resultType = 7;
        flags = 0x11;
    }
    
    @Override
    public final boolean acceptsReferences() {
        return true;
    }

    @Override
    public final boolean isScalarOnly() {
        return false;
    }

    @Override
    protected final Object evaluate(final Workbook wb, final Object[] args, int sheet, int row, int col, 
            int xDepCount, int yDepCount, byte compatibility, boolean isArrayFormula) {

        try {
            // The strict flag is read once here and captured by the converter, so every range in
            // this call coerces values the same way.
            final boolean strict = wb.getCalcOptions().isStrict();
            
            RangeValue[] ranges = new RangeValue[args.length];
            // Text returns 0 before any coercion, so a string cell adds 0 to its product and is
            // never parsed. All other values go through ValueCoercer.toNumber with the workbook's
            // strict setting.
            final NumberConverter conv = new NumberConverter()
            {
                @Override
                public final double toNumber(Object value)
                {
                    if(value instanceof String)
                    {
                        return 0;
                    }
                    else
                    {
                        return ValueCoercer.toNumber(wb, strict, false, value);
                    }
                }
            };
            // -1 means no shape has been recorded yet, and the first argument sets it.
            int rows = -1;
            int cols = -1;
            for(int i = 0; i < args.length; i++)
            {
                Object arg = args[i];
                if(arg instanceof Double)
                {
                    ranges[i] = new RangeValue(new Object[][]{{arg}});
                }
                else if(arg instanceof RangeValue)
                {
                    ranges[i] = (RangeValue)arg;
                }
                else if(arg instanceof CellArea)
                {
                    // a reference: the cells of its sheet
                    ranges[i] = ValueResolver.resolveArea(wb, sheet, (CellArea)arg);
                }
                else if(arg instanceof ErrorValue)
                {
                    throw new FunctionException(((ErrorValue)arg).getCode());
                }
                else if(arg instanceof Object[][])
                {
                    ranges[i] = new RangeValue((Object[][])arg);
                }
                else
                {
                    throw new FunctionException((byte) 2);
                }
                // Every later argument must match exactly. For example, a 2x3 range with a 3x2
                // array gives code 2, and a plain number only fits alongside other 1x1 values.
                if(rows == -1)
                {
                    rows = ranges[i].getRowCount();
                    cols = ranges[i].getColumnCount();
                }
                else if(ranges[i].getRowCount() != rows || ranges[i].getColumnCount() != cols)
                {
                    throw new FunctionException((byte) 2);
                }
                // For an argument that was already a RangeValue, this sets the field on the passed
                // object itself, not on a copy.
                ranges[i].numberConverter = conv;
            }
            final Double result = new Double(sumOfProducts(ranges));
            return  result;
            
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable th) {
            TFLog.trace(TFLog.Category.CALC , th.getMessage(), th);
            return new ErrorValue((byte) 2);
        }
    }
    
    /**
     * Uses ranges[0] for the bounds, which is sound only because evaluate has already checked that
     * all ranges share one shape. At each cell the values of all ranges are multiplied. A NaN from
     * any range sets that cell's product to 0 and skips the remaining ranges. Example: {1,2} with
     * {3,NaN} gives 1*3 + 0 = 3, and {1,2} with {3,4} gives 3 + 8 = 11.
     */
    private static double sumOfProducts(RangeValue[] ranges) throws FunctionException {
        int rowCount = ranges[0].getRowCount();
        int colCount = ranges[0].getColumnCount();
        double allSum = 0.0;
        
        try {
            for (int row = 0; row < rowCount; row++) {
                for (int col = 0; col < colCount; col++) {
                    double product = 1.0;
                    for (int j = 0; j < ranges.length; j++) {
                        double value = ranges[j].getNumber(row, col);
                        if (Double.isNaN(value)) {
                            product = 0d;
                            break;
                        }
                        product = product * value;
                    }
                    allSum = allSum + product;
                }
            }
            
            // Overflow across many large products shows up here as infinity and becomes code 5.
            if (Double.isInfinite(allSum) || Double.isNaN(allSum)) {
                throw new FunctionException((byte) 5);
            }
            
        } catch (FunctionException ex) {
            throw ex;
        } catch (Exception e) {
            throw new FunctionException((byte) 5);
        }
        
        return allSum;
    }
}
