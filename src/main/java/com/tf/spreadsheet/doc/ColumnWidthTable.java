/*
 * Keeps per-column widths as a list of ColumnRange spans in ascending column order, plus a default
 * width, totalWidth, for columns that no span covers. setFormat derives the default from the
 * metrics provider's default character count and unitSize. setDefaultWidth or setTotalWidth change
 * it later, and setTotalWidth also pushes the value into spans flagged useDefaultWidth.
 * insertRange keeps spans ordered and non-overlapping by trimming, splitting or removing older
 * ones, while addRange only appends. Lookups binary-search (findRange) or scan from the end that
 * looks nearer (findRangeBetween, getWidthSum), and fall back to the default width.
 */
package com.tf.spreadsheet.doc;

import com.tf.spreadsheet.doc.format.ColumnFormat;
import java.util.ArrayList;
import java.util.List;

public class ColumnWidthTable implements Cloneable {
   // Returned when more than one range matches a column span.
   public static final ColumnRange EMPTY = new ColumnRange(-1, -1, (short)0, (short)-1);
   /**
    * Default width in characters, taken from the metrics provider for the format.
    */
   public short charCount;
   /**
    * Default width for uncovered columns, added alongside span widths in getWidthSum and derived
    * from charCount and unitSize.
    */
   public short totalWidth;
   protected short unitSize;
   /**
    * Sorted by first column; the searches assume the spans do not overlap.
    */
   protected List<ColumnRange> ranges;
   protected Workbook book;
   protected Sheet sheet;

   public ColumnWidthTable(Workbook book, Sheet sheet, ColumnFormat format) {
      this.book = book;
      this.sheet = sheet;
      this.ranges = new ArrayList<>();
      this.setFormat(format);
   }

   protected ColumnWidthTable(ColumnWidthTable other) {
      this.book = other.book;
      this.sheet = other.sheet;
      this.unitSize = other.unitSize;
      this.charCount = other.charCount;
      this.totalWidth = other.totalWidth;
      // The copy gets its own list holding each span's clone(), so inserting or removing in one
      // table leaves the other's list unchanged.
      this.ranges = new ArrayList<>(other.ranges.size());
      for (ColumnRange range : other.ranges) {
         this.ranges.add((ColumnRange)range.clone());
      }
   }

   public final void setFormat(ColumnFormat format) {
      this.unitSize = 8;
      this.charCount = (short)((int)MetricsProvider.getInstance().getDefaultColumnWidth(format));
      this.updateTotalWidth();
   }

   private void updateTotalWidth() {
      // Example: charCount 8 gives getUnits 5, and 5 / 8 is 0, so totalWidth = (8 + 1 + 0) * 8 =
      // 72.
      this.totalWidth = (short)((this.charCount + 1 + this.getUnits() / 8) * this.unitSize);
   }

   public short getUnits() {
      // Shift binds looser than addition, so this is ((charCount - 1) / 4 + 1) * 2 + 1. Examples:
      // charCount 8 gives 5, and charCount 30 gives 17.
      return (short)((this.charCount - 1) / 4 + 1 << 1 | 1);
   }

   @Override
   public Object clone() {
      return new ColumnWidthTable(this);
   }

   public final ColumnRange findRange(int column) {
      int size = this.ranges.size();
      // Columns before the first span or after the last one are rejected before searching; an
      // empty list gives null.
      if (size != 0 && this.ranges.get(0).first <= column && this.ranges.get(size - 1).last >= column) {
         return this.searchRange(column, 0, size - 1);
      }
      return null;
   }

   // Binary search over the sorted ranges.
   private final ColumnRange searchRange(int column, int low, int high) {
      // Narrows low..high until they meet and returns early on a hit. Example: spans 0-2, 5-9,
      // 12-20 and column 3. The middle span 5-9 starts after 3, so high collapses to 0, span 0-2
      // misses, and the result is null.
      while (low != high) {
         int middle = (low + high) / 2;
         ColumnRange range = this.ranges.get(middle);
         if (range.intersects(column, column)) {
            return range;
         }

         if (range.first > column) {
            --middle;
            // When stepping left would reach or pass low, only low is left to test.
            if (middle <= low) {
               high = low;
               continue;
            }

            high = middle;
            continue;
         }

         low = middle + 1;
      }

      ColumnRange range = this.ranges.get(high);
      if (range.intersects(column, column)) {
         return range;
      }
      return null;
   }

