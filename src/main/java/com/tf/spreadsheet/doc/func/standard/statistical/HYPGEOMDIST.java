/*
 * Computes a hypergeometric probability from sample successes, sample size, population successes
 * and population size. The four arguments are read as doubles, capped at Integer.MAX_VALUE,
 * converted with toInt and checked for consistency before three Combinatorics.combination values
 * are combined. Domain failures and results that are not finite give error 5, and any other
 * Throwable is logged and gives error 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

public class HYPGEOMDIST extends AbstractFunction {
  
  /**
   * The parameter types.
   */
  private static final int[] paramTypes = {
      1, 1, 1, 1
  };
  
  public HYPGEOMDIST() {
    resultType = 1;
    flags = 1;
    argumentClass = 33;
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
      
      double sSam = argEval.toDouble(args[0]);
      double numberS = argEval.toDouble(args[1]);
      double sPop = argEval.toDouble(args[2]);
      double numberPop = argEval.toDouble(args[3]);
      // Values above the int range are rejected before conversion so that toInt never receives a
      // number too large for an int.
      if (sSam > Integer.MAX_VALUE || numberS > Integer.MAX_VALUE || 
          sPop > Integer.MAX_VALUE || numberPop > Integer.MAX_VALUE) {
        throw new FunctionException((byte) 5);
      }
      
      int sample_successes = toInt(Double.valueOf(sSam));
      int sample_numbers = toInt(Double.valueOf(numberS));
      int pop_successes = toInt(Double.valueOf(sPop));
      int pop_numbs = toInt(Double.valueOf(numberPop));
      
      // Sample successes must lie between max(0, n - N + K) and min(n, K), e.g. n = 8, N = 10, K =
      // 5 allow only 3 to 5.
      boolean condi_A0 = (sample_successes >= 0) 
                         && (sample_successes <= Math.min(sample_numbers, pop_successes))
                         && (sample_successes >= Math.max(0, sample_numbers - pop_numbs + pop_successes));
      // The sample cannot be larger than the population.
      boolean condi_A1 = (sample_numbers >= 0) && (sample_numbers <= pop_numbs);
      // The population successes cannot exceed the population size.
      boolean condi_A2 = (pop_successes >= 0) && (pop_successes <= pop_numbs);
      boolean condi_A3 = pop_numbs >= 0;
      if (!(condi_A0 && condi_A1 && condi_A2 && condi_A3)) {
        throw new FunctionException((byte) 5);
      }
      
      // Each call passes the chosen count first and the pool size second. If combination(a, b)
      // counts a-element subsets of b, then k = 1, n = 2, K = 2, N = 4 gives 2 * 2 / 6, about
      // 0.667.
      double res = Combinatorics.combination(sample_successes, pop_successes) 
                   * Combinatorics.combination(sample_numbers - sample_successes, pop_numbs - pop_successes)
                   / Combinatorics.combination(sample_numbers, pop_numbs);
      // A ratio that overflows or is undefined is reported as error 5.
      if (Double.isInfinite(res) || Double.isNaN(res)) {
        throw new FunctionException((byte) 5);
      }
      
      return new Double(res);
      
    } catch (FunctionException excpt) {
      return new ErrorValue(excpt.m_error);
    } catch (Throwable th) {
      TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
      return new ErrorValue((byte) 2);
    }
  }
  

  @Override
  public final int getResultType() {
    return 1;
  }
  
}
