/*
 * Computes the gamma distribution at x for shape alpha and scale beta, either as a density or as a
 * cumulative value. evaluate converts the first three arguments to doubles through an ArgEvaluator
 * and the fourth to a boolean through an ArgumentChecker, then hands all four to the static
 * density method. density gets its cumulative value from BETAINV.incompleteGamma and its
 * gamma-function value from GAMMALN.logGamma. A FunctionException becomes an ErrorValue with its
 * code; any other Throwable is logged and gives error 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.ArgumentChecker;
import com.tf.spreadsheet.doc.func.FunctionException;

public class GAMMADIST extends AbstractFunction {
  /**
   * The parameter types.
   */
  private static final int[] paramTypes = {
      1, 1, 1, 1
  };
  
  public GAMMADIST() {
    resultType = 1;
    flags = 9;
    argumentClass = 35;
  }

  @Override
  public final int[] getArgTypes() {
    return paramTypes;
  }

  @Override
  protected final Object evaluate(Workbook workbook, Object[] args, int sheet, int row, 
                           int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
    try {
      ArgEvaluator argEval = getArgEvaluator(workbook);
      argEval.setPosition(sheet, row, col);
      
      double x = argEval.toDouble(args[0]);
      double alpha = argEval.toDouble(args[1]);
      double beta = argEval.toDouble(args[2]);
      
      ArgumentChecker chkr = createChecker(workbook);
      chkr.setPosition(sheet, row, col);
      boolean cumulative = chkr.toBoolean(args[3]);
      
      double res = density(x, alpha, beta, cumulative);
      return new Double(res);
      
    } catch (FunctionException excpt) {
      return new ErrorValue(excpt.m_error);
    } catch (Throwable th) {
      TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
      return new ErrorValue((byte) 2);
    }
  }
  
  /**
   * @throws FunctionException
   */
  public static final synchronized double density(double x, double alpha, double beta, 
                                                  boolean isCum) throws FunctionException {
    // Negative x or a non-positive shape or scale is outside the domain and gives error 5.
    if ((x < 0.0) || (alpha <= 0.0) || (beta <= 0.0)) {
      throw new FunctionException((byte) 5);
    }
    
    // x of zero returns 0 in both modes before pow(0, alpha - 1) is reached, which would be
    // infinite when alpha is below 1.
    if (x == 0.0) {
      return 0.0;
    }
    
    double res;
    if (isCum) {
      // x is divided by the scale first, e.g. x = 4 and beta = 2 evaluate incompleteGamma(alpha,
      // 2).
      res = BETAINV.incompleteGamma(alpha, x / beta);
    } else {
      // x^(alpha-1) * e^(-x/beta) / (beta^alpha * Gamma(alpha)), with Gamma(alpha) rebuilt as exp
      // of its logarithm; e.g. alpha = 1, beta = 2, x = 2 gives e^-1 / 2, about 0.184.
      res = Math.pow(x, alpha - 1.0) * Math.exp(-(x) / beta) 
            / (Math.pow(beta, alpha) * Math.exp(GAMMALN.logGamma(alpha)));
    }

    // Overflow or an undefined result in either branch is reported as error 5 rather than
    // returned.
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
