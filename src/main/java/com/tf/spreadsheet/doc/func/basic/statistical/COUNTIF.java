/*
 * Counts the cells in one range that satisfy a single criterion. evaluate normalizes the second
 * argument, splits any leading comparison operator off it with parseCriteria, and turns the
 * remaining text into a number or boolean with coerceValue where possible. It then dispatches on
 * the criterion's type to countNumeric, countBoolean or countText. Operator codes 0 to 5 mean
 * equal, greater, less, greater-or-equal, less-or-equal and not-equal, and the three counters read
 * a RefValue range from its own firstSheet, any other area from the calling sheet. Any exception
 * during evaluation yields a count of 0 instead of an error value.
 */
package com.tf.spreadsheet.doc.func.basic.statistical;

import com.tf.base.TFLog;
import com.tf.spreadsheet.doc.EmptyCell;
import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Cell;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.Workbook;
import com.tf.spreadsheet.doc.formula.BooleanText;
import com.tf.spreadsheet.doc.formula.ErrorRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.ValueCoercer;
import com.tf.spreadsheet.doc.func.AbstractFunction;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.func.standard.text.SEARCH;
import com.tf.spreadsheet.doc.util.NumberParser;

public class COUNTIF extends AbstractFunction {

    private static final int[] argTypes = new int[] {
        3, 1
    };
    private static final Exception SHARED_EXCEPTION = new Exception();

    public COUNTIF() {
        minArgs = 1;
        functionIndex = 38;
        flags = 29;
    }

    @Override
    public final int getCategory() {
        return 1;
    }

    @Override
    public final int[] getArgTypes() {
        return argTypes;
    }


    @Override
    protected final Object evaluate(Workbook workbook, Object[] args, int sheetIndex, int rowIndex, int colIndex, int baseRow, int baseCol,
                                      byte mode, boolean unchangeReference) {
        int result = 0;

        try {
            // Only a non-error cell area can be searched; an ErrorRange first argument returns
            // error code 3, and anything else returns error code 2.
            if ((args[ 0 ] instanceof CellArea) && !(args[ 0 ] instanceof ErrorRange)) {
                CellArea rangeParam = (CellArea)args[ 0 ];

                // A number criterion is kept as is; any other value is normalized by
                // ValueCoercer.toValue before parsing.
                Object typeRefinedParam = (args[ 1 ] instanceof Number) ? (Number)args[ 1 ] : ValueCoercer.toValue(args[ 1 ]);
                boolean isStrictMode = workbook.getCalcOptions().isStrict();
                Object criteria;
                Object[] criteriaInfo = parseCriteria(typeRefinedParam);
                int oper = ((Integer)criteriaInfo[ 0 ]).intValue();
                criteria = criteriaInfo[ 1 ];
                // Text still left after parseCriteria, which has already turned plain decimal text
                // into a Double, gets the wider coerceValue pass, which can also yield a Boolean.
                if (criteria instanceof String) {
                    criteria = coerceValue(workbook, isStrictMode, (String)criteria);
                }

                // The criterion's final type picks the comparison; any other type leaves the count
                // at 0.
                if (criteria instanceof Number) {
                    result = countNumeric(workbook, sheetIndex, rangeParam, ((Number)criteria).doubleValue(), oper);
                } else if (criteria instanceof Boolean) {
                    result = countBoolean(workbook, sheetIndex, rangeParam, ((Boolean)criteria).booleanValue(), oper);
                } else if (criteria instanceof String) {
                    result = countText(workbook, sheetIndex, rangeParam, (String)criteria, oper);
                }

                return new Double(result);
            } else {
                if (args[ 0 ] instanceof ErrorRange) { return (new ErrorValue((byte) 3)); }
                return (new ErrorValue((byte) 2));
            }
        } catch (FunctionException fe) {
            // A FunctionException and any other failure both end as a count of 0; only the latter
            // is logged.
            return (new Double(0));
        } catch (Throwable e) {
            TFLog.trace(TFLog.Category.CALC, e.getMessage(), e);

            return (new Double(0));
        }
    }

