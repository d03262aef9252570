package com.tf.show.filter.drawingml.im;


/**
 * The angle of a linear gradient (lin). Not read yet: the element and what its children leave are passed over.
 */
final class LinearGradientHandler
  extends ElementHandler
{
  public LinearGradientHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
