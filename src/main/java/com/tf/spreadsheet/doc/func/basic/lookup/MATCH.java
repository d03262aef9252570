/*
 * Returns the 1-based position of a value within a single row or column of values. evaluate
 * normalises the lookup value, turns the second argument into a RangeValue and reads the match
 * type (1 when omitted). It then hands these to findInReference, which chooses by the sign of the
 * match type: an exact scan, an approximate search on ascending data, or a scan of descending
 * data. The approximate search is a binary search that picks a start index, followed by a linear
 * scan. The Object[][] variants do the same on raw arrays, and VLOOKUP calls the exact and
 * approximate searches directly. Every search compares through typeCode, typesCompatible and
 * compareValues, and reports "no match" by throwing FunctionException with code 6.
 */
package com.tf.spreadsheet.doc.func.basic.lookup;

import com.tf.base.TFLog;
import com.tf.common.i18n.LocaleProvider;
import com.tf.spreadsheet.doc.AreaList;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.DeferredValue;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BlankArg;
import com.tf.spreadsheet.doc.formula.CoercingConverter;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaSource;
import com.tf.spreadsheet.doc.formula.RangeValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.formula.ValueResolver;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.util.TextMatcher;
import com.tf.spreadsheet.doc.util.ValueComparator;

public class MATCH extends AbstractFunction {
    /**
     * Per-argument type codes handed out by getArgTypes; the alternative list from getAltArgTypes
     * differs only in the third argument.
     */
    private static final int[] paramTypes = new int[] { 1, 3, 3 };
    private static final int[] optionalParamTypes = new int[] { 1, 3, 1 };
    /**
     * A single comparator built for the locale current when the class loads and shared by every
     * call; compareValues resets its caseSensitive flag before each use.
     */
    private static final ValueComparator comparator = ValueComparator.getInstance(LocaleProvider.getLocale());

    public MATCH() {
        super.argMode = DEFAULT_FLAGS;
        super.functionIndex = 74;
        super.helpId = 22;
    }

    @Override
    public final int getResultType() {
        return 1;
    }

    @Override
    public final int[] getArgTypes() {
        return MATCH.paramTypes;
    }

    @Override
    public final int[] getAltArgTypes() {
        return MATCH.optionalParamTypes;
    }

    @Override
    public final boolean acceptsReferences() {
        return true;
    }

