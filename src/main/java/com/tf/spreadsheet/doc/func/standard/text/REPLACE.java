/*
 * Splices new text into old text. The 1-based start and the count are checked first. Both are then
 * clamped to the text, so the prefix, the replacement and the remaining suffix can be joined
 * without substring errors.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * REPLACE(old_text, start_num, num_chars, new_text): old_text with num_chars characters from
 * the 1-based start on put in place by new_text; #VALUE! for a start below 1 or a negative count.
 */
public class REPLACE extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1, 1 };

    public REPLACE() {
        minArgs = 4;
        maxArgs = 4;
        resultType = 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argumentTypes;
    }

    @Override
    protected final Object evaluate(Workbook book, Object[] args, int shtIdx, int row, int col, int arrRow, int arrCol, byte prec, boolean status) {
        try {
            ArgEvaluator engine = getArgEvaluator(book);
            engine.setPosition(shtIdx, row, col);
            String text = engine.toText(args[0]);
            int start = toInt(engine.toDouble(args[1]));
            int count = toInt(engine.toDouble(args[2]));
            String replacement = engine.toText(args[3]);
            if (start < 1 || count < 0) {
                throw new FunctionException((byte) 2);
            }
            // A start past the end is clamped to the end, so the new text is appended:
            // REPLACE("abc", 5, 1, "X") gives "abcX".
            int from = Math.min(start - 1, text.length());
            // The count is clamped to what is left after from: REPLACE("abcdef", 2, 3, "Z") keeps
            // "a", inserts "Z" and resumes at index 4, giving "aZef".
            return text.substring(0, from) + replacement + text.substring(from + Math.min(count, text.length() - from));
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
