package com.tf.show.filter.drawingml.im;


/**
 * A cubic curve of a custom geometry's path (cubicBezTo). Not read yet: the element and what its children leave are passed over.
 */
final class CubicBezierToHandler
  extends ElementHandler
{
  public CubicBezierToHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
