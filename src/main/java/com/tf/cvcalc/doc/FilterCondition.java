/*
 * Keeps the filter state of one column of an autofilter: a visibility mask for each row, up to two
 * criteria joined by AND or OR, an optional top-N filter and the shape that carries the column's
 * filter button. Criteria are set through setCondition, setConditions or setTop10. apply then
 * walks the data rows of the column at offset, turns each cell into a CellItem with toCell, tests
 * it with matches and writes the result into mask, which callers read through getMask.
 * collectValues gathers the distinct texts of the column, grouped by cell type and sorted, for a
 * pick list. reset and clearFilter make rows visible again and drop the criteria when the
 * condition is active, and matchesValue filters on one exact value and reports whether any row was
 * hidden.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.exception.NonSortableException;
import com.tf.cvcalc.doc.util.CVCalcResources;
import com.tf.cvcalc.doc.util.CellSorter;
import com.tf.cvcalc.doc.util.CellTextUtil;
import com.tf.drawing.DrawingObject;
import com.tf.spreadsheet.doc.CellRange;
import com.tf.spreadsheet.doc.MetricsProvider;
import com.tf.spreadsheet.doc.SheetRange;
import com.tf.spreadsheet.doc.formula.ErrorValue;
import com.tf.spreadsheet.doc.formula.FormulaError;
import com.tf.spreadsheet.doc.util.SpreadsheetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements FilterSettings for setting up criteria and ShapeOwner for the button shape; clone
 * obtains new instances from the model through createCondition.
 */
public final class FilterCondition implements FilterSettings, ShapeOwner {

    /**
     * the whole condition(==model)
     */
    public AutoFilterModel model;

    /**
     * offset from start of model
     */
    public int offset;

    /**
     * relation of 2 condition
     */
    public boolean and;

    public int order;

    /**
     * per-row visibility; false hides the row
     */
    boolean[] mask;

    /**
     * first and second criteria
     */
    FilterCriterion cond1, cond2;

    /**
     * top 10 filter settings
     */
    Top10Filter filter;

    /**
     * when it is true, string doesn't use wildcards
     */
    private boolean exactMatch;

    /**
     * a shape, if it has, it has filter button
     */
    CVHostControlShape shape;

    /**
     * Sentinel that anyMatch compares by identity; when cond1 holds it, every row is left as the
     * mask already has it.
     */
    public static final CellItem ALL_NON_BLANKS;

    /**
     * Sentinel that anyMatch compares by identity; when cond1 holds it, every row of the range is
     * hidden, whatever the cell contains.
     */
    public static final CellItem ALL_BLANKS;
    static {
        // Each sentinel uses its localized resource string as both text and value; the blank label
        // also becomes blankText, which toCell puts in place of empty cells.
        String all_blank = CVCalcResources.getString("ID_AUTOFILTER_DOPER_DOPER_ALL_BLANKS"); // NOI18N
        String all_nonblank = CVCalcResources.getString("ID_AUTOFILTER_DOPER_DOPER_ALL_NON_BLANKS"); // NOI18N

        ALL_BLANKS = new CellItem(all_blank, all_blank);
        ALL_NON_BLANKS = new CellItem(all_nonblank, all_nonblank);
        // blankText is declared further down without an initializer, so later class initialization
        // does not overwrite this value.
        blankText = all_blank;
    }
    /**
     * n is the number of data rows, and every row starts visible.
     */
    public FilterCondition(AutoFilterModel model, int offset, int n) {
        this.offset = offset;
        this.model = model;
        mask = new boolean[n];
        Arrays.fill(mask, true);
    }

    /**
     * Returns whether a filter is set and its button, if any, is shown.
     */
    public final boolean isActive() {
        // A filter counts as set when cond1 or the top-N filter exists; with a shape, the
        // condition is active only while that shape is in the sheet's drawings, and without one it
        // is active whenever a filter is set.
        return (filter != null || cond1 != null) && (shape != null && isShapeVisible() || shape == null);
    }

