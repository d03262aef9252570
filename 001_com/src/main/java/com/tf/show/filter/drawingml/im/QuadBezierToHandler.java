package com.tf.show.filter.drawingml.im;


/**
 * A quadratic curve of a custom geometry's path (quadBezTo). Not read yet: the element and what its children leave are passed over.
 */
final class QuadBezierToHandler
  extends ElementHandler
{
  public QuadBezierToHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
