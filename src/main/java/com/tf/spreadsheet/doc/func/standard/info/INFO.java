/*
 * Computes INFO by lower-casing the type text and comparing it with the two types it answers.
 * Every other text throws the FunctionException caught below, and any other failure is logged and
 * becomes the error with code 2.
 */
package com.tf.spreadsheet.doc.func.standard.info;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

import java.util.Locale;

/**
 * INFO(type_text): what the viewer knows of its surroundings: "numfile" the number of sheets of the
 * open workbook, "recalc" Automatic (the viewer computes every formula). #VALUE! for the other
 * types (the folder, the system and its versions, the window's first cell, the memory).
 */
public class INFO extends AbstractFunction {

    private static final int[] argumentTypes = { 1 };

    public INFO() {
        minArgs = 1;
        maxArgs = 1;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    @Override
    public final boolean isVolatile() {
        return true;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
        try {
            ArgEvaluator engine = getArgEvaluator(book);
            engine.setPosition(shtIdx, row, col);
            // Locale.ROOT keeps the lower-casing the same whatever the default locale is, so
            // NUMFILE and NumFile both match.
            String type = engine.toText(args[0]).toLowerCase(Locale.ROOT);
            if (type.equals("numfile")) {
                // Counts the sheets of the workbook the formula is evaluated in, returned as a
                // Double like the other numeric results.
                return Double.valueOf(book.getSheetCount());
            } else if (type.equals("recalc")) {
                // Always this text; no recalculation setting is consulted.
                return "Automatic";
            }
            throw new FunctionException((byte) 2);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
