/*
 * Extends the drawing library's auto shape with a link to the cell comment it displays, which
 * CommentList sets when it builds a comment box.
 */
package com.tf.cvcalc.doc;

import com.tf.drawing.AutoShape;

/** A shape on a sheet (auto shape, picture, comment box, chart host), with its cell comment. */
public class CVAutoShape extends AutoShape {

   /** The comment that the shape shows, when it is a comment box. */
   protected Object comment;

   public CVAutoShape() {
   }

   public CVAutoShape(int shapeType) {
      super(shapeType);
   }

   public Object getComment() {
      return comment;
   }

   public void setComment(Object comment) {
      this.comment = comment;
   }
}
