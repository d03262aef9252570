package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.ArgumentChecker;
import com.tf.spreadsheet.doc.func.FunctionException;

/*<detail>
<name>EXPONDIST</name>
<format>(<arg type="Double">value</arg>, <arg type="Double">lambda</arg>, <arg type="Boolean">flag</arg>)</format>
<description>This function returns the exponential distribution. If "cumulative" is set true then a cumulative distribution function is returned. Otherwise, a probability density function is returned.</description>
</detail>*/

public class EXPONDIST extends AbstractFunction {

    private static final int[] paramTypes = { 1, 1, 1 };


    public EXPONDIST(){
        resultType = 0x01;

        flags = 36;

        category = 0x08;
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

            // process separated parameters; evaluating
            double x = ae.toDouble(params[0]);
            double lambda = ae.toDouble(params[1]);
            
            // process separated parameters; converting
            boolean cumulative;
            {
                // make an argument checker obtained from the given book object
                ArgumentChecker argChecker = createChecker(p_book);
                argChecker.setPosition(newRow, newCol, extraFuncId);

                // The flag goes through an ArgumentChecker rather than the numeric evaluator. The
                // checker needs the same cell context set first.
                cumulative = argChecker.toBoolean(params[2]);
            }

            // The domain is x >= 0 and lambda > 0. x = 0 is allowed, and there the density equals
            // lambda.
            if(x<0 || lambda<=0){
                throw new FunctionException((byte)5);
            }

            double result = 0;
            if(cumulative){
                // This is the cumulative form 1 - e^(-lambda*x). For lambda=2, x=0.5 it gives 1 -
                // e^-1, about 0.632.
                result = 1-Math.exp(-lambda*x);
            }
            else{
                // This is the density form lambda*e^(-lambda*x). The same inputs give 2*e^-1,
                // about 0.736.
                result = lambda*Math.exp(-lambda*x);
            }
            
            // check the infinite value
            if(Double.isInfinite(result) || Double.isNaN(result))
                throw new FunctionException((byte)5);
            
            return new Double(result);
            
        } catch(FunctionException fre) {
            return new ErrorValue(fre.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte)2);
        }
    }
    
    @Override
    public final int getResultType(){
        return 1;
    }
}
