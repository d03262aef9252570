package com.tf.show.filter.drawingml.im;


/**
 * A gradient fill (gradFill). Not read yet: the element and what its children leave are passed over.
 */
final class GradientFillHandler
  extends ElementHandler
{
  public GradientFillHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