    @Override
    protected final Object evaluate(Workbook workbook, Object[] args, int sheetIndex, int row, int column, int arrayRow, int arrayColumn, byte mode, boolean inArray) {
        try {
            int matchType;
            Object area;
            Object lookupValue = args[0];
            // A missing lookup value is searched for as the text "0" and a blank one as empty
            // text, while strings are trimmed so surrounding spaces do not affect the match;
            // anything other than a Boolean, Double, String or blank is returned as an ErrorRange.
            if (lookupValue == null) {
                lookupValue = "0";
            } else if (!(lookupValue instanceof Boolean) && !(lookupValue instanceof Double)) {
                if (lookupValue instanceof String) {
                    lookupValue = ((String)lookupValue).trim();
                } else if (lookupValue instanceof BlankArg) {
                    lookupValue = "";
                } else {
                    return (ErrorRange)lookupValue;
                }
            }
            // Each usable second argument becomes a RangeValue: arrays are wrapped, references are
            // resolved to their values, a scalar becomes a one-cell range and a blank an empty
            // one; a multi-area list gives error 6, and an unrecognised type leaves area null.
            if ((area = args[1]) instanceof Object[][]) {
                area = new RangeValue((Object[][])area);
            } else if (area instanceof AreaList) {
                return new ErrorValue((byte) 6);
            } else if (area instanceof CellArea) {
                area = ValueResolver.resolveArea(workbook, sheetIndex, (CellArea)area);
            } else if (area instanceof Boolean || area instanceof Double || area instanceof String) {
                area = new RangeValue(area);
            } else if (area instanceof BlankArg) {
                area = new RangeValue();
            } else if (area instanceof ErrorRange) {
                return (ErrorRange)area;
            } else {
                area = null;
            }
            // The match type is read only when a third argument is present; a multi-area or
            // multi-cell reference is rejected with error 3, and an array contributes only its
            // top-left element.
            if (args.length == 3) {
                boolean date1904 = workbook.getCalcOptions().usesDate1904();
                Object matchTypeArg = args[2];
                if (matchTypeArg instanceof AreaList) {
                    throw new FunctionException((byte) 3);
                }
                if (matchTypeArg instanceof CellArea) {
                    CellArea matchTypeArea = (CellArea)matchTypeArg;
                    if (!matchTypeArea.isSingleCell()) {
                        throw new FunctionException((byte) 3);
                    }
                    RangeValue value = ValueResolver.resolveArea(workbook, sheetIndex, matchTypeArea);
                    // getNumber then converts the cell through a CoercingConverter built from the
                    // workbook and its date1904 setting.
                    value.numberConverter = new CoercingConverter(workbook, date1904, false);
                    matchType = toInt(value.getNumber(0, 0));
                } else if (matchTypeArg instanceof Object[][]) {
                    Object[][] matchTypeArray = (Object[][])matchTypeArg;
                    matchType = toInt(ValueCoercer.toNumber(workbook, date1904, false, matchTypeArray[0][0]));
                } else if (matchTypeArg instanceof ErrorRange) {
                    return (ErrorRange)matchTypeArg;
                } else {
                    matchType = toInt(ValueCoercer.toNumber(workbook, workbook.getCalcOptions().usesDate1904(), false, matchTypeArg));
                }
            } else {
                // With two arguments the type is 1, which selects the ascending approximate
                // search.
                matchType = 1;
            }
            // A no-match FunctionException becomes an ErrorValue with its code; any other failure
            // is logged and reported as error 2.
            double position = MATCH.findInReference(workbook, lookupValue, (RangeValue)area, matchType);
            return new Double(position);
        }
        catch (FunctionException e) {
            return new ErrorValue(e.m_error);
        }
        catch (Throwable throwable) {
            TFLog.error(TFLog.Category.CALC, throwable.getMessage(), throwable);
        }
        return new ErrorValue((byte) 2);
    }

    /**
     * Linear scan of a one-row or one-column array for the first element whose type is compatible
     * with the lookup value and that compares equal; for example, 7 in {3, 7, 7} gives 2. Throws
     * FunctionException 6 when nothing matches, an empty vector included.
     */
    public static final int findExact(Workbook workbook, Object lookupValue, Object[][] table) throws FunctionException {
        int lookupType = MATCH.typeCode(workbook, lookupValue);
        int length = MATCH.vectorLength(table);
        int position = -1;
        int index = 0;
        while (index < length) {
            Object element = MATCH.getElement(table, index);
            int elementType = MATCH.typeCode(workbook, element);
            if (MATCH.typesCompatible(elementType, lookupType) && MATCH.compareValues(element, lookupValue) == 0) {
                position = index + 1;
                break;
            }
            ++index;
        }
        if (position == -1) {
            throw new FunctionException((byte) 6);
        }
        return position;
    }

    /**
     * Same first-match scan as findExact, but over a FormulaSource cursor, which yields only
     * values, so the position is counted here.
     */
    public static final int findExactInRange(Workbook workbook, Object lookupValue, FormulaSource range) throws FunctionException {
        int lookupType = MATCH.typeCode(workbook, lookupValue);
        int position = -1;
        block0 : {
            int index = 0;
            FormulaSource.ValueCursor cursor = range.iterator();
            while (cursor.hasNext()) {
                Object element = cursor.nextValue();
                int elementType = MATCH.typeCode(workbook, element);
                if (!MATCH.typesCompatible(elementType, lookupType) || MATCH.compareValues(element, lookupValue) != 0) {
                    ++index;
                    continue;
                }
                position = index + 1;
                break block0;
            }
        }
        if (position == -1) {
            throw new FunctionException((byte) 6);
        }
        return position;
    }

