package com.tf.show.filter.drawingml.im;


/**
 * A path (radial, rectangular) gradient (path). Not read yet: the element and what its children leave are passed over.
 */
final class PathGradientHandler
  extends ElementHandler
{
  public PathGradientHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
