/*
 * Keeps a sheet's cell comments in insertion order. Each new comment without a shape gets a
 * comment box anchored beside its cell. Lookups scan the list linearly: get returns the first
 * comment at a cell, and find collects the comments of an area into a fresh list. A list made
 * without a sheet stores comments but never builds boxes.
 */
package com.tf.cvcalc.doc;

import com.tf.spreadsheet.doc.CellArea;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The comments of a sheet. */
public class CommentList implements Iterable<CellComment> {

   private final List<CellComment> comments = new ArrayList<CellComment>();

   /** The sheet whose comments these are; null for a list of no sheet. */
   private final Sheet sheet;

   public CommentList() {
      this(null);
   }

   public CommentList(Sheet sheet) {
      this.sheet = sheet;
   }

   /**
    * Adds the comment; one without a box of its own gets one on the sheet (not among the sheet's
    * drawing objects), right of its cell, shown unless the comment is hidden.
    */
   public void add(CellComment comment) {
      comments.add(comment);
      // Only a comment with no shape, on a list that has a sheet, gets a box; a second comment at
      // the same cell is not rejected.
      if (comment.shape == null && sheet != null) {
         CVAutoShape box = new CVAutoShape(1);
         box.setComment(comment);
         // For a comment at row 2, column 3, the box spans from row 2, column 4 an eighth in, to
         // row 7, column 7 an eighth in.
         box.setBounds(new ShapeModel(new CellAnchor(comment.row, 0, comment.column + 1, 128,
               comment.row + 5, 0, comment.column + 4, 128)));
         com.tf.drawing.FillFormat fill = new com.tf.drawing.FillFormat();
         fill.setObjectProperty(com.tf.drawing.FillFormat.FORE_COLOR, new com.tf.drawing.MSOColor(new java.awt.Color(0xFF, 0xFF, 0xE1)));
         box.setFillFormat(fill);
         // Visibility follows the comment's hidden flag, which is true by default.
         box.setOwnBooleanProperty(com.tf.drawing.IShape.VISIBLE, !comment.hidden);
         box.setContainer(sheet);
         ((ShapeModel) box.getBounds()).sheet = sheet;
         comment.shape = box;
      }
   }

   /**
    * Drops only the list entry; the comment keeps its shape.
    */
   public void remove(CellComment comment) {
      comments.remove(comment);
   }

   public int size() {
      return comments.size();
   }

   /** The comment of the cell, or null. */
   public CellComment get(int row, int column) {
      // Linear scan, so with two comments at one cell the earlier added one is returned.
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
      // Matches are gathered into a new list, so later changes to the comments do not affect the
      // returned iterator.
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