    /**
     * Sorts the model's sort range on this column.
     */
    public final void applyTo(boolean hide) throws NonSortableException, CloneNotSupportedException {

        // When cond1 uses operator 2 and there is no second criterion, nothing is sorted.
        if (cond1 != null && (cond1.operator == 2) && cond2 == null) {
            return;
        }

        Sheet sheet = model.getSheet();

        // Without a sort range the call does nothing.
        CellRange area = model.getSortRange();
        if (area != null) {
            CellRange applyArea;
            short index;
            // offsetArea moves the range onto the column at offset, so index is this column's
            // position in the sheet.
            applyArea = offsetArea(area);
            index = applyArea.firstCol;

            CellSorter util = new CellSorter(sheet, null, true, false);
            // The key is added only when the index is not -1, and the sort always covers the whole
            // sort range.
            if (index != -1) {
                CellSorter.SortKey freqOp = new CellSorter.SortKey(index, hide);

                util.addKey(freqOp);
            }
            util.sort(area);

            // Listeners receive the sorted area of this sheet as a cellContent change.
            sheet.firePropertyChange("cellContent", null, new SheetRange(SpreadsheetUtil.getSheetIndex(sheet), area)); // NOI18N
        }
    }

    @Override
    public final void setTop10(boolean isBottom, boolean isPercent, int n) {
        // Replaces any earlier top-N settings; cond1 and cond2 are kept.
        filter = new Top10Filter(isBottom, isPercent, n);
    }

    @Override
    public final void setCondition(Object obj, byte oper) {
        // Only cond1 is replaced; an existing cond2 and the and flag stay as they were, and apply
        // still combines both.
        cond1 = newCondition(obj, oper);
    }

    public final boolean matchesValue(Object arg) {
        // reset clears the criteria and the mask only when the condition is active.
        reset();

        // With exactMatch set, operator 2 compares whole texts, so wildcard characters in arg are
        // taken literally.
        exactMatch = true;
        model.refreshRows();

        // arg must be a CellItem because matches casts the target to one.
        cond1 = newCondition(arg, (byte) 2);
        exactMatch = true;
        CellRange range = model.getRange();
        // The scan skips the first row of the model range and reads down to its last row, in this
        // column only.
        CellRange a1 = offsetArea(range);
        boolean updated = anyMatch(a1);

        // The range read before the scan is stored back into the model after updateRows.
        model.updateRows();
        model.setRange(range);

        return updated;
    }

    /**
     * Case is ignored by upper-casing both the text and the pattern before the wildcard test.
     */
    private static boolean matchesIgnoreCase(String s, String w) {
        return SpreadsheetUtil.matchWildcard(s.toUpperCase(), w.toUpperCase(), true);
    }

