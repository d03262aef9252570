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

public class GEOMEAN extends AbstractFunction {
  
  /**
   * The parameter types.
   */
  private static final int[] paramTypes = {
      6
  };
  
  public GEOMEAN() {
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
      
      FormulaSource valSrc = FunctionArgs.collectArguments(workbook, sheet, args, argColl);
      argColl.setNumbersOnly(true);
      
      double res = geometricMean(valSrc);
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
  private static double geometricMean(FormulaSource valSrc) throws FunctionException {
    FormulaSource.ValueCursor argCursor = valSrc.iterator();
    double prod = 1.0;
    double logSum = 0.0;
    int numOfValsB = 0;
    
    // Skipped entries are neither multiplied in nor counted.
    while (argCursor.hasNext()) {
      try {
        double dval = argCursor.nextNumber();
        // Written as !(dval > 0) so NaN is rejected along with zero and negatives.
        if (!(dval > 0)) {
          throw new FunctionException((byte) 5);
        }
        
        // A very large product can overflow to infinity, and a very small one can underflow, so
        // the logarithms are summed as well.
        prod *= dval;
        logSum += Math.log(dval);
        ++numOfValsB;
        
      } catch (SkipException skip) {
        // value skipped
      }
    }
    
    // Records how many values were actually used.
    valSrc.setRowCount(numOfValsB);

    // n-th root of the product, e.g. 2 and 8 give 16^(1/2) = 4. When the product overflowed or
    // underflowed, the root is taken as exp of the mean logarithm instead. With no values the
    // exponent is infinite, and pow(1, infinity) is NaN, which gives error 5.
    double res = (Double.isInfinite(prod) || prod < Double.MIN_NORMAL)
        ? Math.exp(logSum / (double) numOfValsB)
        : Math.pow(prod, (1.0 / (double) numOfValsB));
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