   public final ColumnRange findRangeBetween(int from, int to) {
      int size = this.ranges.size();
      // The direction guess compares from with half the span count added to the first covered
      // column.
      int middle = this.ranges.size() / 2 + this.getFirstIndex();
      ColumnRange found = null;
      if (from < middle) {
         for (int index = 0; index < size; ++index) {
            ColumnRange range = this.ranges.get(index);
            if (range.intersects(from, to)) {
               // A second hit means the columns touch more than one span, which is reported as
               // EMPTY, not null.
               if (found != null) {
                  return EMPTY;
               }

               found = range;
            } else if (range.getFirst() > to) {
               return found;
            }
         }
      } else {
         for (int index = size - 1; index >= 0; --index) {
            ColumnRange range = this.ranges.get(index);
            if (range.intersects(from, to)) {
               if (found != null) {
                  return EMPTY;
               }

               found = range;
            } else if (range.getLast() < from) {
               return found;
            }
         }
      }

      return found;
   }

   public final int getFirstIndex() {
      return this.ranges.size() == 0 ? 0 : this.ranges.get(0).getFirst();
   }

   public final int getLastIndex() {
      return this.ranges.size() == 0 ? -1 : this.ranges.get(this.ranges.size() - 1).getLast();
   }

   public final short getWidthAt(int column) {
      return this.getWidth(this.findRange(column));
   }

   public short getScaledDefault(float scale) {
      // Rounds half up by adding 0.5 before truncating. Example: totalWidth 72 at scale 1.1 gives
      // 79.2 + 0.5, stored as 79.
      return (short)((int)((double)((float)this.totalWidth * scale) + 0.5D));
   }

   public short getWidthOf(int column, float scale) {
      ColumnRange range = this.findRange(column);
      double width;
      if (range == null) {
         width = (double)this.getScaledDefault(scale);
      } else {
         // A hidden column is zero wide whatever width it stores.
         if (range.isHidden()) {
            return 0;
         }

         width = (double)((float)range.getWidth() * scale) + 0.5D;
      }

      return (short)((int)width);
   }

   public double getDoubleWidth(int column, float scale) {
      return 0.0D;
   }

   /**
    * Places a span so that the new one wins wherever it overlaps: older spans are trimmed, split
    * or dropped, and the list stays sorted. Example: existing 0-10 and new 4-6 leave 0-3, 4-6 and
    * a cloned tail 7-10.
    */
   public final void insertRange(ColumnRange range) {
      if (this.ranges.size() > 0) {
         for (int index = 0; index < this.ranges.size(); ++index) {
            ColumnRange existing = this.ranges.get(index);
            // The new span starts before this one.
            if (range.getFirst() < existing.getFirst()) {
               if (range.getLast() < existing.getFirst()) {
                  this.ranges.add(index, range);
                  return;
               }

               if (range.getLast() < existing.getLast()) {
                  this.ranges.add(index, range);
                  existing.setFirst(range.getLast() + 1);
                  return;
               }

               if (range.getLast() == existing.getLast()) {
                  this.ranges.set(index, range);
                  return;
               }

               // The new span swallows this one. It is removed, index steps back so the loop
               // revisits the same slot, and the new span is appended if nothing follows.
               if (range.getLast() > existing.getLast()) {
                  this.ranges.remove(index);
                  --index;
                  if (index == this.ranges.size() - 1) {
                     this.ranges.add(range);
                     return;
                  }
                  continue;
               }
            } else {
               // Same first column: replace this span, trim its front, or remove it and go on.
               if (range.getFirst() == existing.getFirst()) {
                  if (range.getLast() == existing.getLast()) {
                     this.ranges.set(index, range);
                     return;
                  }

                  if (range.getLast() < existing.getLast()) {
                     existing.setFirst(range.getLast() + 1);
                     this.ranges.add(index, range);
                     return;
                  }

                  this.ranges.remove(index);
                  --index;
                  if (index == this.ranges.size() - 1) {
                     this.ranges.add(range);
                     return;
                  }
                  continue;
               }

               if (range.getFirst() > existing.getFirst()) {
                  // Entirely after this span: append only if it was the last one, otherwise check
                  // the next.
                  if (range.getFirst() > existing.getLast()) {
                     if (index == this.ranges.size() - 1) {
                        this.ranges.add(range);
                        return;
                     }
                  } else {
                     if (range.getLast() == existing.getLast()) {
                        existing.setLast(range.getFirst() - 1);
                        ++index;
                        this.ranges.add(index, range);
                        return;
                     }

                     if (range.getLast() < existing.getLast()) {
                        ColumnRange tail = (ColumnRange)existing.clone();
                        existing.setLast(range.getFirst() - 1);
                        this.ranges.add(index + 1, range);
                        tail.setFirst(range.getLast() + 1);
                        index += 2;
                        this.ranges.add(index, tail);
                        return;
                     }

                     // Overlaps this span's tail and runs past it: cut this span short and go on
                     // to later spans.
                     existing.setLast(range.getFirst() - 1);
                     if (index == this.ranges.size() - 1) {
                        this.ranges.add(range);
                        return;
                     }
                  }
               }
            }
         }
      } else {
         this.ranges.add(range);
      }
   }

