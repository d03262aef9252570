/*
 * Computes the right-tailed F distribution probability for x with two degrees of freedom. The
 * degrees are converted to whole numbers with toLong and checked against the range 1 to 10^10. The
 * probability is then taken from BETADIST.incompleteBeta, and error codes replace exceptions on
 * the way out.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/*<detail>
<name>FDIST</name>
<format>(<arg type="Double">x</arg>, <arg type="Double">degrees of freedom 1</arg>, <arg type="Double">degrees of freedom 2</arg>)</format>
<description>This function returns the (right-tailed) F probability distribution.</description>
</detail>*/

public class FDIST extends AbstractFunction {

    private static final int[] paramTypes = { 1, 1, 1 };


    public FDIST(){
        resultType = 0x01;

        flags = 0x0a;

        category = 0x01;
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
            // make an argument evaluator obtained from the given book object
            ArgEvaluator ae = getArgEvaluator(p_book);

            // currently working cell
            ae.setPosition(newRow, newCol, extraFuncId);

            // process separated parameters
            double x = ae.toDouble(params[0]);
            long deg1 = toLong(Double.valueOf(ae.toDouble(params[1])));
            long deg2 = toLong(Double.valueOf(ae.toDouble(params[2])));
            double result = 0;
            // Upper limit for both degrees of freedom, 10^10.
            long maxVal = (long)Math.pow(10, 10);
            if(x<0 || deg1<1 || deg2<1)
                throw new FunctionException((byte)5);

            // Negative x, or a degree outside 1..maxVal, gives error code 5.
            if(x<0 || deg1<1 || deg1>maxVal || deg2<1 || deg2>maxVal)
                throw new FunctionException((byte)5);

            // Uses the incomplete beta with parameters deg2/2 and deg1/2 at deg2/(deg1·x + deg2).
            // x = 0 gives the argument 1, and growing x drives it toward 0. For deg1 = 2, deg2 =
            // 4, x = 2 the argument is 4/8 = 0.5.
            result = BETADIST.incompleteBeta((double)deg2*0.5d, (double)deg1*0.5d, (double)deg2/((double)deg1*x+(double)deg2));
            
            // check the infinite value
            if(Double.isInfinite(result) || Double.isNaN(result))
                throw new FunctionException((byte)5);

            return new Double(result);

        } catch (FunctionException fre){
            return new ErrorValue(fre.m_error);
        } catch (Throwable t) {
            // Unexpected failures are logged and reported as error code 2.
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte)2);
        }
    }

    @Override
    public final int getResultType(){
        return 1;
    }
}
