/*
 * Averages with AVERAGE.average over values gathered by valuesA, a static collector setup that
 * adds booleans and text to the numbers. Errors surface as ErrorValue codes, and other failures
 * are logged and returned as code 2.
 */
package com.tf.spreadsheet.doc.func.standard.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgCollector;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.basic.statistical.AVERAGE;

/**
 * The mean of its arguments as AVERAGE takes them, where TRUE in a range counts 1 and FALSE and
 * text 0; its collection of such values serves the other A-forms (MAXA, MINA, VARA, VARPA).
 */
public class AVERAGEA extends AbstractFunction {

    private static final int[] argTypes = { 6 };

    public AVERAGEA() {
        minArgs = 1;
        functionIndex = 361;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int sheet, int row, int col,
            int arrayRow, int arrayCol, byte mode, boolean inArray) {
        try {
            // valuesA receives the formula's sheet, row and column, so references are read from
            // the formula's own position.
            return new Double(AVERAGE.average(AVERAGEA.valuesA(book, sheet, row, col, args)));
        } catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        } catch (Throwable t) {
            TFLog.trace(TFLog.Category.CALC, t.getMessage(), t);
            return new ErrorValue((byte) 2);
        }
    }

    /**
     * The numbers of the arguments: numbers, and in ranges and arrays TRUE as 1, FALSE and text as
     * 0 (blanks left out); typed as arguments, as MAX takes them. An error gives its code.
     */
    static double[] valuesA(Workbook book, int sheet, int row, int col, Object[] args)
            throws FunctionException {
        // Builds its own ArgCollector on each call, so both include settings are set fresh every
        // time.
        ArgCollector collector = new ArgCollector(book);
        collector.setPosition(sheet, row, col);
        // Both settings are made before collect runs. For example a range holding 2, TRUE and text
        // gives {2, 1, 0}, whose mean is 1.
        collector.setIncludeBooleans(true);
        collector.setIncludeText(true);
        collector.collect(sheet, args, 0, 0);
        return collector.toDoubleArray();
    }

    @Override
    public final int getCategory() {
        return 1;
    }
}
