/*
 * Has no start or end work, so a rot element changes nothing.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The rotation of a 3-D scene's camera or lights (rot). Not read yet: the element and what its children leave are passed over.
 */
final class RotationHandler
  extends ElementHandler
{
  public RotationHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
