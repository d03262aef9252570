package com.tf.show.filter.drawingml.im;


/**
 * The text rectangle of a custom geometry (rect). Not read yet: the element and what its children leave are passed over.
 */
final class RectHandler
  extends ElementHandler
{
  public RectHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