    /**
     * Finds the position of the largest value not above the lookup value in ascending data. The
     * scan starts where narrowArray points, records each smaller or equal element, and stops at
     * the first greater one or at the first smaller element after a run of equal ones, so
     * duplicates resolve to their last copy. Example: for {1, 3, 5, 7, 9} and 6, narrowArray
     * returns index 2, the scan records 5 at position 3 and stops at 7, giving 3. If the first
     * compatible element is already greater, no position is set and error 6 is thrown.
     */
    public static final int findApproximate(Workbook workbook, Object lookupValue, Object[][] table) throws FunctionException {
        int lookupType = MATCH.typeCode(workbook, lookupValue);
        int length = MATCH.vectorLength(table);
        int last = length - 1;
        int first = 0;
        int start = MATCH.narrowArray(workbook, table, first, last, lookupType, lookupValue, MATCH.midpoint(first, last), -1);
        // -3 means no compatible element has been compared yet, so a greater first element is not
        // mistaken for one following a smaller element.
        int previousComparison = -3;
        int position = -1;
        int index = start;
        while (index < length) {
            Object element = MATCH.getElement(table, index);
            int elementType = MATCH.typeCode(workbook, element);
            if (MATCH.typesCompatible(elementType, lookupType)) {
                int comparison = MATCH.compareValues(element, lookupValue);
                if (comparison == 0) {
                    position = index + 1;
                } else if (comparison == -1) {
                    if (previousComparison == 0) break;
                    position = index + 1;
                } else if (comparison == 1) {
                    if (previousComparison == 0) break;
                    if (previousComparison != -1) {
                        position = -1;
                    }
                    break;
                } else {
                    ++index;
                    continue;
                }
                previousComparison = comparison;
            } else if (previousComparison == 1) {
                previousComparison = -2;
            }
            ++index;
        }
        if (position == -1) {
            throw new FunctionException((byte) 6);
        }
        return position;
    }

    /**
     * Same approximate search as findApproximate, over a FormulaSource, with narrowRange choosing
     * the start and elements read by index through getValue.
     */
    public static final int findApproximateInRange(Workbook workbook, Object lookupValue, FormulaSource range) throws FunctionException {
        int lookupType = MATCH.typeCode(workbook, lookupValue);
        int length = range.size();
        int last = length - 1;
        int first = 0;
        int start = MATCH.narrowRange(workbook, range, first, last, lookupType, lookupValue, MATCH.midpoint(first, last), -1);
        int previousComparison = -3;
        int position = -1;
        int index = start;
        while (index < length) {
            Object element = range.getValue(index);
            int elementType = MATCH.typeCode(workbook, element);
            if (MATCH.typesCompatible(elementType, lookupType)) {
                int comparison = MATCH.compareValues(element, lookupValue);
                if (comparison == 0) {
                    position = index + 1;
                } else if (comparison == -1) {
                    if (previousComparison == 0) break;
                    position = index + 1;
                } else if (comparison == 1) {
                    if (previousComparison == 0) break;
                    if (previousComparison != -1) {
                        position = -1;
                    }
                    break;
                } else {
                    ++index;
                    continue;
                }
                previousComparison = comparison;
            } else if (previousComparison == 1) {
                previousComparison = -2;
            }
            ++index;
        }
        if (position == -1) {
            throw new FunctionException((byte) 6);
        }
        return position;
    }

    /**
     * Middle index of low..high, taking the lower middle when the count is even: (0, 3) spans four
     * indexes and gives 1, while (0, 4) gives 2. A span where low is not below high returns low.
     */
    private static int midpoint(int low, int high) {
        if (low >= high) {
            return low;
        }
        int count = high - low + 1;
        int middle = count / 2 + low;
        if (count % 2 == 0) {
            --middle;
        }
        return middle;
    }

