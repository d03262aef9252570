/*
 * Fits a least-squares line of y on one or more x series and returns either one row of
 * coefficients or a five-row block of regression statistics. evaluate turns the arguments into
 * RangeValues and reads the flags for keeping the constant and returning statistics. It also gives
 * both ranges a converter that turns ErrorRange values into a FunctionException carrying their
 * code. linestStats has buildRegressors split the ranges into series with y last, solves them
 * through MatrixHelper, and reorders the coefficients so the constant sits in the last column.
 * computeStats then adds standard errors, r2, F, degrees of freedom and sums of squares.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.NumberConverter;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.util.MathUtil;

import java.lang.reflect.Array;

import lombok.SneakyThrows;

public class LINEST extends AbstractFunction {

    private static final int[] argTypes = {3, 3, 3, 3};
    
    private static final int[] resultTypes = {2, 2, 1, 1};

    public LINEST() {
        resultType = 1;
        flags = 69;
        argumentClass = 31;
    }
	@Override
	public final int getResultType() {
		return 2;
	}
    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }
    
    @Override
    public final int[] getResultTypes() {
        return resultTypes;
    }

    @Override
    protected final Object evaluate(Workbook workbook, Object[] cells, int sheet, int row, int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {

        RangeValue yRange = null;
        RangeValue xRange = null;

    	try {						

			yRange = MatrixHelper.toArrayValue(workbook, sheet, cells[0]);
			boolean isTrue = true;
			boolean isFalse = false;

			// Trailing arguments are optional. A missing or blank second argument leaves xRange
			// null, a blank third keeps the constant, and a missing or blank fourth leaves
			// statistics off.
			if (cells.length > 1)
			{
				if (cells[1] != null && !(cells[1] instanceof BlankArg)) {
					xRange = MatrixHelper.toArrayValue(workbook, sheet, cells[1]);
				}
				if (cells.length > 2)
				{
					if(cells[2] instanceof BlankArg)
					{
						isTrue = true;
					}
					else
					{
						isTrue = ValueCoercer.toBoolean(false, 
												ValueResolver.resolve(workbook, sheet, cells[2], 0, 0));

					}

					if (cells.length > 3 && !(cells[3] instanceof BlankArg))
					{
						isFalse = ValueCoercer.toBoolean(false, ValueResolver.resolve(workbook, sheet, cells[3], 0, 0));
					}

				}
			}


			RangeValue trueMatrix = yRange;
			final Workbook fworkbook = workbook;
			// The converter reads the workbook's strict option on every call. SneakyThrows lets it
			// raise the checked FunctionException from a method that does not declare it.
			NumberConverter conv = new NumberConverter() {
				@Override
				@SneakyThrows
				public double toNumber(Object obj) {
					
					boolean strict = fworkbook.getCalcOptions().isStrict();
					if (obj instanceof ErrorRange) {
						throw new FunctionException(((ErrorRange) obj).getCode());
					} else {
						return ValueCoercer.toNumber(fworkbook, strict, false, obj);
					}
				}
			};

			trueMatrix.numberConverter = conv;


			// Without known x values, x becomes the sequence 1, 2, ... with one entry per y
			// element; five y values give 1 to 5.
			if(xRange == null)
			{
				xRange = MatrixHelper.sequence(MatrixHelper.countElements(trueMatrix));
			}

			// The converter is attached after the default is built, so a generated sequence is
			// read with the same converter as y.
			xRange.numberConverter = conv;

			
			return linestStats(yRange, xRange, isTrue, isFalse);


    	}
    	catch (FunctionException e)
    	{
	      return new ErrorValue(e.m_error);
    	}

    }

    /**
     * Each element that is a double[][] is boxed, and each Object[][] is cast entry by entry into
     * a Double[][]. Anything else is copied unchanged to the same index.
     */
    public static Object[] convertArrays(Object[] aax)
      throws FunctionException
    {
      Object[] cc = new Object[aax.length];
      for (int i = 0; i < aax.length; i++) {
        if ((aax[i] instanceof double[][]))cc[i] = toDoubleWrappers((double[][])aax[i]);
        else if ((aax[i] instanceof Object[][]))cc[i] = castToDoubleWrappers((Object[][])aax[i]);
        else {
          cc[i] = aax[i];
        }
      }
      return cc;
    }

    /**
     * Any exception while boxing, such as a null row, becomes FunctionException code 3.
     */
    private static Double[][] toDoubleWrappers(double[][] a)
    		throws FunctionException {
    	try {
    		Double[][] aa = new Double[a.length][];
    		for (int i = 0; i < a.length; i++) {
    			aa[i] = new Double[a[i].length];
    			for (int j = 0; j < a[i].length; j++) {
    				aa[i][j] = new Double(a[i][j]);
    			}
    		}
    		return aa;
    	}
    	catch (Exception e) {
    		throw new FunctionException((byte) 3);
    	}
    }
    /**
     * An entry that is not a Double fails the cast, and that failure becomes code 3. A null entry
     * casts to null and is kept.
     */
    private static Double[][] castToDoubleWrappers(Object[][] a)
            throws FunctionException {
    	try {
    		Double[][] aa = new Double[a.length][];
    		for (int i = 0; i < a.length; i++) {
    			aa[i] = new Double[a[i].length];
    			for (int j = 0; j < a[i].length; j++) {
    				aa[i][j] = ((Double)a[i][j]);
    			}
    		}
    		return aa;
    	}
    	catch (Exception e) {
    		throw new FunctionException((byte) 3);
    	}
    }

    /**
     * Builds an a[0].length by a.length array and copies each a[i][j] to [j][i], so every row must
     * be no longer than row 0. A null array or a null first row gives code 2.
     */
    public static Double[][] transpose(Double[][] a)
      throws FunctionException
    {
      if ((a == null) || (a[0] == null)) {
        throw new FunctionException((byte) 2);
      }
      int[] l = { a[0].length, a.length };
      Double[][] ct = (Double[][])Array.newInstance(Double.class, l);
      for (int i = 0; i < a.length; i++) {
        for (int j = 0; j < a[i].length; j++) {
          ct[j][i] = a[i][j];
        }
      }

      return ct;
    }

    /**
     * Flattens the input row by row into a single column, using row 0's length for every row. A 2
     * by 3 input gives a 6 by 1 column ordered a[0][0], a[0][1], a[0][2], a[1][0], and so on.
     */
    public static Double[][] toColumn(Double[][] a)
    {
      int[] l = { a.length * a[0].length, 1 };
      Double[][] aa = (Double[][])Array.newInstance(Double.class, l);

      int k = 0;
      for (int i = 0; i < a.length; i++) {
        for (int j = 0; j < a[0].length; k++) {
          aa[k][0] = a[i][j];

          j++;
        }
      }
    
      return aa;
    }

    /**
     * Row i - 1 holds i, so size 3 gives {1}, {2}, {3}, and size 0 gives an empty array.
     */
    public static Double[][] sequenceColumn(int size)
    {
      int[] l = { size, 1 };
      Double[][] x = (Double[][])Array.newInstance(Double.class, l);

      for (int i = 1; i <= size; i++) {
        x[(i - 1)][0] = new Double(i);
      }

      return x;
    }

    /**
     * With statistics off the result is 1 by len; with them on it is 5 by len. len is the number
     * of series including y, which equals the slopes plus the constant slot.
     */
    public static Object[][] linestStats(RangeValue yRange, RangeValue xRange, boolean isTrue, boolean isFalse) throws FunctionException {

    	FormulaSource[] yxml = buildRegressors(yRange, xRange);

    	double[] result = null;
    	// This 1 by 1 array is what gets returned when an exception other than FunctionException
    	// is caught and printed below.
    	Object[][] ans = (Object[][])Array.newInstance(Object.class, new int[] {1,1});
    	try
    	{
	    	result = MatrixHelper.solveLeastSquares(yxml, isTrue);

	    	// A null solution gives code 3 and an empty one gives code 0.
	    	if(result == null)
	    	{
	    		throw new FunctionException((byte) 3);
	    	}
	    	else if (result.length == 0)
	    	{
	    		throw new FunctionException((byte) 0);
	    	}
	    	else
	    	{
	    		int len = yxml.length;

	    		if(!isFalse)
		    	{
		    		double[][] finalResult = null;
		    		finalResult = (double[][])Array.newInstance(double.class, new int[] {1,len});
		    		Object[][] finalObjectResult = null;
		    		finalObjectResult = (Object[][])Array.newInstance(Object.class, new int[] {1, len});
		    		finalResult[0][0] = result[0];

		    		// Coefficients are written in the reverse of the solver's order. For example,
		    		// with len 3 and result {r0, r1, r2}, row 0 becomes {r1, r0, r2}, with the
		    		// last slot holding the constant. Without the constant, result holds only the
		    		// len - 1 slopes, and all of them are written.
		    		for(int i=0;i<len-1;i++)
		    		{
		    			finalResult[0][i] = result[len-2-i];
		    		}

		    		// The last column is the constant slot, and it is forced to 0 when the
		    		// constant is excluded.
		    		if(!isTrue) // 상수항
		    		{
		    			finalResult[0][finalResult[0].length - 1] = 0;

		    		}
		    		else
		    		{
		    			finalResult[0][finalResult[0].length - 1] = result[result.length - 1];
		    		}

		    		for(int i=0;i<finalResult.length;i++)
					{
						for(int j=0;j<finalResult[0].length;j++)
						{
							finalObjectResult[i][j] = new Double(finalResult[i][j]);
						}
					}

		    		ans = finalObjectResult;
		    	}
		    	else
		    	{
		    		// Row 0 is filled as in the single-row case. Rows 1 to 4 start as zeros and
		    		// are filled by computeStats.
		    		double[][] finalResult = null;
		    		finalResult = (double[][])Array.newInstance(double.class, new int[] {5,len});
		    		finalResult[0][0] = result[0];

		    		for(int i=0;i<len-1;i++)
		    		{
		    			finalResult[0][i] = result[len-2-i];
		    		}

		    		if(!isTrue) // 상수항
		    		{
		    			finalResult[0][finalResult[0].length - 1] = 0;
		    		}
		    		else
		    		{
		    			finalResult[0][finalResult[0].length - 1] = result[result.length - 1];

		    		}

		    		ans = computeStats(finalResult, yxml, isTrue);
		    	}

	    	}


    	}
    	catch(FunctionException e)
    	{
    		throw e;
    	}
    	catch(Exception e)
        {
        	e.printStackTrace();
        }

    	return ans;
    }

    /**
     * Returns the x series followed by y in the last slot, and the number of series sets the
     * output width. A single y cell pairs with a single x row or column, one series per x entry. A
     * y row takes one series per x row, and a y column takes one series per x column, with
     * matching widths or heights when y has more than one cell. Equal-shaped y and x matrices give
     * two series. For example, a y row of 5 with a 2 by 5 x gives three series.
     */
    public static FormulaSource[] buildRegressors(RangeValue yRange, final RangeValue xRange)
    	throws FunctionException
	{
		FormulaSource[] yxml;

		if (yRange.getRowCount() == 1 && yRange.getColumnCount() == 1)
		{
			if (xRange.getRowCount() == 1)
			{
				yxml = new FormulaSource[xRange.getColumnCount() + 1];
				for (int i = xRange.getColumnCount() - 1; i >= 0; i--)
				{
					yxml[i] = xRange.slice(i, false);
				}
			}
			else if(xRange.getColumnCount() == 1)
			{

				yxml = new FormulaSource[xRange.getRowCount() + 1];
				for (int i = xRange.getRowCount() - 1; i >= 0; i--)
				{
					yxml[i] = xRange.slice(i, true);
				}
			}
			else
			{
				// A single y cell with an x that is neither one row nor one column cannot be
				// split, so it gives code 3.
				throw new FunctionException((byte) 3);
			}

			yxml[(yxml.length - 1)] = yRange.slice(true);
		}

		else if(yRange.getRowCount() == 1) // x가 matrix가 되는 경우, xRange.getrow를 돌리면 됨
		{
			if (yRange.getColumnCount() > 1 && yRange.getColumnCount() != xRange.getColumnCount())
			{
				throw new FunctionException((byte) 3);
			}

			yxml = new FormulaSource[xRange.getRowCount() + 1];

			for (int i=0;i<xRange.getRowCount();i++)
			{
				yxml[i] = xRange.slice(i, true);
			}

			yxml[yxml.length - 1] = yRange.slice(true);

		}

		else if(yRange.getColumnCount() == 1) // 이 경우는 열로 되어있는 경우
		{
			if (yRange.getRowCount() > 1 && yRange.getRowCount() != xRange.getRowCount())
			{
				throw new FunctionException((byte) 3);
			}

			yxml = new FormulaSource[xRange.getColumnCount() + 1];

			for (int i=0;i<xRange.getColumnCount();i++)
			{
				yxml[i] = xRange.slice(i, false);
			}

			yxml[yxml.length - 1] = yRange.slice(false);
		}
		else if(yRange.getRowCount() == xRange.getRowCount() && yRange.getColumnCount() == xRange.getColumnCount())
		{
			yxml = new FormulaSource[] {xRange.slice(true), yRange.slice(true)};
		}
		else
			throw new FunctionException((byte) 3);

		return yxml;
	}

    /**
     * Fills rows 1 to 4 from the coefficient row 0. Row 1 holds the standard errors, row 2 holds
     * r2 and the standard error of y, row 3 holds F and the degrees of freedom, and row 4 holds
     * the regression and residual sums of squares. Any cell left unfilled ends as NaN.
     */
    private static Object[][] computeStats(double[][] result, FormulaSource[] yxml, boolean includeConst)
    	throws FunctionException
    {

        Object[][] ans = (Object[][])Array.newInstance(Object.class, new int[] {result.length, result[0].length});
        FormulaSource y = yxml[(yxml.length - 1)];
        int l = y.size();
        double len = l;
        // Series j pairs with coefficient result[0][len - 2 - j], the reverse of its position in
        // row 0. The last slot adds the constant, which is 0 when the constant is excluded.
        double[] yHat = new double[l];
        for (int i = 0; i < l; i++)
        {
            double dp = 0;
            for (int j = 0; j < result[0].length - 1; j++)
            {
                dp += yxml[j].getNumber(i) * result[0][(result[0].length - 2 - j)];
            }
            yHat[i] = (dp + result[0][(result[0].length - 1)]); // x bar * b (error 없을의 predict) 계산
        }
    	// The mean of y is taken over l, the size of the y series.
    	double yBar = MatrixHelper.sumOfSeries(y) / len;
        FormulaSource.ValueCursor cursor = y.iterator();
        int i = 0;
        double SSE = 0;
        double SSY = 0;
        while (cursor.hasNext())
        {
            double val = cursor.nextNumber();
            SSE += Math.pow(val - yHat[i], 2);
            SSY += Math.pow(val - yBar, 2);
            i++;
        }
        // SSR is derived as the total sum of squares minus the residual one, and r2 below is SSR
        // over SSY.
        double SSR = SSY - SSE;
        double df;
        // result[0].length counts the slopes plus the constant slot. With 10 points and one x, df
        // is 10 - 2 = 8 with the constant and 9 without it.
        if(includeConst)
        {
        	df = len - result[0].length;
        }
        else
        {
        	df = len - result[0].length + 1;
        }
        double MSE = SSE / df;
        double standardError = Math.sqrt(MSE);
        double F = SSR / MSE;

        // In the design matrix, when the constant is included, column 0 is all 1s and columns 1
        // onward hold the x series; otherwise only the x series appear. The column count leaves
        // out y, the last series.
        double[][] X = (double[][])Array.newInstance(double.class, new int[] {yxml[0].size(), includeConst ? yxml.length : yxml.length - 1});
        double r2 = SSR / SSY;

        for (int j = 0; j < X.length; j++)
        {
            for (int k = 0; k < X[0].length; k++)
            {
                if (includeConst && k == 0)
                {
                    X[j][k] = 1;
                }
                else
                {
                    X[j][k] = yxml[(includeConst ? k - 1 : k)].getNumber(j);
                }
            }
        }
        // a is X transposed times X; entry [i1][j] is the dot product of design columns i1 and j.
        double[][] a = (double[][]) Array.newInstance(double.class, new int[]{X[0].length, X[0].length});

        for (int i1 = 0; i1 < X[0].length; i1++) {																			// 열
			for (int j = 0; j < X[0].length; j++) {																		// 행
				for (int k = 0; k < X.length; k++) {
					a[i1][j] = a[i1][j] + (X[k][i1] * X[k][j]);
				}
			}
		}
        double[][] bb = new double[a.length][a.length+1];												


        double[][] I = new double[a.length][a.length];


        // Each pass builds bb as a with unit column i1 appended as the right-hand side, so the
        // solution from gaussianSolve is column i1 of the inverse of a. That column is stored as
        // row i1 of I.
        for(int i1=0;i1<bb.length;i1++)
        {
        	for(int j=0;j<bb.length;j++)
            {
            	for(int k=0;k<bb[0].length;k++)
            	{
            		// Only the column at k == bb.length is the right-hand side; the other columns
            		// copy a.
            		if(k>=bb.length)
            		{
            			if(i1 == j)
    					{
    						bb[j][k] = 1;
    					}
            			else
            			{
            				bb[j][k] = 0;
            			}
            		}
            		else
            		{
            			bb[j][k] = a[j][k];
            		}
            	}
            }
            double[] ia = MatrixHelper.gaussianSolve(bb);
			I[i1] = ia;
        }

		double[][] iT = (double[][]) Array.newInstance(double.class, new int[]{I[0].length, I.length});
		for (int i1 = 0; i1 < iT.length; i1++)
        {
            for (int j = 0; j < iT[0].length; j++)
            {
                iT[i1][j] = I[j][i1];
            }
        }

        // Without the constant, every index shifts one slot left, so the last slot of row 1 is
        // never written and becomes NaN below.
        for (int k = 0; k < X[0].length; k++)
        {
            // The standard error of coefficient k is the square root of diagonal k of the inverse
            // times MSE. Filling right to left puts the constant (X column 0, when included) in the
            // last slot, matching row 0.
            ans[1][(ans[0].length - 1 - k - (includeConst ? 0 : 1))] = new Double(MathUtil.fixZero(Math.sqrt(iT[k][k] * MSE)));
        }
        for (int k = 0; k < result[0].length; k++)
        {
            ans[0][k] = new Double(result[0][k]);
            
        }
        // Rows 2 to 4 use only columns 0 and 1, so the rest of those rows stays null.
        ans[4][1] = new Double(SSE);
        ans[4][0] = new Double(SSR);
        ans[3][1] = new Double(df);
        ans[3][0] = new Double(F);
        ans[2][1] = new Double(standardError);
        ans[2][0] = new Double(r2);
        
        // Null cells become NaN, and so does any cell whose value in result is infinite or NaN.
        // Rows 1 to 4 of result are still zero here, so only row 0 can trigger that test.
        for (int j = 0; j < ans.length; j++)
        {
            for (int k = 0; k < ans[0].length; k++)
            {
                if (ans[j][k] == null)
                {
                    ans[j][k] = new Double(0.0 / 0.0);
                }
                else if (new Double(result[j][k]).isInfinite())
                {
                    ans[j][k] = new Double(0.0 / 0.0);
                }
                else if (new Double(result[j][k]).isNaN())
                {
                    ans[j][k] = new Double(0.0 / 0.0);
                }
            }
        }

        return ans;
    }
	
   
}
