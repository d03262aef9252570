/*
 * Presents a rectangular block of formula values through one RangeAccessor interface, whatever
 * holds the cells: a sheet region, a 2D array, a single value, an all-error block or nothing. Each
 * constructor picks the implementation and stores it in source, and the public methods delegate to
 * it. Indexes are zero-based offsets from the block's top-left cell. subRange narrows along rows
 * when vertical is true and along columns otherwise. slice turns one row or column, or the whole
 * block, into a CellSource. The slice wrappers copy numberConverter and formatter into each
 * CellSource, and getNumber requires numberConverter to be set first.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.RefValue;
import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.func.FunctionException;
import com.tf.spreadsheet.doc.util.SheetUtil;

import java.nio.channels.IllegalSelectorException;

public final class RangeValue {
    /* ============================================================================ */
    /* Private Inner Classes */
    /* ============================================================================ */
    public interface RangeAccessor {
        /**
         * Row and column are relative to the block's first cell, not to any sheet.
         */
        Object getValue(int row, int col);
        int getRowCount();
        int getColumnCount();
        Object toValueObject();
  
        /**
         * In the implementations here a vertical slice index selects a row and a horizontal one
         * selects a column.
         */
        CellSource slice(int slice, boolean vertical);
        CellSource slice(boolean vertical);
        /**
         * Returns a block starting slice rows (vertical) or columns (horizontal) in, spanning
         * sliceLength of them, with the other dimension kept.
         */
        RangeAccessor subRange(int slice, int sliceLength, boolean vertical);
    }
    
    
    private final class EmptyRange implements RangeAccessor {
        @Override
        public final Object getValue(int row, int col) {
            // Even with zero rows and columns a read yields the boxed integer 0, not null.
            return 0;
        }
        @Override
        public final int getRowCount() {
            return 0;
        }
        @Override
        public final int getColumnCount() {
            return 0;
        }
        
        @Override
        public final CellSource slice(int slice, boolean vertical) {
            return new CellSource();
        }
        @Override
        public final CellSource slice(boolean vertical) {
            return new CellSource();
        }
        @Override
        public final RangeAccessor subRange(int slice, int sliceLength, boolean vertical) {
            return this;
        }
        @Override
        public final Object toValueObject() {
            return null;
        }
    }
    
    
    private final class SingleValueRange implements RangeAccessor {
        private Object value;
        
        SingleValueRange(Object value) {
            this.value = value;
        }
        
        @Override
        public final Object getValue(int row, int col) {
            // Negative indexes also reach the stored value; every other position reads as the
            // boxed integer 0.
            if(row <= 0 && col <= 0)
                return value;
            return 0;
        }
        @Override
        public final int getRowCount() {
            return 1;
        }
        @Override
        public final int getColumnCount() {
            return 1;
        }
        
        @Override
        public final CellSource slice(int slice, boolean vertical) {
            return new CellSource(value);
        }
        @Override
        public final CellSource slice(boolean vertical) {
            return new CellSource(value);
        }
        @Override
        public final RangeAccessor subRange(int slice, int sliceLength, boolean vertical) {
            // A single cell has nothing to narrow, so the same instance is returned.
            return this;
        }
        @Override
        public final Object toValueObject() {
            return value;
        }
    }
    
    
    /**
     * Holds no cells: every read creates a new ErrorValue of the stored errorCode, so only the
     * dimensions are kept.
     */
    private final class TypedRange implements RangeAccessor {
        private byte errorCode;
        private int rowCount;
        private int colCount;
        
        private TypedRange() {
        }
        
        TypedRange(byte errorCode, CellArea area) {
            this.errorCode = errorCode;
            this.rowCount = area.getRowCount();
            this.colCount = area.getColumnCount();
        }
        
        @Override
        public final Object getValue(int row, int col) {
            return new ErrorValue(errorCode);
        }
        @Override
        public final int getRowCount() {
            return rowCount;
        }
        @Override
        public final int getColumnCount() {
            return colCount;
        }
        
        @Override
        public final CellSource slice(int slice, boolean vertical) {
            if(vertical) {
                // A vertical slice is one row, so it holds colCount copies. Example: a 3x4 area
                // gives 4 here, 3 for a horizontal slice and 12 for the whole block.
                return new CellSource(errorCode, colCount);
            } else {
                return new CellSource(errorCode, rowCount);
            }
        }
        @Override
        public final CellSource slice(boolean vertical) {
            return new CellSource(errorCode, rowCount * colCount);
        }
        @Override
        public final RangeAccessor subRange(int slice, int sliceLength, boolean vertical) {
            // The slice offset is ignored because every cell holds the same error; only the
            // narrowed dimension changes.
            TypedRange ta = new TypedRange();
            ta.errorCode = this.errorCode;
            if(vertical) {
                ta.rowCount = sliceLength;
                ta.colCount = this.colCount;
            } else {
                ta.rowCount = this.rowCount;
                ta.colCount = sliceLength;
            }
            return ta;
        }
        @Override
        public final Object toValueObject() {
            // Always error code 3, whatever the stored errorCode.
            return new ErrorValue((byte) 3);
        }
    }
    
    
    /**
     * A window onto a shared array: rowOffset and colOffset shift every read, and sub-ranges reuse
     * the same array rather than copying it.
     */
    private final class ArrayRange implements RangeAccessor {
        private Object[][] data;
        private int rowOffset;
        private int rowCount;
        private int colOffset;
        private int colCount;
        
        private ArrayRange() {
        }
        
        ArrayRange(Object[][] data) {
            this.data = data;
            this.rowOffset = 0;
            this.rowCount = data.length;
            this.colOffset = 0;
            // The column count comes from the first row alone, so an array with no rows fails here
            // with ArrayIndexOutOfBoundsException.
            this.colCount = data[0].length;
        }
        
        @Override
        public final Object getValue(int row, int col) {
            return data[row + rowOffset][col + colOffset];
        }
        @Override
        public final int getRowCount() {
            return rowCount;
        }
        @Override
        public final int getColumnCount() {
            return colCount;
        }
        
        @Override
        public final CellSource slice(int slice, boolean vertical) {
            return new CellSource(data, rowOffset, rowCount, colOffset, colCount, slice, vertical);
        }
        @Override
        public final CellSource slice(boolean vertical) {
            return new CellSource(data, rowOffset, rowCount, colOffset, colCount, vertical);
        }
        @Override
        public final RangeAccessor subRange(int slice, int sliceLength, boolean vertical) {
            // Example: a 5x4 view with subRange(1, 2, true) gets rowOffset 1 and rowCount 2, so
            // getValue(0, 0) reads data[1][0].
            ArrayRange ra = new ArrayRange();
            ra.data = this.data;
            if(vertical) {
                ra.rowOffset = this.rowOffset + slice;
                ra.rowCount = sliceLength;
                ra.colOffset = this.colOffset;
                ra.colCount = this.colCount;
            } else {
                ra.rowOffset = this.rowOffset;
                ra.rowCount = this.rowCount;
                ra.colOffset = this.colOffset + slice;
                ra.colCount = sliceLength;
            }
            // When the request covers the whole window, for example subRange(0, rowCount, true),
            // the current instance is returned instead of a copy.
            if(ra.rowOffset == this.rowOffset && ra.rowCount == this.rowCount
                    && ra.colOffset == this.colOffset && ra.colCount == this.colCount) {
                return this;
            }
            return ra;
        }
        @Override
        public final Object toValueObject() {
            return data;
        }
    }
    

    /**
     * A live window onto a sheet: values are read from the sheet at each access and are not
     * cached.
     */
    private final class SheetRange implements RangeAccessor {
        private Sheet sheet;
        private int startRow;
        private int rowCount;
        private int startCol;
        private int colCount;
        
        private SheetRange() {
        }
        
        SheetRange(Sheet sheet, CellArea area) {
            this.sheet = sheet;
            this.startRow = area.firstRow;
            this.rowCount = area.getRowCount();
            this.startCol = area.firstCol;
            this.colCount = area.getColumnCount();
        }
        
        @Override
        public final Object getValue(int row, int col) {
            // Relative indexes are shifted by the window's start, so (0, 0) reads the sheet cell
            // at (startRow, startCol).
            return sheet.getCellValue(row + startRow, col + startCol);
        }
        @Override
        public final int getRowCount() {
            return rowCount;
        }
        @Override
        public final int getColumnCount() {
            return colCount;
        }
        
        @Override
        public final CellSource slice(int slice, boolean vertical) {
            if(vertical) {
                // The vertical case walks one sheet row across colCount columns; the horizontal
                // case walks one column down rowCount rows.
                return new CellSource(sheet, startRow + slice, startCol, colCount, vertical);
            } else {
                return new CellSource(sheet, startCol + slice, startRow, rowCount, vertical);
            }
        }
        @Override
        public final CellSource slice(boolean vertical) {
            return new CellSource(sheet, startRow, rowCount, startCol, colCount, vertical);
        }
        @Override
        public final RangeAccessor subRange(int slice, int sliceLength, boolean vertical) {
            SheetRange sa = new SheetRange();
            sa.sheet = this.sheet;
            if(vertical) {
                sa.startRow = this.startRow + slice;
                sa.rowCount = sliceLength;
                sa.startCol = this.startCol;
                sa.colCount = this.colCount;
            } else {
                sa.startRow = this.startRow;
                sa.rowCount = this.rowCount;
                sa.startCol = this.startCol + slice;
                sa.colCount = sliceLength;
            }
            // Unlike ArrayRange, a new window is returned even when nothing changes.
            return sa;
        }
        @Override
        public final Object toValueObject() {
            RefValue rv = new RefValue();
            rv.setSheetRefIndex(SheetUtil.getSheetRef(sheet));
            rv.firstSheet = rv.lastSheet = sheet.getIndex();
            // Bounds are inclusive. Example: startRow 2 with rowCount 3 covers rows 2 to 4.
            rv.setBounds(startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1);
            return rv;
        }
    }
    
    /* ============================================================================ */
    /* Fields */
    /* ============================================================================ */
    
    public RangeAccessor source;
    
    
    /**
     * Converts values of this range into numbers; required by {@link #getNumber(int, int)}.
     */
    public ValueConverter numberConverter;
    
    
    /**
     * Handed on to every {@link CellSource} created by the slice methods.
     */
    public Calculator formatter;
    
    
    public ValueFilter filter;
    
    
    /* ============================================================================ */
    /* Constructor */
    /* ============================================================================ */
    
    public RangeValue(Sheet sheet, CellArea area) {
        // The area's first cell and sizes are copied at construction, so later changes to area are
        // not seen.
        source = new SheetRange(sheet, area);
    }
    
    
    /**
     * Builds an all-error block sized like area; every cell reads as an ErrorValue of errorCode.
     */
    public RangeValue(byte errorCode, CellArea area) {
        source = new TypedRange(errorCode, area);
    }
    
    
    /**
     * A one-by-one block holding value.
     */
    public RangeValue(Object value) {
        source = new SingleValueRange(value);
    }
    
    
    /**
     * A zero-by-zero block.
     */
    public RangeValue() {
        source = new EmptyRange();
    }
    
    
    /**
     * Wraps a caller-supplied accessor directly.
     */
    public RangeValue(RangeAccessor source) {
        this.source = source;
    }
    
    
    /**
     * Uses data as is, with no copy.
     */
    public RangeValue(Object[][] data) {
        source = new ArrayRange(data);
    }
    
    /* Methods */
    
    public final Object getValue(int row, int col) {
        return source.getValue(row, col);
    }
    
    
    /**
     * Gets the number of rows in this table result.
     * 
     * @return The number of rows of this result.
     */
    public final int getRowCount() {
        return source.getRowCount();
    }
    
    
    /**
     * Gets the number of columns in this table result.
     * 
     * @return The number of columns of this result.
     */
    public final int getColumnCount() {
        return source.getColumnCount();
    }
    
    
    public final CellSource slice(int index, boolean vertical) {
        CellSource slice = source.slice(index, vertical);
        // Each call hands over the current converter and formatter; reassigning the fields later
        // does not change slices already returned.
        slice.setConverter(this.numberConverter);
        slice.formatter = this.formatter;
        return slice;
    }
    
    
    public final CellSource slice(boolean vertical) {
        CellSource data = source.slice(vertical);
        data.setConverter(this.numberConverter);
        data.formatter = this.formatter;
        return data;
    }
    
    
    /**
     * Returns the value in the cell as a number.
     * 
     * @param row
     *            Index of the row
     * @param col
     *            Index of the column
     * @throws FunctionException
     *            if the value cannot be used as a number
     */
    public final double getNumber(int row, int col) throws FunctionException {
        // The cell is read before the converter check, so an out-of-range index fails before a
        // missing converter does.
        Object value = getValue(row, col);
        if(numberConverter == null) {
            // An unset numberConverter is reported with this unchecked exception rather than a
            // FunctionException.
            throw new IllegalSelectorException();
        }
        try {
            return numberConverter.toNumber(value, true);
        } catch (SkipException e) {
            // A value the converter signals to skip becomes FunctionException code 2.
            throw new FunctionException((byte) 2);
        }
    }
    
    
    /**
     * The form depends on the accessor: the raw value, the backing array, a RefValue for sheet
     * windows, ErrorValue code 3 for error blocks, or null when empty.
     */
    public final Object toValueObject() {
        return source.toValueObject();
    }
    
}
