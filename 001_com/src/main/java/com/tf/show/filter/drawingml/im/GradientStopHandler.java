package com.tf.show.filter.drawingml.im;


/**
 * A stop of a gradient (gs). Not read yet: the element and what its children leave are passed over.
 */
final class GradientStopHandler
  extends ElementHandler
{
  public GradientStopHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