    /**
     * Parses args and returns the real criteria object and they comparing
     * operand(s).
     *
     * @return [0] Operand (Integer).
     *         [1] Criteria (Object).
     */
    private static Object[] parseCriteria(Object args) {
        // The operator is read from the first one or two characters and removed from the text: "="
        // gives 0, ">" gives 1, "<" gives 2, ">=" gives 3, "<=" gives 4 and "<>" gives 5. For
        // example, "<=5" becomes operator 4 with criterion Double 5.0, while "abc" keeps operator
        // 0 and stays text. Input that is not a String passes through with operator 0.
        Object criteria = args;
        int ope = 0;

        if (criteria instanceof String) {
            String str = ( String )criteria;
            if (str.length() == 0) {
                criteria = "";
            } else {
                String operator = "=><";

                int index = operator.indexOf(String.valueOf(str.charAt(0)));

                // it starts with one operator so it parses operators again...
                if (index == 0) {
                    // only one operator
                    ope = index;
                    // remove operator from criteria
                    criteria = str.substring(1);
                } else if (index == 2) {
                    // twin operator
                    index = operator.indexOf(String.valueOf(str.charAt(1)));
                    if (index == 0) {
                        ope = 4;
                        criteria = str.substring(2);
                    } else if (index == 1) {
                        ope = 5;
                        criteria = str.substring(2);
                    } else {
                        ope = 2;
                        // remove operator from criteria
                        criteria = str.substring(1);
                    }
                } else if (index == 1) {
                    index = operator.indexOf(String.valueOf(str.charAt(1)));
                    if (index == 0) {
                        ope = 3;
                        criteria = str.substring(2);
                    } else {
                        ope = 1;
                        // remove operator from criteria
                        criteria = str.substring(1);
                    }
                } else {
                    // -1 - no operator
                    ope = 0;
                }
            }
        }

        Object[] result = new Object[2];

        result[ 0 ] = Integer.valueOf(ope);

        if (criteria instanceof String) {
            try {
                // Once the operator is stripped, text that Double.parseDouble accepts after
                // trimming becomes a Double; anything else, including "", stays a String.
                criteria = new Double(Double.parseDouble(((String)criteria).trim()));
            } catch (Exception e) {
            }
        }

        result[ 1 ] = criteria;

        return result;
    }

    private Object coerceValue(Workbook workbook, boolean isStrictMode, String rangeString) {
        // Tries to read the criterion text as a number, then as boolean text, and otherwise
        // returns it unchanged. The text is tried as a number only when every character is a digit
        // or, for text longer than one character, one of e E . , + - $ or backslash. Such text
        // goes through Double's parser, then the workbook's NumberParser, then
        // ValueCoercer.parseNumber, and the first that succeeds wins.
        Double value = null;

        boolean isNumberString = true;
        char[] criteria = rangeString.toCharArray();
        for (int n = 0; n < criteria.length; n++) {
            // '/' and ':' sit on either side of the ASCII digits, so this test accepts '0' to '9'.
            if (((criteria[ n ] > '/') && (criteria[ n ] < ':')) ||// dec number.
                    ((criteria.length > 1) &&
                        ((criteria[ n ] == 'e') || (criteria[ n ] == 'E') || (criteria[ n ] == '.') || (criteria[ n ] == ',') || (criteria[ n ] == '+') ||
                            (criteria[ n ] == '-') || (criteria[ n ] == '$') || (criteria[ n ] == '\\')))) {
            } else {
                isNumberString = false;
                break;
            }
        }

        if (isNumberString) {
            try {
                value = new Double(rangeString);
            } catch (Exception e) {
                try {
                    // check it's the number string or not.
                    NumberParser numParser = workbook.numberParser;
                    numParser.parse(rangeString.toCharArray());
                    value = new Double(numParser.value);
                } catch (Exception fe) {
                    try {
                        // check it's the number string or not.
                        value = new Double(ValueCoercer.parseNumber(workbook, isStrictMode, rangeString));
                    } catch (Exception ie) {
                    }
                }
            }
        }

        if (value == null) {
            try {
                // Boolean words are matched case-insensitively against BooleanText, so only text
                // that did not come out as a number can become TRUE or FALSE.
                if (rangeString.equalsIgnoreCase(BooleanText.getText(true))) {
                    return Boolean.TRUE;
                }
                if (rangeString.equalsIgnoreCase(BooleanText.getText(false))) {
                    return Boolean.FALSE;
                }
            } catch (Exception e) {
            }
        } else {
            return value;
        }

        return rangeString;
    }

    private static int countNumeric(Workbook workbook, int sheetIndex, CellArea range, double criteria, int oper) {
        int sIndex = (range instanceof RefValue) ? ((RefValue)range).firstSheet : sheetIndex;
        Sheet sheet = workbook.getSheet(sIndex);

        int matchCount = 0;
        Sheet.RangeIterator colIt = sheet.getRangeIterator( ( byte )12, range.firstRow, range.firstCol, range.lastRow, range.lastCol);

        while (colIt.hasNext()) {
            Cell cell = colIt.cells.next();

            // compare the found cell with the criterion
            double num = 0.0;

            // Numeric text is compared as a number and other text is skipped, so a text cell "7"
            // matches criterion 7; a cell that is neither number nor text compares as 0.0.
            if (cell.isNumber()) {
                num = cell.getNumber();
            } else {
                if (cell.isText()) {
                    String value = cell.getText(workbook);
                    try {
                        num = Double.parseDouble(value);
                    } catch (Exception pex) {
                        continue;
                    }
                }
            }

            if (oper == 0) {
                if (num == criteria) {
                    matchCount++;
                }
            } else if (oper == 1) {
                if (num > criteria) {
                    matchCount++;
                }
            } else if (oper == 2) {
                if (num < criteria) {
                    matchCount++;
                }
            } else if (oper == 3) {
                if (num >= criteria) {
                    matchCount++;
                }
            } else if (oper == 4) {
                if (num <= criteria) {
                    matchCount++;
                }
            } else if (oper == 5) {
                if (num != criteria) {
                    matchCount++;
                }
            }
        }

        return (matchCount);
    }

