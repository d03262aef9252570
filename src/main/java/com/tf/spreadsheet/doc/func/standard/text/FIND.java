/*
 * Locates one text inside another with String.indexOf, which is case-sensitive and matches every
 * character literally. The 1-based start is converted to indexOf's 0-based offset, and the found
 * index is converted back to a 1-based position.
 */
package com.tf.spreadsheet.doc.func.standard.text;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.ArgEvaluator;
import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * FIND(find_text, within_text, [start_num]): the 1-based place of find_text in within_text from
 * start_num on, case counting and without wildcards (empty find_text is found at the start);
 * #VALUE! when it isn't there or the start lies outside the text.
 */
public class FIND extends AbstractFunction {

    private static final int[] argumentTypes = { 1, 1, 1 };

    public FIND() {
        minArgs = 2;
        maxArgs = 3;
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
            String find = engine.toText(args[0]);
            String within = engine.toText(args[1]);
            int start = args.length > 2 ? toInt(engine.toDouble(args[2])) : 1;
            // A start one past the end is allowed so that an empty find_text can be found there:
            // FIND("", "abc", 4) searches from offset 3 and returns 4. Any start outside 1 to
            // length + 1 is mapped to -1 and reported like a miss.
            int at = start < 1 || start > within.length() + 1 ? -1 : within.indexOf(find, start - 1);
            if (at < 0) {
                throw new FunctionException((byte) 2);
            }
            // For FIND("c", "abcabc", 4), indexOf from offset 3 returns 5, so the result is 6.
            return Double.valueOf(at + 1);
        } catch (FunctionException ex) {
            return new ErrorValue(ex.m_error);
        } catch (Throwable ex) {
            TFLog.trace(TFLog.Category.CALC, ex.getMessage(), ex);
            return new ErrorValue((byte) 2);
        }
    }
}
