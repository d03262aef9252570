/*
 * Writes Roman numerals by calling POI's ROMAN function on two numbers and taking its text result.
 */
package com.tf.common.util;

import org.apache.poi.ss.formula.eval.NumberEval;
import org.apache.poi.ss.formula.eval.StringEval;
import org.apache.poi.ss.formula.eval.ValueEval;
import org.apache.poi.ss.formula.functions.Roman;

/**
 * Roman numerals as the ROMAN function writes them: form 0 is the classic notation, 1 to 4 are
 * ever more concise. The conversion is POI's implementation of the same function.
 */
public final class RomanNumerals {

    private RomanNumerals() {
    }

    /** The numeral of number (0 to 3999) in the given form; a number or form out of range fails. */
    public static String toRoman(int number, int form) {
        // Row and column 0 are passed because the function does not depend on cell position; 499
        // gives "CDXCIX" in form 0 and "ID" in form 4.
        ValueEval v = new Roman().evaluate(0, 0, new NumberEval(number), new NumberEval(form));
        // Anything other than text, such as an error value for 4000 or form 5, is turned into an
        // exception.
        if (!(v instanceof StringEval)) {
            throw new IllegalArgumentException("no roman numeral for " + number + " in form " + form);
        }
        return ((StringEval) v).getStringValue();
    }
}
