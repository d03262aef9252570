/*
 * Records a cell note's position, text, author, visibility and display shape.
 */
package com.tf.cvcalc.doc;

import com.tf.drawing.IShape;

/** A comment (note) of a cell and the shape that shows it. */
public class CellComment {
   public int row;
   public int column;
   public String text;
   public String author;
   /**
    * New comments start hidden, so the box CommentList makes for them is invisible.
    */
   public boolean hidden = true;
   public IShape shape;
   /** the id of the shape that shows the comment (a note's object id) */
   public long shapeId;

   public CellComment(int row, int column) {
      this.row = row;
      this.column = column;
   }
}
