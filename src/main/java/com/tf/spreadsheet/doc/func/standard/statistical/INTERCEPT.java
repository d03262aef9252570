/*
 * Computes the y-intercept of the least-squares line through paired y and x values. evaluate
 * collects the first argument into a y source and the second into an x source with the same
 * numbers-only collector. intercept requires equal counts, takes both means from
 * AVERAGE.averageWithCount and walks the two cursors in step, dropping any pair in which either
 * side is skipped. It then sums the cross and squared deviations and returns mean y minus slope
 * times mean x.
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

public class INTERCEPT extends AbstractFunction {
  
  /**
   * The parameter types.
   */
  private static final int[] paramTypes = {
      2, 2
  };
  
  public INTERCEPT() {
    resultType = 1;
    resultType = DEFAULT_FLAGS;
    flags = 17;
    argumentClass = 9;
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
      argColl.configure(sheet, 1073742852, 16777473);
      argColl.setNumbersOnly(true);
      
      // Each argument is wrapped alone, so each source holds one series, and no alternate is
      // given.
      FormulaSource ysrc = FunctionArgs.collectArgumentsWithAlternate(workbook, sheet, 
                                                          new Object[] {args[0]}, argColl, null);
      FormulaSource xsrc = FunctionArgs.collectArgumentsWithAlternate(workbook, sheet, 
                                                          new Object[] {args[1]}, argColl, null);
      
      double res = intercept(ysrc, xsrc);
      return new Double(res);
      
    } catch (FunctionException excpt) {
      return new ErrorValue(excpt.m_error);
    } catch (Throwable th) {
      TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
      return new ErrorValue((byte) 2);
    }
  }
  
  
  private static double intercept(FormulaSource ysrc, FormulaSource xsrc) throws FunctionException {
    // Series of different lengths give error 6 before any arithmetic is done.
    if (xsrc.getRowCount() != ysrc.getRowCount()) {
      throw new FunctionException((byte) 6);
    }
    double[] averages = new double[2];
    // As used below, averages[0] receives the x mean and averages[1] the y mean.
    AVERAGE.averageWithCount(xsrc, ysrc, averages);
    
    FormulaSource.ValueCursor xcur = xsrc.iterator();
    FormulaSource.ValueCursor ycur = ysrc.iterator();
    
    double sxy = 0.0, sxx = 0.0;
    double xarg;
    double yarg;
    while (xcur.hasNext()) {
      // The return value is ignored; only the x cursor controls the loop, and the count check
      // above keeps the two series equally long.
      ycur.hasNext();
      try {
        xarg = xcur.nextNumber();
      } catch (SkipException skip) {
        try {
          // A skipped x still consumes its matching y, so the two cursors stay on the same pair.
          ycur.nextNumber();
        } catch (SkipException skip2) {
        }
        continue;
      }
      try {
        yarg = ycur.nextNumber();
      } catch (SkipException skip) {
        // The x value has already been consumed, so a skipped y drops the whole pair.
        continue;
      }
      double xd = (xarg - averages[0]);
      double yd = (yarg - averages[1]);
      
      sxy += xd * yd;
      sxx += xd * xd;
    }

    // The slope is Sxy / Sxx; e.g. x = 1, 2, 3 and y = 2, 4, 6 give means 2 and 4, Sxy = 4, Sxx =
    // 2, slope 2 and intercept 4 - 2 * 2 = 0.
    double b = sxy / sxx;
    double res = averages[1] - b * averages[0];
    // Constant x values make Sxx zero, and the resulting infinite or NaN value gives error 1.
    if (Double.isInfinite(res) || Double.isNaN(res)) {
      throw new FunctionException((byte) 1);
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
