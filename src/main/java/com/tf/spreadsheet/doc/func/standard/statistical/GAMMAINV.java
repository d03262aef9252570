package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * Returns the inverse of the gamma cumulative distribution; that is, if p = "probability", this function
 * solves for the upper limit of integration x in the equation p = GAMMADIST(x, a, b, TRUE).
 */
public class GAMMAINV extends AbstractFunction {
  
  /**
   * The parameter types.
   */
  private static final int[] paramTypes = {
      1, 1, 1
  };
  
  public GAMMAINV() {
    resultType = 1;
    flags = 1;
    argumentClass = 10;
  }

  @Override
  public final int[] getArgTypes() {
    return paramTypes;
  }

  
  /**
   * This function calculates the inverse of the gamma cumulative distribution function.
   */
  @Override
  protected final Object evaluate(Workbook workbook, Object[] args, int sheet, int row, 
                           int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
    try {
      ArgEvaluator argEval = getArgEvaluator(workbook);
      argEval.setPosition(sheet, row, col);
      
      double probability = argEval.toDouble(args[0]);
      double alpha = argEval.toDouble(args[1]);
      double beta = argEval.toDouble(args[2]);
      
      // Probability is not range-checked here. Invalid alpha or beta is rejected inside
      // GAMMADIST.density on the first residual.
      double res = solveInverse(probability, alpha, beta);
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
  private static double solveInverse(double probability, double alpha, double beta) 
                                                  throws FunctionException {
    // Iteration stops once a step moves the estimate by less than this.
    double EPS = 3.e-7;
    
    // Fixed start points, not a bracket. A step to a non-positive x is replaced by half the latest
    // estimate, so density is only asked about positive x; such a halving never counts as
    // convergence.
    double xl = 9.12345;
    double xh = 1.54321;
    double fl = cdfResidual(probability, xl, alpha, beta);
    double fh = cdfResidual(probability, xh, alpha, beta);
    double res = 0.0;
    // Secant iteration.
    
    double xtmp = xl;
    boolean converged = false;
    // At most 99 steps. If it has not converged, an error is returned instead of an estimate.
    for (int i = 1; i < 100; i++) {
      // Secant step through the two latest (x, residual) points.
      res = xh - (xh - xtmp) * fh / (fh - fl);
      if (res <= 0) {
        res = xh / 2;
      } else if (Math.abs(res - xh) < EPS) {
        converged = true;
        break;
      }
      double ftmp = cdfResidual(probability, res, alpha, beta);
      // Shift the point pairs so the newest two are kept.
      xtmp = xh;
      xh = res;
      fl = fh;
      fh = ftmp;
    }
    
    if (!converged) {
      throw new FunctionException((byte) 6);
    }
    return res;
  }


  /**
   * @throws FunctionException
   */
  private static double cdfResidual(double probability, double x, 
                                    double alpha, double beta) throws FunctionException {
    // Zero exactly where the cumulative distribution equals probability.
    return GAMMADIST.density(x, alpha, beta, true) - probability;
  }

  @Override
  public final int getResultType() {
    return 1;
  }

  
}