    private static int countText(Workbook workbook, int sheetIndex, CellArea range, String criteria, int oper) {
        int sIndex = (range instanceof RefValue) ? ((RefValue)range).firstSheet : sheetIndex;
        Sheet sheet = workbook.getSheet(sIndex);

        int matchCount = 0;

        SEARCH.Result srs = new SEARCH.Result();
        // A lone "*" stands for any non-empty text: operators 0, 1 and 3 count cells whose text is
        // non-empty, 5 counts cells whose text is empty, and 2 or 4 count nothing.
        if ("*".equals(criteria)) {
            Sheet.RangeIterator colIt = sheet.getRangeIterator( ( byte )11, range.firstRow, range.firstCol, range.lastRow, range.lastCol);
            while (colIt.hasNext()) {
                Cell cell = colIt.cells.next();

                String string = cell.getText(workbook);
                if (oper == 0 || oper == 3 || oper == 1) {
                    if (!"".equals(string)) {
                        matchCount++;
                    }
                } else if (oper == 5) {
                    if ("".equals(string)) {
                        matchCount++;
                    }
                }
            }
        } else {
            Sheet.RangeIterator colIt = sheet.getRangeIterator( ( byte )10, range.firstRow, range.firstCol, range.lastRow, range.lastCol);
            while (colIt.hasNext()) {
                Cell cell = colIt.cells.next();

                String text = cell.getText(workbook);

                // if empty cell and criteria is empty don't match.
                if (oper == 0) {
                    // An empty criterion under equality matches empty text only in cells that are
                    // not EmptyCell instances.
                    if (((cell instanceof EmptyCell) == false) && criteria.equals("") && text.equals("")) {
                        matchCount++;
                    } else {
                        // Ignore apostrophe
                        if (text.startsWith("\'")) {
                            text = text.substring(1);
                        }

                        // SEARCH runs from position 1. A match counts only when it succeeds,
                        // starts at the text's first character and ends at its last, so the
                        // pattern must match the whole text.
                        SEARCH.search(srs, criteria, text, 1);
                        if (srs.status == 1 && srs.start == 1 && srs.end == text.length()) {
                            matchCount++;
                        }
                    }
                } else if (oper == 1) {
                    // The ordering operators use String.compareTo, which is case-sensitive and
                    // goes by UTF-16 code units, so "b" > "a" but "B" < "a".
                    int resultCompareTo = text.compareTo(criteria);

                    if (resultCompareTo > 0) {
                        matchCount++;
                    }
                } else if (oper == 2) {
                    int resultCompareTo = text.compareTo(criteria);

                    if (resultCompareTo < 0) {
                        matchCount++;
                    }
                } else if (oper == 3) {
                    int resultCompareTo = text.compareTo(criteria);

                    if (resultCompareTo >= 0) {
                        matchCount++;
                    }
                } else if (oper == 4) {
                    int resultCompareTo = text.compareTo(criteria);

                    if (resultCompareTo <= 0) {
                        matchCount++;
                    }
                } else if (oper == 5) {
                    int resultCompareTo = text.compareTo(criteria);

                    if (resultCompareTo != 0) {
                        matchCount++;
                    }
                }
            }
        }

        return (matchCount);
    }

    private static int countBoolean(Workbook workbook, int sheetIndex, CellArea range, boolean criteria, int oper) {
        // Booleans are ordered with FALSE before TRUE, and the six branches below write out that
        // order; for example, ">" counts TRUE cells only when the criterion is FALSE.
        int sIndex = (range instanceof RefValue) ? ((RefValue)range).firstSheet : sheetIndex;
        Sheet sheet = workbook.getSheet(sIndex);

        boolean resultCompareTo;

        int matchCount = 0;
        Sheet.RangeIterator colIt = sheet.getRangeIterator( ( byte )16, range.firstRow, range.firstCol, range.lastRow, range.lastCol);

        while (colIt.hasNext()) {
            Cell cell = colIt.cells.next();

            boolean value = cell.getBoolean();

            if (oper == 0) {
                resultCompareTo = (value == criteria);

                if (resultCompareTo) {
                    matchCount++;
                }
            } else if (oper == 1) {
                resultCompareTo = value && !criteria;

                if (resultCompareTo) {
                    matchCount++;
                }
            } else if (oper == 2) {
                resultCompareTo = value;

                // Counts only a FALSE cell against a TRUE criterion, the one case where value <
                // criterion.
                if (resultCompareTo | !criteria) {
                } else {
                    matchCount++;
                }
            } else if (oper == 3) {
                // Counts every cell except a FALSE cell against a TRUE criterion, which is value
                // >= criterion.
                if (!value && criteria) {
                } else {
                    matchCount++;
                }
            } else if (oper == 4) {
                // value <= criterion holds unless the cell is TRUE and the criterion is FALSE.
                if (!value || criteria) {
                    matchCount++;
                }
            } else if (oper == 5) {
                if (value != criteria) {
                    matchCount++;
                }
            }
        }

        return (matchCount);
    }

}
