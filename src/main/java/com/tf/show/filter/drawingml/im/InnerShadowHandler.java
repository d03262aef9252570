package com.tf.show.filter.drawingml.im;


/**
 * An inner shadow (innerShdw). Not read yet: the element and what its children leave are passed over.
 */
final class InnerShadowHandler
  extends ElementHandler
{
  public InnerShadowHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
