package com.tf.show.filter.drawingml.im;


/**
 * A point of a custom geometry's path (pt). Not read yet: the element and what its children leave are passed over.
 */
final class PointHandler
  extends ElementHandler
{
  public PointHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
