/*
 * Evaluates MMULT. Each of the two arguments is normalised into a RangeValue, both receive one
 * shared workbook-bound number converter, and multiply builds the row-by-column product as a
 * double[][] array result. Mismatched inner dimensions give error code 2, an error range returns
 * its own code, and unexpected throwables are logged and mapped to code 2.
 */
package com.tf.spreadsheet.doc.func.standard.math;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.NumberConverter;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Returns the matrix multiplication of two arrays.
 */
public class MMULT extends AbstractFunction {

	private static final int argTypes[] = { 2, 2 };

	@Override
	public final int[] getArgTypes() {
		return argTypes;
	}

	@Override
	protected final Object evaluate(final Workbook workbook, Object[] args, int bc, int bs, int il, int ir, int contextRefId, byte contextType,
			boolean isArrayCell) {
		try {

			RangeValue rv = null;

			// A number becomes a one-cell range and an Object[][] array is wrapped, so MMULT(3,4)
			// is treated as a 1x1 by 1x1 product returning {12}.
			if (args[0] instanceof Number) {
				rv = new RangeValue(args[0]);
			} else if (args[0] instanceof RangeValue) {
				rv = (RangeValue) args[0];
			} else if (args[0] instanceof Object[][]) {
				rv = new RangeValue((Object[][]) args[0]);
			} else if (args[0] instanceof ErrorRange) {
				return new ErrorValue(((ErrorRange) args[0]).getCode());
			} else {
				return new ErrorValue((byte) 2);
			}
			
			RangeValue rv2 = null;
			
			// The second argument is normalised by the same rules; an error in the first argument
			// has already been returned by this point.
			if (args[1] instanceof Number) {
				rv2 = new RangeValue(args[1]);
			} else if (args[1] instanceof RangeValue) {
				rv2 = (RangeValue) args[1];
			} else if (args[1] instanceof Object[][]) {
				rv2 = new RangeValue((Object[][]) args[1]);
			} else if (args[1] instanceof ErrorRange) {
				return new ErrorValue(((ErrorRange) args[1]).getCode());
			} else {
				return new ErrorValue((byte) 2);
			}

            final boolean parsing = workbook.getCalcOptions().isParsingEnabled();
            // One converter instance is assigned to both ranges, so cells of either matrix are
            // coerced with the same parsing setting.
            rv2.numberConverter = rv.numberConverter = new NumberConverter() {
                @Override
                public final double toNumber(Object object) {
                    return ValueCoercer.toNumber(workbook, parsing, true, object);
                }
            };
			
			return multiply(rv, rv2);
		} catch (FunctionException fe) {
			return new ErrorValue(fe.m_error);
		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}
	}
	
	
    /**
     * An m x n range times an n x p range gives an m x p array; for example, 2x3 times 3x1 yields
     * 2x1, and each cell is the sum of three products.
     */
    synchronized private static double[][] multiply(RangeValue RANGE_VALUE_1, RangeValue RANGE_VALUE_2) throws FunctionException{
 
        int nRow1 = RANGE_VALUE_1.getRowCount();
        int nCol1 = RANGE_VALUE_1.getColumnCount();
        int nRow2 = RANGE_VALUE_2.getRowCount();
        int nCol2 = RANGE_VALUE_2.getColumnCount(); 
        if(nCol1 != nRow2){
            throw new FunctionException((byte) 2);
        }
        double[][] destMatrix = new double[nRow1][nCol2];
        
        for(int h=0; h < nRow1;h++){
            for(int i=0;i<nCol2;i++){
                double v = 0.0;
                // The loop runs over nRow2, which equals nCol1 after the check above, pairing row
                // h of the first range with column i of the second.
                for(int j=0;j<nRow2;j++){
                    double v1 = RANGE_VALUE_1.getNumber(h, j);
                    double v2 = RANGE_VALUE_2.getNumber(j, i);
                    v = v + v1 * v2;
                }
                destMatrix[h][i] = v;
            }
        }
        return destMatrix;
    }

	public MMULT() {
		argMode = 1;
		argMode = DEFAULT_FLAGS;
		flags = 8;
		argumentClass = 17;
	}

	@Override
	public final int getResultType() {
		return 2;
	}

	@Override
	public final boolean acceptsArrays() {
		return true;
	}
	
	@Override
	public final boolean isScalarOnly() {
		return false;
	}
	
}