   public final void addRange(ColumnRange range) {
      // Appends with no sorting or trimming, so the searches here depend on callers adding spans
      // in ascending, non-overlapping order.
      this.ranges.add(range);
   }

   public final int getRangeCount() {
      return this.ranges.size();
   }

   /** The range at index, in column order. */
   public final ColumnRange getRange(int index) {
      return this.ranges.get(index);
   }

   public final void setDefaultWidth(short unitSize) {
      this.unitSize = unitSize;
      this.updateTotalWidth();
   }

   /**
    * Spans flagged useDefaultWidth follow the new default; the others keep their own width.
    */
   public final void setTotalWidth(short totalWidth) {
      this.totalWidth = totalWidth;
      for (ColumnRange range : this.ranges) {
         if (range.useDefaultWidth) {
            range.setWidth(totalWidth);
         }
      }
   }

   /**
    * Scans from the end for the last span whose options are non-zero; returns -1 if there is none.
    */
   public final int getLastColumn() {
      if (this.ranges.size() == 0) {
         return -1;
      } else {
         for (int index = this.ranges.size() - 1; index >= 0; --index) {
            ColumnRange range = this.ranges.get(index);
            if (range.getOptions() != 0) {
               return range.getLast();
            }
         }

         return -1;
      }
   }

   /**
    * Adds the widths of columns from..to inclusive, using totalWidth for any column outside every
    * span. Example: one span 2-3 of width 100 and totalWidth 72, from 0 to 4, gives 72 + 72 + 100
    * + 100 + 72 = 416.
    */
   public final int getWidthSum(int from, int to) {
      int size = this.ranges.size();
      short baseWidth = this.totalWidth;
      int middle = this.ranges.size() / 2 + this.getFirstIndex();
      int sum = 0;
      if (from < middle) {
         for (int index = 0; index < size; ++index) {
            ColumnRange range = this.ranges.get(index);
            // Spans ending before from are skipped. The first span that reaches from starts a
            // column-by-column walk, which moves to the next span once from passes its last
            // column.
            if (range.last >= from) {
               for (; from <= to; ++from) {
                  if (range != null && from > range.last) {
                     int next = index + 1;
                     if (next >= size) {
                        range = null;
                     } else {
                        range = this.ranges.get(next);
                        index = next;
                     }
                  }

                  if (range != null && from >= range.first) {
                     if (range != null && from <= range.last) {
                        sum += range.getWidth();
                     }
                  } else {
                     sum += baseWidth;
                  }
               }

               return sum;
            }
         }
      } else if (size != 0) {
         for (int index = size - 1; index >= 0; --index) {
            ColumnRange range = this.ranges.get(index);
            if (range.first <= to) {
               for (; to >= from; --to) {
                  if (range != null && to < range.first) {
                     if (index == 0) {
                        range = null;
                     } else {
                        range = this.ranges.get(--index);
                     }
                  }

                  if (range != null && to <= range.last) {
                     if (range != null && to >= range.first) {
                        sum += range.getWidth();
                     }
                  } else {
                     sum += baseWidth;
                  }
               }

               return sum;
            }
         }
      }

      // Reached when the list is empty or no span reaches the requested columns from the scan's
      // side, so every column gets the default.
      return baseWidth * (to - from + 1);
   }

   public short getWidth(ColumnRange range) {
      // A missing span means the default width.
      return range == null ? this.totalWidth : range.getWidth();
   }

   public Workbook getBook() {
      return this.book;
   }

   public Sheet getSheet() {
      return this.sheet;
   }
}
