/*
 * Computes the sample excess kurtosis of the numbers in the arguments. evaluate gathers the
 * arguments with a numbers-only collector that also excludes text and booleans. kurtosis takes the
 * mean from AVERAGE.averageOf and the standard deviation from STDEV.standardDeviation on the same
 * source, then reads the row count. It sums the fourth powers of the standardized values and
 * applies the small-sample correction. Fewer than four values or a zero standard deviation give
 * error 1; a result that is not finite gives error 5.
 */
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
import com.tf.spreadsheet.doc.func.basic.statistical.AVERAGE;
import com.tf.spreadsheet.doc.func.basic.statistical.STDEV;

public class KURT extends AbstractFunction {
  
  /**
   * The parameter types.
   */
  private static final int[] paramTypes = {
      6
  };
  
  public KURT() {
    resultType = 1;
    flags = 1;
    argumentClass = 98;
  }

  @Override
  public final int[] getArgTypes() {
    return paramTypes;
  }

  @Override
  protected final Object evaluate(Workbook workbook, Object[] args, int sheet, int row, 
                           int col, int arrayRow, int arrayCol, byte mode, boolean inArray) {
    try {
      ArgCollector argColl = createCollector(workbook);
      argColl.configure(sheet, 0, 0);
      argColl.setNumbersOnly(true);
      argColl.setIncludeText(false);
      argColl.setIncludeBooleans(false);
      
      FormulaSource valSrc = FunctionArgs.collectArguments(workbook, sheet, args, argColl);
      
      double res = kurtosis(valSrc);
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
  private static double kurtosis(FormulaSource valSrc) throws FunctionException {
    double mean = AVERAGE.averageOf(valSrc);
    double stdev = STDEV.standardDeviation(valSrc);
    int numRaw = valSrc.getRowCount();
    // Below four values the (n - 2)(n - 3) denominators can be zero, so such input is rejected
    // with error 1.
    if (numRaw < 4) { 
      throw new FunctionException((byte) 1);
    }
    
    double sumKurt = 0.0;
    // Identical values give a zero deviation, which would divide by zero in the standardization
    // below.
    if (stdev == 0) {
      throw new FunctionException((byte) 1);
    }
    
    FormulaSource.ValueCursor argCursor = valSrc.iterator();
    while (argCursor.hasNext()) {
      try {
        // Each value is standardized with the mean and deviation computed above; entries that
        // raise SkipException are left out of the sum.
        double sub = (argCursor.nextNumber() - mean) / stdev;
        double kurt = Math.pow(sub, 4);
        sumKurt += kurt;
      } catch (SkipException skip) {
      }
    }

    // n(n+1) / ((n-1)(n-2)(n-3)) * sum - 3(n-1)^2 / ((n-2)(n-3)); for n = 4 this is 20/6 * sum -
    // 27/2.
    double res = ((double) numRaw * (numRaw + 1)) 
                 / ((double) (numRaw - 1) * (numRaw - 2) * (numRaw - 3)) 
                 * sumKurt 
                 - (3.0 * ((double) numRaw - 1) * (numRaw - 1)) 
                      / ((double) (numRaw - 2) * (numRaw - 3));
    // An overflowed or undefined value is reported as error 5.
    if (Double.isInfinite(res) || Double.isNaN(res)) {
      throw new FunctionException((byte) 5);
    }
    
    return res;
  }

  @Override
  public final int getResultType() {
    return 1;
  }
  

  @Override
  public final boolean acceptsReferences() {
    return true;
  }

  @Override
  public final boolean isScalarOnly() {
    return false;
  }
  
}
