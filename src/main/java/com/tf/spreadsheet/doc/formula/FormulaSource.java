/*
 * Lets a function read an argument either by index, through getValue and getNumber, or once
 * through a cursor. setConverter and setReadCells change how later reads turn values into numbers
 * or cells, and getRowCount lets a function record a count of its own in place of the size.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.func.FunctionException;

/**
 * A function argument as an indexed sequence of values (one value, an array or a sheet range),
 * read through a cursor. The converter turns each value into a number and may skip it.
 */
public interface FormulaSource {
   int size();

   /** The count that a function recorded (such as the values it used); size() when none. */
   int getRowCount();

   void setRowCount(int count);

   Object getValue(int index);

   void setConverter(ValueConverter converter);

   /** Sheet-backed sources hand out Cell objects instead of values while readCells is set. */
   void setReadCells(boolean readCells);

   double getNumber(int index);

   ValueCursor iterator();

   /**
    * Walks a source once. hasNext does not move; each of the other methods consumes one value.
    */
   interface ValueCursor {
      boolean hasNext();

      /**
       * nextNumber and nextValue expect hasNext to have been true; SourceList's cursor, for one,
       * has no value to give past the end.
       */
      double nextNumber();

      Object nextValue();

      /** Consumes the next value and tells whether the source's filter accepts it. */
      boolean hasNextFiltered() throws SkipException, FunctionException;
   }
}
