/*
 * Only a constructor: the element passes through without touching StyleData or the shape.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The bottom bevel of a 3-D shape (bevelB). Not read yet: the element and what its children leave are passed over.
 */
final class BevelBottomHandler
  extends ElementHandler
{
  public BevelBottomHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
