package com.tf.show.filter.drawingml.im;


/**
 * The focus rectangle of a path gradient (fillToRect). Not read yet: the element and what its children leave are passed over.
 */
final class FillToRectHandler
  extends ElementHandler
{
  public FillToRectHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
