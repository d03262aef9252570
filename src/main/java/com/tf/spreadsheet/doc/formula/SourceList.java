/*
 * Joins several sources end to end into one index space and one cursor. An index is mapped to a
 * source by subtracting the sizes of the sources before it. The converter and readCells setting go
 * to every source added so far, while the row-count override stays on the list itself.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.func.FunctionException;

import java.util.ArrayList;

/**
 * The arguments of a function as one source: the values of each source in turn.
 */
public final class SourceList implements FormulaSource {
   private final ArrayList<FormulaSource> sources = new ArrayList<FormulaSource>();
   /**
    * -1 means no override, so getRowCount falls back to size(); setRowCount(-1) restores that.
    */
   private int rowCountOverride = -1;

   public void add(FormulaSource source) {
      sources.add(source);
   }

   @Override
   public int size() {
      // Summed fresh on every call, so a source that changes size shows up at once.
      int n = 0;
      for (FormulaSource s : sources) {
         n += s.size();
      }
      return n;
   }

   @Override
   public int getRowCount() {
      return rowCountOverride >= 0 ? rowCountOverride : size();
   }

   @Override
   public void setRowCount(int count) {
      rowCountOverride = count;
   }

   /**
    * index[0] is an in-out argument that comes in as a list index and leaves as an index within
    * the returned source. With sizes 3 and 4, index 5 becomes 5 - 3 = 2 in the second source; 7 or
    * more throws.
    */
   private FormulaSource sourceOf(int[] index) {
      for (FormulaSource s : sources) {
         if (index[0] < s.size()) {
            return s;
         }
         index[0] -= s.size();
      }
      throw new IndexOutOfBoundsException();
   }

   @Override
   public Object getValue(int index) {
      int[] i = {index};
      FormulaSource s = sourceOf(i);
      return s.getValue(i[0]);
   }

   @Override
   public double getNumber(int index) {
      int[] i = {index};
      FormulaSource s = sourceOf(i);
      return s.getNumber(i[0]);
   }

   @Override
   public void setConverter(ValueConverter converter) {
      // Only sources already added get the converter; one added later keeps its own.
      for (FormulaSource s : sources) {
         s.setConverter(converter);
      }
   }

   @Override
   public void setReadCells(boolean readCells) {
      for (FormulaSource s : sources) {
         s.setReadCells(readCells);
      }
   }

   @Override
   public ValueCursor iterator() {
      return new ValueCursor() {
         private int source;
         private ValueCursor current;

         // Moves past empty and spent sources, making each source's cursor once per walk; null
         // means every source is spent.
         private ValueCursor current() {
            while (source < sources.size()) {
               if (current == null) {
                  current = sources.get(source).iterator();
               }
               if (current.hasNext()) {
                  return current;
               }
               current = null;
               source++;
            }
            return null;
         }

         @Override
         public boolean hasNext() {
            return current() != null;
         }

         @Override
         public double nextNumber() {
            // Call only after hasNext is true, because past the end current() is null.
            return current().nextNumber();
         }

         @Override
         public Object nextValue() {
            return current().nextValue();
         }

         @Override
         public boolean hasNextFiltered() throws SkipException, FunctionException {
            ValueCursor c = current();
            // At the end this answers false instead of consuming a value.
            return c != null && c.hasNextFiltered();
         }
      };
   }
}
