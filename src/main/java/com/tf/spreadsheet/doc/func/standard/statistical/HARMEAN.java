/*
 * Computes the harmonic mean of every number found in the arguments. evaluate builds a
 * numbers-only collector, gathers the arguments into a FormulaSource and hands it to harmonicMean.
 * harmonicMean walks the source's cursor, ignores entries that raise SkipException, rejects any
 * non-positive value and divides the count by the sum of reciprocals. The number of values
 * actually used is stored back on the source through setRowCount.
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

public class HARMEAN extends AbstractFunction {
  
  /**
   * The parameter types.
   */
  private static final int[] paramTypes = {
      6
  };
  
  public HARMEAN() {
    resultType = 1;
    flags = 1;
    argumentClass = 102;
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
      // Numbers-only mode is set before collection so that it applies while the arguments are
      // gathered.
      argColl.setNumbersOnly(true);
      
      FormulaSource valSrc = FunctionArgs.collectArguments(workbook, sheet, args, argColl);
      
      double res = harmonicMean(valSrc);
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
  private static double harmonicMean(FormulaSource valSrc) throws FunctionException {
    FormulaSource.ValueCursor argCursor = valSrc.iterator();
    double sumRecip = 0.0;
    int numOfValsB = 0;
    
    while (argCursor.hasNext()) {
      try {
        double dval = argCursor.nextNumber();
        // A zero or negative value fails the whole result with error 5 instead of being skipped.
        if (dval <= 0) {
          throw new FunctionException((byte) 5);
        }
        
        sumRecip += 1.0 / dval;
        ++numOfValsB;
        
      } catch (SkipException skip) {
        // value skipped
      }
    }
    
    // Records how many values were actually used, which can be fewer than the cursor produced.
    valSrc.setRowCount(numOfValsB);

    double res;
    // With no accepted values the sum stays zero, and the result is error 6.
    if (sumRecip == 0.0) {
      throw new FunctionException((byte) 6);
    } else {
      // The count divided by the sum of reciprocals, e.g. 1, 2, 4 give 3 / (1 + 0.5 + 0.25) = 3 /
      // 1.75, about 1.714.
      res = numOfValsB / sumRecip;
    }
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
