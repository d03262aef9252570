/*
 * Evaluates MINVERSE. The argument is normalised into a RangeValue with a workbook-bound number
 * converter, then inverted by Gauss-Jordan elimination with full pivoting on the double[][]
 * obtained from MatrixUtil.toArray, which is returned as the array result. Non-square input gives
 * error code 2 and a singular matrix gives code 5. Error ranges return their own code, and
 * unexpected throwables are logged and mapped to code 2.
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
import com.tf.spreadsheet.doc.func.MatrixUtil;

/**
 * Returns the matrix inverse of an array.
 */
public class MINVERSE extends AbstractFunction {

	private static final int argTypes[] = { 2 };

	@Override
	public final int[] getArgTypes() {
		return argTypes;
	}

	@Override
	protected final Object evaluate(final Workbook workbook, Object[] args, int bc, int bs, int il, int ir, int contextRefId, byte contextType,
			boolean isArrayCell) {
		try {

			RangeValue rv = null;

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

			final boolean parsing = workbook.getCalcOptions().isParsingEnabled();
			rv.numberConverter = new NumberConverter() {
				@Override
				public final double toNumber(Object object) {
					return ValueCoercer.toNumber(workbook, parsing, true, object);
				}
			};
			
			return inverse(rv);
		} catch (FunctionException fe) {
			return new ErrorValue(fe.m_error);
		} catch (Throwable t) {
			TFLog.error(TFLog.Category.CALC, t.getMessage(), t);
			return new ErrorValue((byte) 2);
		}
	}
	
	
	 /**
	  * Each pass picks the largest free entry as pivot, moves it onto the diagonal by exchanging
	  * rows, scales that row, clears its column elsewhere and records the exchange in hit_row and
	  * hit_col. For [[2,0],[0,4]], pass one pivots on 4 and turns row 1 into [0,0.25]; pass two
	  * pivots on 2, giving [[0.5,0],[0,0.25]].
	  */
	 synchronized private static double[][] inverse(RangeValue RANGE_VALUE) throws FunctionException{
         
         int nRow1 = RANGE_VALUE.getRowCount();
         int nCol1 = RANGE_VALUE.getColumnCount();
         if(nRow1 != nCol1){
             throw new FunctionException((byte) 2);
         }
         double[][] destMatrix = null;
         int[] hit_col = new int[nRow1];
         int[] hit_row = new int[nRow1];
         // ipivot counts how many times each column has served as pivot: 0 means still free and 1
         // means used.
         int[] ipivot = new int[nRow1];
         double[][] desc = MatrixUtil.toArray(RANGE_VALUE); 
         double hit;
         double comparison_value;
         
         int i = 0, h0, h1 = 0, h2 = 0, pivotCol = 0;
         for( i = 0; i < nRow1; i++){
            comparison_value = 0.0F;
            
            for( h0 = 0; h0 < nRow1; h0++){
                // This is performed only for rows which have not been previously pivoted.
                if( ipivot[h0] != 1){
                    // find a pivot
                    for( h2 = 0; h2 < nRow1; h2++){
                        // The test uses >= starting from 0, so a free column is chosen even when
                        // every candidate is zero; the isZero check below then rejects it as
                        // singular.
                        if( ipivot[h2] == 0){
                            if( Math.abs( desc[h0][h2]) >= comparison_value){
                                    comparison_value = Math.abs(desc[h0][h2]);
                                    h1 = h0;
                                    pivotCol = h2;
                                }
                        }       
                        else if( ipivot[h2] > 1){ 
                            // The routine didn't find enough pivots, the matrix is singular.
                            throw new FunctionException((byte) 5);
                        }
                    }
                }
            }
            
            // Swapping rows h1 and pivotCol puts the chosen pivot at desc[pivotCol][pivotCol], the
            // slot that the scaling and elimination steps below index.
            ipivot[pivotCol] = ipivot[pivotCol] + 1;
            if(h1 != pivotCol){
                for(h2 = 0; h2 < nRow1; h2++){
                    hit = desc[h1][h2];
                    desc[h1][h2] = desc[pivotCol][h2];
                    desc[pivotCol][h2] = hit;
                }
            }
            hit_row[i] = h1;
            hit_col[i] = pivotCol;
            if(MatrixUtil.isZero(desc[pivotCol][pivotCol])){
                // cant be pivot, the matrix is singular
                throw new FunctionException((byte) 5);
            }
            // The reciprocal is taken before the diagonal is overwritten with 1.0, so scaling the
            // row leaves the inverse's entry in that slot.
            hit = 1.0 / desc[pivotCol][pivotCol];
            desc[pivotCol][pivotCol] = 1.0;
            
            for(h0 = 0; h0 < nRow1; h0++){
                desc[pivotCol][h0] = desc[pivotCol][h0] * hit;
            }
            for(h0 = 0; h0 < nRow1; h0++){
                if( h0 != pivotCol){
                    // The column entry is saved and zeroed first, so subtracting the scaled pivot
                    // row writes the inverse's value into this column instead of 0.
                    hit = desc[h0][pivotCol];
                    desc[h0][pivotCol] = 0.0;
                    for(h2 = 0; h2 < nRow1; h2++){
                        desc[h0][h2] = desc[h0][h2] - desc[pivotCol][h2] * hit;
                    }
                }
            }
        }   

         // The row exchanges made during elimination are undone as column swaps, in reverse order,
         // to restore the original ordering of the inverse.
         for(i = nRow1 - 1; i >= 0; i--){
            if(hit_row[i] != hit_col[i]){
                for(h1 = 0; h1 < nRow1; h1++){
                    hit = desc[h1][hit_row[i]];
                    desc[h1][hit_row[i]] = desc[h1][hit_col[i]];
                    desc[h1][hit_col[i]] = hit;
                }
            }
        }
         
        destMatrix = desc;
        
        return destMatrix;
    }

	public MINVERSE() {
		flags = 50;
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