    // Binary search for the index where the linear scan of an approximate match starts.
    private static final int narrowArray(Workbook workbook, Object[][] table, int low, int high, int lookupType, Object lookupValue, int probe, int lastBelow) {
        int next;
        // Probing stops once index 0 is reached, which then becomes the scan start. A smaller
        // compatible element moves low past the probe and is remembered in lastBelow, a greater
        // one moves high below it, and an equal one ends the search at the probe.
        while (probe != 0) {
            Object element = MATCH.getElement(table, probe);
            int elementType = MATCH.typeCode(workbook, element);
            if (MATCH.typesCompatible(elementType, lookupType)) {
                int comparison = MATCH.compareValues(element, lookupValue);
                if (comparison == 0) {
                    next = probe;
                } else if (comparison == -1) {
                    low = probe + 1;
                    next = MATCH.midpoint(low, high);
                    lastBelow = probe;
                } else {
                    high = probe - 1;
                    next = MATCH.midpoint(low, high);
                }
                // When fewer than four indexes remain and next is within two of low, next is
                // returned unless its element is compatible and greater. In that case the last
                // smaller probe (or low if there is none) is returned, so the scan starts at or
                // before the answer. In the {1, 3, 5, 7, 9} and 6 example, probe 5 sets low to 3
                // and next to 3; the 7 found there is greater, so lastBelow 2 is returned.
                if (high - low + 1 < 4 && next - low < 2) {
                    Object nextElement = MATCH.getElement(table, next);
                    int nextType = MATCH.typeCode(workbook, nextElement);
                    if (!MATCH.typesCompatible(nextType, lookupType) || MATCH.compareValues(nextElement, lookupValue) != 1) {
                        return next;
                    }
                    if (lastBelow >= 0) {
                        return lastBelow;
                    }
                    return low;
                }
            } else {
                // An element of another type is treated like a greater one and narrows the search
                // to the lower half.
                high = probe - 1;
                next = MATCH.midpoint(low, high);
            }
            if (next == probe) {
                return next;
            }
            probe = next;
        }
        return probe;
    }

    // Binary search for the index where the linear scan of an approximate match starts.
    private static final int narrowRange(Workbook workbook, FormulaSource range, int low, int high, int lookupType, Object lookupValue, int probe, int lastBelow) {
        int next;
        // Same narrowing as narrowArray, reading elements through range.getValue.
        while (probe != 0) {
            Object element = range.getValue(probe);
            int elementType = MATCH.typeCode(workbook, element);
            if (MATCH.typesCompatible(elementType, lookupType)) {
                int comparison = MATCH.compareValues(element, lookupValue);
                if (comparison == 0) {
                    next = probe;
                } else if (comparison == -1) {
                    low = probe + 1;
                    next = MATCH.midpoint(low, high);
                    lastBelow = probe;
                } else {
                    high = probe - 1;
                    next = MATCH.midpoint(low, high);
                }
                if (high - low + 1 < 4 && next - low < 2) {
                    Object nextElement = range.getValue(next);
                    int nextType = MATCH.typeCode(workbook, nextElement);
                    if (MATCH.typesCompatible(nextType, lookupType) && MATCH.compareValues(nextElement, lookupValue) == 1) {
                        if (lastBelow >= 0) {
                            return lastBelow;
                        }
                        return low;
                    }
                    return next;
                }
            } else {
                high = probe - 1;
                next = MATCH.midpoint(low, high);
            }
            if (next == probe) {
                return next;
            }
            probe = next;
        }
        return probe;
    }

    /**
     * Dispatches a raw array by match type: 0 gives an exact search and a positive type an
     * ascending approximate one. A negative type wraps the array in a RangeValue for the
     * descending scan in findInReference. An array with more than one row and more than one column
     * gives error 6.
     */
    public static final int findInArray(Workbook workbook, Object lookupValue, Object[][] table, int matchType) throws FunctionException {
        if (table.length == 1 || table[0].length == 1) {
            if (matchType == 0) {
                return MATCH.findExact(workbook, lookupValue, table);
            }
            if (matchType > 0) {
                return MATCH.findApproximate(workbook, lookupValue, table);
            }
            return MATCH.findInReference(workbook, lookupValue, new RangeValue(table), matchType);
        }
        throw new FunctionException((byte) 6);
    }

    /**
     * Always runs the ascending approximate search, whatever matchType is.
     */
    public static final int findInRange(Workbook workbook, Object lookupValue, FormulaSource range, int matchType) throws FunctionException {
        return MATCH.findApproximateInRange(workbook, lookupValue, range);
    }