    /**
     * @param obj target
     * @param cell cell value
     * @param oper operation
     */
    @SuppressWarnings("fallthrough")
    private boolean matches(Object obj, Object cell, byte oper) {
        // Both arguments must be CellItem; a null cell matches only a null target or a target
        // whose value is null.
        CellItem t = (CellItem)obj;
        CellItem c = (CellItem)cell;
        if (c == null)
            return t == null || t.value == null;

        // The ordered operators compare the target against the cell, within one kind of value:
        // numbers by double value, booleans with true above false, errors by code, and strings
        // through the shared comparator. A cell of another kind fails, except under operator 5,
        // where it passes.
        switch (oper) {
        case 1:
            // With target 10 and cell 7, 10 > 7 holds and the row matches; with cell 12 it fails.
            if (t.value instanceof Number)
                return c.value instanceof Number && ((Number)t.value).doubleValue() > ((Number)c.value).doubleValue();
            if (t.value instanceof Boolean) {
                return c.value instanceof Boolean && ((Boolean)t.value).booleanValue() == true && ((Boolean)c.value).booleanValue() == false;
            }
            if (t.value instanceof FormulaError) {
                return c.value instanceof FormulaError && ((FormulaError)t.value).getCode() > ((FormulaError)c.value).getCode();
            }
            return c.value instanceof String && MetricsProvider.getComparator().compare(t.text, c.value) > 0;
        case 2:
            // Without exactMatch, a target text that holds a wildcard matches only string cells,
            // ignoring case.
            if (!exactMatch && CellTextUtil.hasWildcard(t.text)) {
                if (c.value instanceof String) {
                    String s = (String)c.text;
                    String w = (String)t.text;
                    return matchesIgnoreCase(s, w);
                }
                return false;

            }
            // Otherwise the cell text, or "" when it is null, loses one leading apostrophe and is
            // compared with the target text ignoring case, so target "abc" matches cell text
            // "'ABC".
            Object lcc = c.text;
            String cstr = null;
            if (lcc instanceof String) {
                cstr = (String)lcc;
            } else if (lcc == null) {
                cstr = ""; // NOI18N
            } else {
                cstr = lcc.toString();
            }
            if (cstr.startsWith("'")) { // NOI18N
                cstr = cstr.substring(1);
            }
            return t.text.equalsIgnoreCase(cstr);
        case 3:
            if (t.value instanceof Number) {
                return c.value instanceof Number && ((Number)t.value).doubleValue() >= ((Number)c.value).doubleValue();
            } else if (t.value instanceof Boolean) {
                // A true target matches any boolean cell; a false target matches only false.
                return c.value instanceof Boolean && (((Boolean)t.value).booleanValue() || !((Boolean)c.value).booleanValue());
            } else if (t.value instanceof FormulaError) {
                return c.value instanceof FormulaError && ((FormulaError)t.value).getCode() >= ((FormulaError)c.value).getCode();
            } else {
                return c.value instanceof String && MetricsProvider.getComparator().compare(t.text, c.text) >= 0;
            }
        case 4:
            if (t.value instanceof Number)
                return c.value instanceof Number && ((Number)t.value).doubleValue() < ((Number)c.value).doubleValue();
            if (t.value instanceof Boolean) {
                return c.value instanceof Boolean && ((Boolean)t.value).booleanValue() == false && ((Boolean)c.value).booleanValue() == true;
            }
            if (t.value instanceof FormulaError) {
                return c.value instanceof FormulaError && ((FormulaError)t.value).getCode() < ((FormulaError)c.value).getCode();
            }
            return c.value instanceof String && MetricsProvider.getComparator().compare(t.text, c.text) < 0;
        case 5:
            if (t.value instanceof Number)
                return !(c.value instanceof Number && ((Number)t.value).doubleValue() == ((Number)c.value).doubleValue());
            if (t.value instanceof Boolean) {
                return !(c.value instanceof Boolean && ((Boolean)t.value).booleanValue() == ((Boolean)c.value).booleanValue());
            }
            if (t.value instanceof FormulaError) {
                return !(c.value instanceof FormulaError && ((FormulaError)t.value).getCode() == ((FormulaError)c.value).getCode());
            }
            return !(c.value instanceof String && MetricsProvider.getComparator().compare(t.text, c.text) == 0);
        case 6:
            if (t.value instanceof Number)
                return c.value instanceof Number && ((Number)t.value).doubleValue() <= ((Number)c.value).doubleValue();
            if (t.value instanceof Boolean) {
                // A false target matches any boolean cell; a true target matches only true.
                return c.value instanceof Boolean && (!((Boolean)t.value).booleanValue() || ((Boolean)c.value).booleanValue());
            }
            if (t.value instanceof FormulaError) {
                return c.value instanceof FormulaError && ((FormulaError)t.value).getCode() <= ((FormulaError)c.value).getCode();
            }
            return c.value instanceof String && MetricsProvider.getComparator().compare(t.text, c.text) <= 0;
        // Operators 7, 9 and 11 run the same case-insensitive wildcard test on string cells, with
        // the target text as the pattern; any cell that is not a string fails.
        case 7:
        case 9:
        case 11:
            if ((c.value instanceof String)) {
                String s = (String)c.text;
                String w = (String)t.text;
                return matchesIgnoreCase(s, w);
            } else {
                return false;
            }
        // Operators 8, 10 and 12 invert that test, and any cell that is not a string passes.
        case 8:
        case 10:
        case 12:
            if ((c.value instanceof String)) {
                String s = (String)c.text;
                String w = (String)t.text;
                return !matchesIgnoreCase(s, w);
            } else {
                return true;
            }
        }
        // Any other operator matches nothing, so anyMatch hides every row.
        return false;
    }

    /**
     * Builds a one-column range n columns to the right of area's first column and keeps its rows;
     * with first column 2 and n 3, the result covers column 5 only.
     */
    private static CellRange shift(CellRange area, int n) {
        int a2 = area.firstCol + n;
        return new CellRange(area.firstRow, a2, area.lastRow, a2);
    }

