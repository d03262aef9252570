/*
 * Presents a formula argument as a flat, indexed sequence of values, whatever it came from:
 * nothing, one value, a run of error values, a Java array, a block of a two-dimensional array, or
 * a rectangle, row or column of a sheet. Each constructor picks one inner Source that maps a flat
 * index to a place in its data, and size, getValue and getNumber delegate to it. Iterator2 walks
 * that sequence with its own index and passes each value through the shared filter or converter,
 * so callers set those before iterating. setReadCells reaches only the sheet-backed sources.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.Sheet;
import com.tf.spreadsheet.doc.func.FunctionException;

import java.nio.channels.IllegalSelectorException;

public final class CellSource implements FormulaSource {
  /**
   * Tests each value in Iterator2.hasNextFiltered; if it is still null there, that call throws
   * IllegalSelectorException.
   */
  public ValueFilter filter;
  /**
   * Turns values into doubles for getNumber and nextNumber; while it is null, both throw
   * IllegalSelectorException.
   */
  ValueConverter converter;
  Source source;
  Calculator formatter;
  /**
   * A negative value means no override, so getRowCount falls back to size().
   */
  private int rowCountOverride = -1;

  @Override
  public final int size() {
    return this.source.size();
  }

  @Override
  public final int getRowCount() {
    // Zero counts as an override: after setRowCount(0) this returns 0 even for a non-empty source,
    // and any negative count restores size().
    if (this.rowCountOverride >= 0) {
      return this.rowCountOverride;
    } else {
      return size();
    }
  }

  @Override
  public final void setRowCount(int count) {
    this.rowCountOverride = count;
  }

  @Override
  public final Object getValue(int index) {
    return this.source.getValue(index);
  }

  @Override
  public final void setConverter(ValueConverter converter) {
    this.converter = converter;
  }

  /**
   * Only sheet-backed sources honour readCells. When true they read getCellObject instead of
   * getCellValue; other sources ignore it.
   */
  @Override
  public final void setReadCells(boolean readCells) {
    if (this.source instanceof CellSource.FlagSetter) {
      ((CellSource.FlagSetter)this.source).setReadCells(readCells);
    }

  }

  @Override
  public final double getNumber(int index) {
    // The source is read before the converter check, so an index error from the source surfaces
    // before the missing-converter exception. isArray tells the converter whether the value came
    // from an array-like source; SingleSource, RowArraySource and EmptySource report false.
    Object value = this.source.getValue(index);
    if (this.converter == null) {
      throw new IllegalSelectorException();
    } else {
      return this.converter.toNumber(value, this.source.isArray());
    }
  }

  @Override
  public final ValueCursor iterator() {
    // Each call returns a fresh cursor starting at index 0; cursors share the filter and converter
    // but not their position.
    return this.new Iterator2();
  }

  public CellSource() {
    // With no data, size() is 0, so a cursor's hasNext is false at once.
    this.source = this.new EmptySource();
  }

  public CellSource(byte errorCode, int count) {
    // Every index yields an error value with the same code; count only sets size().
    this.source = this.new ErrorSource(errorCode, count);
  }

  public CellSource(Sheet sheet, int startRow, int rowCount, int startCol, int colCount, boolean rowMajor) {
    // rowMajor true picks the source whose index walks across columns first: with colCount 3,
    // index 4 reads row startRow + 1, column startCol + 1.
    if (rowMajor) {
      this.source = this.new RangeColumnSource(sheet, startRow, rowCount, startCol, colCount);
    } else {
      this.source = this.new RangeRowSource(sheet, startRow, rowCount, startCol, colCount);
    }

  }

  public CellSource(Sheet sheet, int first, int start, int count, boolean alongRow) {
    // alongRow true reads first as a row and walks columns from start; false reads first as a
    // column and walks rows from start.
    if (alongRow) {
      this.source = this.new RowRangeSource(sheet, first, start, count);
    } else {
      this.source = this.new RowRangeAltSource(sheet, first, start, count);
    }

  }

  public CellSource(Object value) {
    this.source = this.new SingleSource(value);
  }

  public CellSource(Object[] values) {
    this.source = this.new ObjectArraySource(values);
  }

  public CellSource(Object[][] data, int startRow, int rowCount, int startCol, int colCount, int fixed, boolean singleRow) {
    // singleRow reads colCount values of row data[fixed] from startCol; otherwise it reads
    // rowCount values down column startCol + fixed, starting at startRow.
    if (singleRow) {
      this.source = this.new RowArraySource(data[fixed], startCol, colCount);
    } else {
      this.source = this.new SubArraySource(data, startRow, rowCount, startCol, colCount, fixed);
    }

  }

  public CellSource(Object[][] data, int startRow, int rowCount, int startCol, int colCount, boolean rowMajor) {
    if (rowMajor) {
      this.source = this.new ArraySource(data, startRow, rowCount, startCol, colCount);
    } else {
      this.source = this.new ColumnArraySource(data, startRow, rowCount, startCol, colCount);
    }

  }

  public CellSource(Object[][] data, boolean rowMajor) {
    // Takes the width from the first row, so data needs at least one row; an empty outer array
    // throws ArrayIndexOutOfBoundsException here.
    this(data, 0, data.length, 0, data[0].length, rowMajor);
  }

  private final class SingleSource implements Source {
    Object value;

    SingleSource(Object value) {
      this.value = value;
    }

    @Override
    public final Object getValue(int index) {
      // Ignores the index, so every position gives the same value, while size() reports 1.
      return this.value;
    }

    @Override
    public final boolean isArray() {
      return false;
    }

    @Override
    public final int size() {
      return 1;
    }
  }

  private final class ObjectArraySource implements Source {
    private Object[] values;

    public ObjectArraySource(Object[] values) {
      this.values = values;
    }

    @Override
    public final Object getValue(int index) {
      // The array is kept, not copied, so later changes to it show through.
      return this.values[index];
    }

    @Override
    public final int size() {
      return this.values.length;
    }

    @Override
    public final boolean isArray() {
      return true;
    }
  }

  // Walks the block row by row.
  private final class ArraySource implements Source {
    Object[][] data;
    int startRow;
    int rowCount;
    int startCol;
    int width;
    int count;

    /**
     * count is rowCount times width.
     */
    ArraySource(Object[][] data, int startRow, int rowCount, int startCol, int width) {
      this.data = data;
      this.startRow = startRow;
      this.rowCount = rowCount;
      this.startCol = startCol;
      this.width = width;
      // Example: with width 4, index 6 reads data[startRow + 1][startCol + 2]; the last valid
      // index is count - 1.
      this.count = rowCount * width;
    }

    @Override
    public final int size() {
      return this.count;
    }

    @Override
    public final Object getValue(int index) {
      return this.data[this.startRow + index / this.width][this.startCol + index % this.width];
    }

    @Override
    public final boolean isArray() {
      return true;
    }
  }

  // Walks the block column by column.
  private final class ColumnArraySource implements Source {
    Object[][] data;
    int startRow;
    int rowCount;
    int startCol;
    int width;
    int count;

    ColumnArraySource(Object[][] data, int startRow, int rowCount, int startCol, int width) {
      this.data = data;
      this.startRow = startRow;
      this.rowCount = rowCount;
      this.startCol = startCol;
      this.width = width;
      this.count = rowCount * width;
    }

    @Override
    public final int size() {
      return this.count;
    }

    /**
     * Rows vary fastest. With rowCount 3, index 7 reads
     * data[startRow + 1][startCol + 2].
     */
    @Override
    public final Object getValue(int index) {
      return this.data[this.startRow + index % this.rowCount][this.startCol + index / this.rowCount];
    }

    @Override
    public final boolean isArray() {
      return true;
    }
  }

  private final class SubArraySource implements Source {
    Object[][] data;
    int fixedCol;
    int startRow;
    int rowCount;
    int startCol;
    int colCount;

    SubArraySource(Object[][] data, int startRow, int rowCount, int startCol, int colCount, int fixedCol) {
      this.data = data;
      this.fixedCol = fixedCol;
      this.startRow = startRow;
      this.rowCount = rowCount;
      this.startCol = startCol;
      this.colCount = colCount;
    }

    @Override
    public final int size() {
      return this.rowCount;
    }

    @Override
    public final Object getValue(int index) {
      // fixedCol is an offset added to startCol, not an absolute column: startCol 2 with fixedCol
      // 1 reads column 3.
      return this.data[this.startRow + index][this.startCol + this.fixedCol];
    }

    @Override
    public final boolean isArray() {
      return true;
    }
  }

  private final class RowArraySource implements Source {
    Object[] data;
    int offset;
    int count;

    RowArraySource(Object[] data, int offset, int count) {
      this.data = data;
      this.offset = offset;
      this.count = count;
    }

    @Override
    public final int size() {
      return this.count;
    }

    @Override
    public final Object getValue(int index) {
      // offset is where the slice starts, so index 0 reads data[offset].
      return this.data[this.offset + index];
    }

    @Override
    public final boolean isArray() {
      // Reports false even though it holds several values, which changes the isArray flag
      // getNumber hands to the converter.
      return false;
    }
  }

  // Walks the sheet range row by row.
  private final class RangeColumnSource extends CellSource.ValueSource implements Source {
    int startRow;
    int rowCount;
    int startCol;
    int colCount;
    int count;

    RangeColumnSource(Sheet sheet, int startRow, int rowCount, int startCol, int colCount) {
      super(sheet);
      this.startRow = startRow;
      this.rowCount = rowCount;
      this.startCol = startCol;
      this.colCount = colCount;
      this.count = rowCount * colCount;
    }

    @Override
    public final int size() {
      return this.count;
    }

    @Override
    public final Object getValue(int index) {
      // readCells chooses getCellObject over getCellValue for the same place, found as in
      // ArraySource: index / colCount for the row and index % colCount for the column.
      return this.readCells ? this.sheet.getCellObject(this.startRow + index / this.colCount, this.startCol + index % this.colCount) : this.sheet.getCellValue(this.startRow + index / this.colCount, this.startCol + index % this.colCount);
    }
  }

  // Walks the sheet range column by column.
  private final class RangeRowSource extends CellSource.ValueSource implements Source {
    int startRow;
    int rowCount;
    int startCol;
    int colCount;
    int count;

    RangeRowSource(Sheet sheet, int startRow, int rowCount, int startCol, int colCount) {
      super(sheet);
      this.startRow = startRow;
      this.rowCount = rowCount;
      this.startCol = startCol;
      this.colCount = colCount;
      this.count = rowCount * colCount;
    }

    @Override
    public final int size() {
      return this.count;
    }

    @Override
    public final Object getValue(int index) {
      // Rows vary fastest: with rowCount 2, index 3 reads row startRow + 1, column startCol + 1.
      return this.readCells ? this.sheet.getCellObject(this.startRow + index % this.rowCount, this.startCol + index / this.rowCount) : this.sheet.getCellValue(this.startRow + index % this.rowCount, this.startCol + index / this.rowCount);
    }
  }

  private final class RowRangeAltSource extends CellSource.ValueSource implements Source {
    int col;
    int startRow;
    int count;

    RowRangeAltSource(Sheet sheet, int col, int startRow, int count) {
      super(sheet);
      this.col = col;
      this.startRow = startRow;
      this.count = count;
    }

    @Override
    public final int size() {
      return this.count;
    }

    /**
     * Steps down rows starting at startRow, while the column stays at col.
     */
    @Override
    public final Object getValue(int index) {
      return this.readCells ? this.sheet.getCellObject(this.startRow + index, this.col) : this.sheet.getCellValue(this.startRow + index, this.col);
    }
  }

  private final class RowRangeSource extends CellSource.ValueSource implements Source {
    int row;
    int startCol;
    int count;

    RowRangeSource(Sheet sheet, int row, int startCol, int count) {
      super(sheet);
      this.row = row;
      this.startCol = startCol;
      this.count = count;
    }

    @Override
    public final int size() {
      return this.count;
    }

    @Override
    public final Object getValue(int index) {
      // The row stays fixed; index 2 reads column startCol + 2.
      return this.readCells ? this.sheet.getCellObject(this.row, this.startCol + index) : this.sheet.getCellValue(this.row, this.startCol + index);
    }
  }

  private final class ErrorSource implements Source {
    byte errorCode;
    int length;

    ErrorSource(byte errorCode, int length) {
      this.errorCode = errorCode;
      this.length = length;
    }

    @Override
    public final Object getValue(int index) {
      // A new ErrorValue is made on each read, so callers get distinct objects with equal codes.
      return new ErrorValue(this.errorCode);
    }

    @Override
    public final int size() {
      return this.length;
    }

    @Override
    public final boolean isArray() {
      return true;
    }
  }

  private final class EmptySource implements Source {
    private EmptySource() {
    }

    @Override
    public final Object getValue(int index) {
      // Any index returns null with no range check, since size() is 0.
      return null;
    }

    @Override
    public final boolean isArray() {
      return false;
    }

    @Override
    public final int size() {
      return 0;
    }
  }

  /**
   * Base of the sheet-backed sources. They all report isArray() true and start with readCells false.
   */
  private abstract class ValueSource implements FlagSetter {
    /**
     * Starts false, so getCellValue is used until setReadCells(true) is called.
     */
    boolean readCells;
    Sheet sheet;

    ValueSource(Sheet sheet) {
      this.sheet = sheet;
    }

    @Override
    public final void setReadCells(boolean readCells) {
      this.readCells = readCells;
    }

    public final boolean isArray() {
      return true;
    }
  }

  private interface FlagSetter {
    void setReadCells(boolean readCells);
  }

  private interface Source {
    Object getValue(int index);

    boolean isArray();

    int size();
  }

  public final class Iterator2 implements ValueCursor {
    private int index;

    @Override
    public final boolean hasNextFiltered() throws SkipException, FunctionException {
      // The index advances before the filter check, so each call consumes one value even when it
      // throws; this call, nextValue and nextNumber all move the same index.
      Object value = CellSource.this.source.getValue(this.index++);
      if (CellSource.this.filter == null) {
        throw new IllegalSelectorException();
      } else {
        return CellSource.this.filter.accept(value);
      }
    }

    @Override
    public final double nextNumber() {
      // Goes through getNumber, so it needs a converter, and the index has already advanced if
      // that throws.
      return CellSource.this.getNumber(this.index++);
    }

    @Override
    public final Object nextValue() {
      return CellSource.this.getValue(this.index++);
    }

    @Override
    public final boolean hasNext() {
      // Compares against size(), not getRowCount(), so a row-count override does not change how
      // far the cursor goes.
      return this.index < CellSource.this.size();
    }
  }
}
