package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.CellArea;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The comments of a sheet. */
public class CommentList implements Iterable<CellComment> {

   private final List<CellComment> comments = new ArrayList<CellComment>();

   public void add(CellComment comment) {
      comments.add(comment);
   }

   public void remove(CellComment comment) {
      comments.remove(comment);
   }

   public int size() {
      return comments.size();
   }

   /** The comment of the cell, or null. */
   public CellComment get(int row, int column) {
      for (int i = 0; i < comments.size(); i++) {
         CellComment c = comments.get(i);
         if (c.row == row && c.column == column) {
            return c;
         }
      }
      return null;
   }

   /** The comments of the cells in the area. */
   public Iterator<CellComment> find(CellArea area) {
      List<CellComment> found = new ArrayList<CellComment>();
      for (int i = 0; i < comments.size(); i++) {
         CellComment c = comments.get(i);
         if (area.contains(c.row, c.column)) {
            found.add(c);
         }
      }
      return found.iterator();
   }

   @Override
   public Iterator<CellComment> iterator() {
      return comments.iterator();
   }
}
