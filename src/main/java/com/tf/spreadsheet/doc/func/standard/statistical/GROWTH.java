/*
 * Predicts exponential growth by fitting a line to the logarithms of the known y values and
 * exponentiating the fitted values. evaluate turns up to four arguments into ranges and a const
 * flag. Missing known x values default to a sequence as long as the y range, missing new x values
 * reuse the known x range, and const defaults to true. A single NumberConverter is attached to
 * every range before growthValues runs. growthValues takes the logarithms, delegates the linear
 * fit to TREND.trendValues and maps each result back through exp. The result is a two-dimensional
 * Object array; errors come back as an ErrorValue.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.NumberConverter;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.statistical.TREND;
import com.tf.spreadsheet.doc.util.NumberUtil;

import lombok.SneakyThrows;

/**
 * The GROWTH function predicts exponential growth by fitting an exponential curve to the existing data.
 */
public class GROWTH extends AbstractFunction {
  
  /**
   * The parameter types.
   */
  private static final int[] argTypes = {
      3, 3, 3, 3
  };
  /**
   * Returned from getAltArgTypes in place of argTypes; the last two entries differ from argTypes.
   */
  private static final int[] refArgTypes = {
    3, 3, 1, 1
  };
  
  public GROWTH() {
    resultType = 1;
    flags = 32;
    argumentClass = 96;
  }

  @Override
  public final int[] getArgTypes() {
    return argTypes;
  }
  
  @Override
  public final int[] getAltArgTypes() {
    return refArgTypes;
  }

  @Override
  protected final Object evaluate(final Workbook workbook, Object[] args, int row, int col, 
                           int contextRow, int contextCol, int funcType, byte op, boolean inPriv) {
    try {
      RangeValue range_ys = MatrixHelper.toArrayValue(workbook, row, args[0]);
      
      RangeValue range_xs = null;
      RangeValue range_newXs = null;
      // Stays true when the fourth argument is absent or blank.
      boolean hasConst = true; // argument 'const'
      
      int argsLen = args.length;
      if (argsLen > 1) {
        // A null or blank known-x argument leaves range_xs null so that the default sequence is
        // built further down.
        if (args[1] != null && !(args[1] instanceof BlankArg)) {
          range_xs = MatrixHelper.toArrayValue(workbook, row, args[1]);
        }
        
        if (args.length > 2) {
          if (args[2] != null && !(args[2] instanceof BlankArg)) {
            range_newXs = MatrixHelper.toArrayValue(workbook, row, args[2]);
          }
          if ((args.length > 3) && !(args[3] instanceof BlankArg)) {
            Object tmp_arg = args[3];
            // The fourth argument is resolved to a value before it is coerced to a boolean.
            tmp_arg = ValueResolver.resolve(workbook, row, tmp_arg, 0, 0);
            hasConst = ValueCoercer.toBoolean(false, tmp_arg);   
          }
        }
      }

      {
        // The converter reads the column-major option from the workbook on every call. An
        // ErrorRange element raises its own error code, which @SneakyThrows lets through toNumber
        // even though it declares no checked exception.
        NumberConverter numCoercer = new NumberConverter() {
          @Override
          @SneakyThrows
          public final double toNumber(Object value) {
            boolean colShape = workbook.getCalcOptions().isColumnMajor();
            if (value instanceof ErrorRange) {
              throw new FunctionException(((ErrorRange) value).getCode());
            }
            return ValueCoercer.toNumber(workbook, colShape, false, value);
          }
          
        };
        range_ys.numberConverter = numCoercer;
        
        if (range_xs == null) {
          // The default x range has one element for each element of the y range, so both series
          // have the same length.
          range_xs = MatrixHelper.sequence(MatrixHelper.countElements(range_ys));
        }
        range_xs.numberConverter = numCoercer;
        if (range_newXs == null) {
          // Reusing the same range object predicts at the known x points; it already carries the
          // converter.
          range_newXs = range_xs;
        } else {
          range_newXs.numberConverter = numCoercer;
        }
      }
      
      Object[][] result = growthValues(range_ys, range_xs, range_newXs, hasConst);
      
      return result;
      
    } catch (FunctionException excpt) {
      return new ErrorValue(excpt.m_error);
    } catch (Throwable th) {
      TFLog.trace(TFLog.Category.CALC, th.getMessage(), th);
      return new ErrorValue((byte) 2);
    }
  }
  
  /**
   * Applies the log transform, the linear fit and the exponentiation in that order, and returns
   * null when the fitted values cannot be turned into a double matrix.
   */
  public static Object[][] growthValues(RangeValue range_ys, RangeValue range_xs, RangeValue range_newXs,
      boolean hasConst) throws FunctionException {
    
    // linear transformation.
    RangeValue ln_ys = MatrixHelper.logTransform(range_ys, 0);
    // The cast requires trendValues to return a two-dimensional Object array here.
    Object[][] expLnVals = (Object[][]) TREND.trendValues(ln_ys, range_xs, range_newXs, hasConst);
    
    double[][] renderedVals = MatrixHelper.toDoubleMatrix(expLnVals);
    Object[][] res = null;
    if (renderedVals != null) {
      res = new Object[expLnVals.length][expLnVals[0].length];
      for (int i = 0; i < renderedVals.length; i++) {
        for (int j = 0; j < renderedVals[0].length; j++) {
          // exp undoes the earlier logarithm, e.g. a fitted value of 0.693 becomes about 2, and
          // the value is then passed through NumberUtil.round.
          res[i][j] = new Double(NumberUtil.round(Math.exp(renderedVals[i][j])));
        }
      }
    }
    
    return res;
  }

  @Override
  public final int getResultType() {
    return 2;
  }

  @Override
  public final boolean acceptsReferences() {
    return true;
  }
  
}