    /**
     * Only hides rows: a row that matches keeps its current mask value and is never set back to
     * true. mask index 0 is the row after area.firstRow.
     */
    private boolean anyMatch(CellRange area) {
        boolean updated = false;
        Object obj = cond1.value;
        byte oper = cond1.operator;
        int row = 0;
        for (int i = area.firstRow + 1; i <= area.lastRow; i++) {
            Object cell = toCell(model.getSheet(), i, area.firstCol);
            if (obj == ALL_BLANKS) {
                mask[row] = false;
                updated = true;
            } else {
                // ALL_NON_BLANKS leaves every row as it is.
                if (obj == ALL_NON_BLANKS) {
                    // do nothing
                } else if (!matches(obj, cell, oper)) {
                    mask[row] = false;
                    updated = true;
                }
            }
            row++;
        }
        return updated;
    }

    @Override
    public final void setConditions(Object cond1, byte oper1, boolean and, Object cond2, byte oper2) {
        this.cond1 = newCondition(cond1, oper1);
        this.cond2 = newCondition(cond2, oper2);
        this.and = and;
    }

    /**
     * refreshRows runs before reset and refreshView after it, so the view is refreshed once an
     * active condition's mask is all true again.
     */
    public final void clearFilter() {
        model.refreshRows();
        reset();
        model.refreshView();
    }

    public final void apply(CellRange area) {
        // Does nothing unless the condition is active and cond1 is set, so a top-N filter alone
        // leaves the mask untouched here.
        if (isActive()) {
            if (cond1 == null) {
                return;
            }
            CellRange a2 = offsetArea(area);
            if (cond2 != null) {
                Object obj = cond1.value;
                byte oper = cond1.operator;
                Object val2 = cond2.value;
                byte oper2 = cond2.operator;
                Object ret1;
                Object ret2;
                Sheet sheet = model.getSheet();
                int row = 0;
                // With two criteria every row is rewritten: it is visible when both match under
                // and, or when either matches otherwise, and hidden in all other cases. Unlike
                // anyMatch, this can make hidden rows visible again.
                for (int i = a2.firstRow + 1; i <= a2.lastRow; i++) {
                    Object cell1 = toCell(sheet, i, a2.firstCol);
                    Object cell2 = toCell(sheet, i, a2.firstCol);
                    ret1 = matches(obj, cell1, oper);
                    ret2 = matches(val2, cell2, oper2);
                    if (and ? !(((Boolean)ret1).booleanValue() && ((Boolean)ret2).booleanValue()) : !(((Boolean)ret1).booleanValue() || ((Boolean)ret2).booleanValue())) {
                        mask[row] = false;
                    } else {
                        mask[row] = true;
                    }
                    ++row;
                }
            } else {
                // A single criterion goes through anyMatch, which only hides rows.
                anyMatch(a2);
            }
        }
    }

    public final boolean[] getMask() {
        // Returns the field itself, so callers see every later change to it.
        return mask;
    }

    private static FilterCriterion newCondition(Object val, byte oper) {
        return new FilterCriterion(val, oper);
    }

    /**
     * Clears the criteria and shows all rows again, if a filter is active.
     */
    private void reset() {
        // An inactive condition, including one whose button shape is hidden, keeps its criteria
        // and its mask.
        if (!isActive()) {
            return;
        }
        Arrays.fill(mask, true);
        cond1 = null;
        cond2 = null;
        filter = null;

        model.updateRows();
    }

    // ------------------------------------------------- [ multi selectable list
    public final static class SortedValues {
        public Object[] values;

        private boolean sorted;

        /**
         * @param values collected values
         * @param sorted whether the values are sorted
         */
        public SortedValues(Object[] values, boolean sorted) {
            this.values = values;
            this.sorted = sorted;
        }
    }

    @Override
    public final void setShape(CVHostControlShape shape) {
        this.shape = shape;
    }

    @Override
    public final CVHostControlShape getShape() {
        return shape;
    }

