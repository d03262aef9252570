/*
 * Computes the natural logarithm of the gamma function with a Lanczos series. evaluate converts
 * its single argument to a double and returns logGamma of it; logGamma is public and static, so
 * GAMMADIST calls it directly. Results that are not finite are turned into error 5.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

import lombok.SneakyThrows;

public class GAMMALN extends AbstractFunction {
  /**
   * Eight coefficients: the first starts the series, the next six are each divided by a shifted x,
   * and the last scales the finished sum.
   */
  private static final double[] lanczosCoeffs = {
    1.000000000190015, 76.18009172947146, -86.50532032941678,
    24.01409824083091, -1.231739572450155, 0.001208650973866179,
    -0.000005395239384953, 2.5066282746310007};
  private static final int[] paramTypes = {
    1
  };
  
  public GAMMALN() {
    resultType = 1;
    flags = 1;
    argumentClass = 0;
  }

  @Override
  public final int[] getArgTypes() {
    return paramTypes;
  }

  
  /**
   * This function calculates the natural logarithm of the gamma function.
   */
  @Override
  protected final Object evaluate(Workbook workbook, Object[] args, int sheet, int row, 
                           int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
    try {
      ArgEvaluator argEval = getArgEvaluator(workbook);
      argEval.setPosition(sheet, row, col);
      double x = argEval.toDouble(args[0]);
      
      double res = logGamma(x);
      return new Double(res);
      
    } catch (FunctionException excpt) {
      return new ErrorValue(excpt.m_error);
    } catch (Throwable th) {
      TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
      return new ErrorValue((byte) 2);
    }
  }
  
  /**
   * Also used by GAMMADIST.
   * This function calculates the natural logarithm of the gamma function using the Lanczos 
   * approximation, with the coefficients stored in an array.
   * @throws FunctionException
   */
  @SneakyThrows
  public static synchronized double logGamma(double x)  {
    // With z = x + 5.5, -y equals (x + 0.5) * ln(x + 5.5) - (x + 5.5), the leading term of the
    // approximation.
    double z = x + 5.5;
    double y = z - ((x + 0.5) * Math.log(z));
    double sq = lanczosCoeffs[0];
    double denom = x;
    
    // denom is incremented before each division, so the six terms use x + 1 through x + 6.
    for (int i = 1; i < 7; i++) {
        sq += lanczosCoeffs[i] / ++denom;
    }
    // The sum is divided by x, so x = 0 gives an infinite logarithm and error 5. A non-positive
    // argument to the logarithm gives NaN, also error 5.
    double res = -y + Math.log(lanczosCoeffs[7] * sq / x);

    // @SneakyThrows lets this checked exception leave a method that declares no throws clause.
    if (Double.isInfinite(res) || Double.isNaN(res)) {
      throw new FunctionException((byte) 5);
    }
    return res;
  }
  
  @Override
  public final int getResultType() {
    return 1;
  }
  
}