    /**
     * Reduces the range to its only row or only column, rejecting anything wider with error 6,
     * then dispatches on the match type. A negative type scans descending data: each greater
     * element updates the position, and an equal element is final, so the scan ends at the next
     * compatible element or at the first smaller one. Example: for {9, 7, 5, 3} and 6, positions 1
     * and 2 are recorded for 9 and 7, then 5 stops the scan, giving 2. A smaller first element
     * gives error 6.
     */
    public static final int findInReference(Workbook workbook, Object lookupValue, RangeValue range, int matchType) throws FunctionException {
        FormulaSource vector;
        if (range.getRowCount() == 1) {
            vector = range.slice(0, true);
        } else {
            if (range.getColumnCount() != 1) {
                throw new FunctionException((byte) 6);
            }
            vector = range.slice(0, false);
        }
        if (matchType == 0) {
            return MATCH.findExactInRange(workbook, lookupValue, vector);
        }
        if (matchType > 0) {
            return MATCH.findApproximateInRange(workbook, lookupValue, vector);
        }
        int lookupType = MATCH.typeCode(workbook, lookupValue);
        // Here previousComparison is a flag: 1 after an equal element, 0 otherwise.
        int previousComparison = 0;
        int position = -1;
        int index = 0;
        FormulaSource.ValueCursor cursor = vector.iterator();
        while (cursor.hasNext()) {
            Object element = cursor.nextValue();
            int elementType = MATCH.typeCode(workbook, element);
            if (MATCH.typesCompatible(elementType, lookupType)) {
                int comparison = MATCH.compareValues(element, lookupValue);
                if (comparison == 0) {
                    if (previousComparison == 1 && position >= 0) break;
                    previousComparison = 1;
                    position = index + 1;
                } else if (comparison == 1) {
                    if (previousComparison == 1) break;
                    previousComparison = 0;
                    position = index + 1;
                }
                if (comparison == -1) break;
            }
            ++index;
        }
        if (position == -1) {
            throw new FunctionException((byte) 6);
        }
        return position;
    }

    /**
     * Reads the index-th element of a vector held either as one row (table[0][index]) or as rows
     * whose first cell forms the column.
     */
    public static Object getElement(Object[][] table, int index) {
        if (table.length == 1) {
            return table[0][index];
        }
        return table[index][0];
    }

    /**
     * The matching length: the column count for a one-row table, otherwise the row count.
     */
    private static int vectorLength(Object[][] table) {
        if (table.length == 1) {
            return table[0].length;
        }
        return table.length;
    }

    /**
     * Classifies a value for comparison, after resolving a DeferredValue: numbers are 1, text 2,
     * false 3, true 4 and anything else -1.
     */
    private static int typeCode(Workbook workbook, Object value) {
        if (value instanceof DeferredValue) {
            value = ((DeferredValue)value).resolve(workbook);
        }
        if (value instanceof Number) {
            return 1;
        }
        if (value instanceof String) {
            return 2;
        }
        if (value instanceof Boolean) {
            return !((Boolean)value).booleanValue() ? 3 : 4;
        }
        return -1;
    }

    /**
     * Two strings accepted by TextMatcher.matches count as equal outright; everything else goes to
     * the comparator with caseSensitive cleared, which is set on every call because the flag
     * belongs to the one static instance.
     */
    private static int compareValues(Object o1, Object o2) {
        if (o1 instanceof String && o2 instanceof String && TextMatcher.matches((String)o1, (String)o2, false)) {
            return 0;
        }
        comparator.caseSensitive = false;
        return MATCH.comparator.compare(o1, o2);
    }

    /**
     * Only values with the same type code are compared, except that true and false count as one
     * type; two values both coded -1 are also compatible.
     */
    private static boolean typesCompatible(int tc1, int tc2) {
        if (tc1 == tc2) {
            return true;
        }
        if ((tc1 == 3 || tc1 == 4) && (tc2 == 3 || tc2 == 4)) {
            return true;
        }
        return false;
    }

}