    @Override
    @SuppressWarnings("cast")
    public final Object clone() {
        // The model creates the copy for the same offset and row count, and the mask is then
        // copied element by element, so the two masks are independent.
        FilterCondition fc = model.createCondition(offset, mask.length);
        fc.exactMatch = exactMatch;
        for (int i = 0; i < mask.length; ++i) {
            fc.mask[i] = mask[i];
        }
        if (filter != null) {
            // The top-N filter is cloned rather than shared.
            fc.filter = (Top10Filter)filter.clone();
        } else {
            fc.filter = null;
        }
        FilterCriterion oc1 = null;
        FilterCriterion oc2 = null;
        {
            oc1 = cond1;
            oc2 = cond2;
        }

        // The criteria are rebuilt from value and operator through the setters, so the copy holds
        // new FilterCriterion objects with the same values.
        if ((oc1 != null) && (oc2 != null)) {
            fc.setConditions(oc1.value, oc1.operator, and, oc2.value, oc2.operator);
        } else if (oc1 != null) {
            fc.setCondition(oc1.value, oc1.operator);
        }
        fc.order = order;

        // The button shape is shared with the original, not copied.
        fc.shape = shape;
        return fc;
    }

    /**
     * Builds the CellItem that matches and collectValues work on: the text is the trimmed display
     * text, or blankText when it is empty, and the value is a Double, a Boolean, an error value or
     * the text, checked in that order.
     */
    private static CellItem toCell(Sheet sheet, int row, int col) {
        String s = sheet.getText(row, col).trim();
        if ("".equals(s)) { // NOI18N
            s = blankText;
        }
        Object v;

        if (sheet.isNumber(row, col)) {
            double dv = sheet.getNumber(row, col);
            v = new Double(dv);
        } else if (sheet.isBoolean(row, col)) {
            v = sheet.getBoolean(row, col);
        } else if (sheet.getCell(row, col).isError()) {
            // An invalid formula gets error code -1 in place of the cell's own code.
            v = ErrorValue.fromCode(sheet.hasInvalidFormula(row, col) ? (byte) -1
                : sheet.getCell(row, col).getErrorCode());
        } else {
            // In this branch one leading apostrophe is dropped, and since s is shared, text and
            // value both lose it; an empty cell here carries the blank label as both text and
            // value.
            if (s.startsWith("'")) { // NOI18N
                s = s.substring(1);
            }
            v = s;
        }
        return new CellItem(s, v);
    }

