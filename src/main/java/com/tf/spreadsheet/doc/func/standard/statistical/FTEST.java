package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.SkipException;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionArgs;
import com.tf.spreadsheet.doc.func.FunctionException;

/*<detail>
<name>FTEST</name>
<format>(<arg type="Range">range1</arg>, <arg type="Range">range2</arg>)</format>
<description>This function returns the two-tail probability that the variances in range1 and range2 are not significantly different. You can also say: the result of this function is "the same as probability of different variance between range1 and range2". So if you have two samples of data and you wish to test whether they derive from populations with the same variance, then you use this function to determine the probability that the difference in variance was just occurred due to random sampling. If the result is smaller than a threshold value (i.e. 0.05) then the difference is "significant", i.e. the data is so different that it is not from the same variance.</description>
</detail>*/

public class FTEST extends AbstractFunction {

    private static final int[] paramTypes = { 2, 2 };


    public FTEST(){
        resultType = 0x01;

        argMode = ARRAY_ARG_MODE;

        flags = 2;

        category = 0x11;
    }

    @Override
    public final int[] getArgTypes(){

        return paramTypes;
    }


    @Override
    protected final Object evaluate(Workbook p_book, Object params[], int newRow, int newCol,
                                  int extraFuncId, int extraCol, int extraRow,
                                  byte af, boolean async) {
        try {
            // make an argument collector obtained from the given book object
            ArgCollector argChecker = createCollector(p_book);
            
            // currently working cell
            argChecker.configure(newRow, 0x0404, 0x00);
            
                // collected and evaluated values for the parameter 1
                FormulaSource range1 = FunctionArgs.collectArguments(p_book, newRow, new Object[] {params[0]}, argChecker);
                
                // collected and evaluated values for the parameter 2
                FormulaSource range2 = FunctionArgs.collectArguments(p_book, newRow, new Object[] {params[1]}, argChecker);

                // A range whose values are all equal has zero variance and would make the ratio
                // below divide by zero. Because of short-circuiting, range2 is not examined when
                // range1 is constant.
                if(isConstant(range1) || isConstant(range2))
                    throw new FunctionException((byte)1);

                double variance1 = StatisticsCalc.variance(range1);
                double variance2 = StatisticsCalc.variance(range2);
                int n1 = range1.getRowCount();
                int n2 = range2.getRowCount();

                // An empty range is checked before the size check, so it gets error code 5. A
                // range with one value gets error code 1.
                if((n1 == 0) || (n2 == 0))
                     throw new FunctionException((byte)5); 

                if ((n1<2) || (n2<2))
                    throw new FunctionException((byte)1);

                double f;
                double deg1, deg2;
                // The larger variance goes in the numerator so that f >= 1, and the degrees of
                // freedom follow their ranges. Variances 4 and 1 with n1=5, n2=10 give f=4,
                // deg1=4, deg2=9.
                if (variance1>variance2) {
                    f = variance1/variance2;
                    deg1 = n1-1;
                    deg2 = n2-1;
                } else {
                    f = variance2/variance1;
                    deg1 = n2-1;
                    deg2 = n1-1;
                }
                
                double result = 0.0;

                // The right tail is doubled to make a two-tailed probability. Any value above 1 is
                // reflected as 2 - result.
                result = 2*BETADIST.incompleteBeta(deg2*0.5d, deg1*0.5d, deg2/(deg1*f+deg2));
                if (result>1.0) result = 2.0-result;
                
                // check the infinite value
                if(Double.isInfinite(result) || Double.isNaN(result))
                    throw new FunctionException((byte)5);

            return new Double(result);
        } catch (FunctionException fre) {
            return new ErrorValue(fre.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte)2);
        }
    }


    /**
     * Returns true for an empty range, or when every readable value after the first equals the
     * first. Returns false at the first value that differs.
     */
    private static boolean isConstant(FormulaSource range) throws FunctionException {
        FormulaSource.ValueCursor cr = range.iterator();

        if(cr.hasNext()) {
             try {
                 double value = cr.nextNumber();

                 int count = 1;
                 while(cr.hasNext()) {
                     try {
                         if(value != cr.nextNumber()) return false;
                         count++;
                     } catch(SkipException ex) {
                         // noop
                     }
                 }

                 // This is reached only when all values are equal. The count includes the first
                 // value but not later values that raised SkipException.
                 range.setRowCount(count); // store the number of values counted
             } catch(SkipException ex) {
                 // A first value that cannot be read as a number is reported as error code 2
                 // rather than skipped.
                 throw new FunctionException((byte)2);
             }
        }

        return true;
    }

    @Override
    public final int getResultType(){
        return 1;
    }


    @Override
    public final boolean acceptsArrays(){
        return true;
    }


    @Override
    public final boolean acceptsReferences(){
        return false;
    }
}