    /**
     * filter item collector.
     */
    public final SortedValues collectValues() {
        CellRange area = model.getRange();
        CellRange a1 = offsetArea(area);
        // a2 is the data range of this column, as the model derives it from a1 and the full range.
        CellRange a2 = model.getDataRange(a1, area);

        Sheet sheet = model.getSheet();
        Map<String, Object> map = new HashMap<String, Object>();
        List<CellItem> texts = new ArrayList<CellItem>();
        List<CellItem> prior = new ArrayList<CellItem>();
        List<CellItem> errors = new ArrayList<CellItem>();
        List<CellItem> logicals = new ArrayList<CellItem>();
        List<CellItem> nums = new ArrayList<CellItem>();

        short col = a2.firstCol;
        // sU is the model's per-row visibility for this condition, indexed from the first data
        // row; rows past its end count as visible.
        boolean[] sU = model.getVisibleRows(this);
        int row = 0;
        int count = 0;

        for (int i = a2.firstRow + 1; i <= a2.lastRow; i++) {
            if (i - (a2.firstRow + 1) >= sU.length || sU[row]) { // care about out of bound
                // When this condition is inactive, rows the model marks invisible are skipped;
                // when it is active, or when row lies beyond rowStates, the row is taken.
                if (isActive() || row >= model.rowStates.length || model.isRowVisible(row)) {
                    CellItem cell = toCell(sheet, i, col);

                    // Duplicates are found by upper-cased text, so "abc" and "ABC" give one entry,
                    // the first one met.
                    String modU = cell.text.toUpperCase();
                    if (!map.containsKey(modU)) {
                        ++count;
                        map.put(modU, null);
                        // The raw cell type picks the group: 1, 17, 25 and 33 go to texts, 36 to
                        // errors, 3 to logicals, 4 to nums and any other type to prior.
                        switch (sheet.getCellType(i, col)) {
                        case 1:
                        case 17:
                        case 25:
                        case 33:
                            texts.add(cell);
                            break;
                        case 36:
                            errors.add(cell);
                            break;
                        case 3:
                            logicals.add(cell);
                            break;
                        case 4:
                            nums.add(cell);
                            break;
                        default:
                            prior.add(cell);
                            break;
                        }
                    }
                    // Collection stops after 1000 distinct entries.
                    if (count >= 1000) {
                        break;
                    }
                }
            }
            ++row;
        }
        map.clear();
        Object[] oerr = errors.toArray();
        Object[] oprior = prior.toArray();
        Object[] ologi = logicals.toArray();
        Object[] nn = nums.toArray();
        CellItem[] tt = texts.toArray(new CellItem[0]);
        // Each group is sorted on its own: texts by their text, the others by the shared
        // comparator applied to the items.
        Arrays.sort(oerr, MetricsProvider.getComparator());
        Arrays.sort(oprior, MetricsProvider.getComparator());
        Arrays.sort(ologi, MetricsProvider.getComparator());
        Arrays.sort(nn, MetricsProvider.getComparator());
        Arrays.sort(tt, new Comparator() {

            @Override
            public final int compare(Object o1, Object o2) {
                CellItem c1 = (CellItem)o1;
                CellItem c2 = (CellItem)o2;
                return MetricsProvider.getComparator().compare(c1.text, c2.text);
            }
        });

        // The result joins errors, prior, logicals, numbers and texts in that order; for example,
        // two errors and three texts put the errors at 0 and 1 and the texts at 2 to 4.
        Object[] ret = new Object[oerr.length + oprior.length + ologi.length + nn.length + tt.length];
        int offset = 0;
        if (oerr.length > 0) {
            for (int i = 0; i < oerr.length; ++i) {
                ret[i] = oerr[i];
            }
            offset += oerr.length;
        }

        if (oprior.length > 0) {
            System.arraycopy(oprior, 0, ret, offset, oprior.length);
            offset += oprior.length;
        }
        if (ologi.length > 0) {
            System.arraycopy(ologi, 0, ret, offset, ologi.length);
            offset += ologi.length;
        }
        if (nn.length > 0) {
            System.arraycopy(nn, 0, ret, offset, nn.length);
            offset += nn.length;
        }
        if (tt.length > 0) {
            System.arraycopy(tt, 0, ret, offset, tt.length);
        }

        return new SortedValues(ret, false);
    }

    // ----------------------------------------------------------------------------------[field access methods]

    /**
     * Grows the mask to the given length; the added rows are visible.
     * 
     * @param length new length
     */
    final void resize(int length) {
        // length must be at least mask.length, or arraycopy throws; old entries keep their values
        // and new ones are set visible, so growing from 3 to 5 adds two true entries.
        boolean[] oldMask = new boolean[length];
        System.arraycopy(mask, 0, oldMask, 0, mask.length);
        for (int i = mask.length; i < oldMask.length; ++i) {
            oldMask[i] = true;
        }
        mask = oldMask;
    }

    public final CellRange getRange() {
        // The model range moved onto this column.
        return shift(model.getRange(), offset);
    }

    private CellRange offsetArea(CellRange area) {
        return shift(area, offset);
    }

    // ----------------------------------------------------------------------------------[visibility control methods]
    @Override
    public final boolean isShapeVisible() {
        // The button counts as visible exactly when the shape is in the sheet's drawings.
        return model.getSheet().getDrawings().indexOf(shape) >= 0;
    }

    @Override
    public final void setShapeVisible(boolean visible) {
        // The shape is added or removed only when needed, so repeated calls never add it twice.
        DrawingObject dr = model.getSheet().getDrawings();

        if (visible) {
            if (dr.indexOf(shape) < 0) {
                dr.add(shape);
            }
        } else if (dr.indexOf(shape) >= 0) {
            dr.remove(shape);
        }
    }

    public final void updateBounds(CellRange a1) {

        if (shape != null && a1 != null) {
            // The anchor is built from a1.firstRow, a1.firstRow + 1, a1.firstCol and a1.lastCol +
            // 1 with zero offsets; without a shape or a range nothing changes.
            CellAnchor a = new CellAnchor(a1.firstRow, 0, a1.firstCol, 0, a1.firstRow + 1, 0, a1.lastCol + 1, 0);
            shape.setBounds(new SheetModel(a));
        }
    }

    /**
     * Set once by the static block; toCell uses it as the text of empty cells.
     */
    private static String blankText;

}
