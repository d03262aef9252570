/*
 * Has no start or end work, so a reflection element changes nothing.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A reflection below a shape (reflection). Not read yet: the element and what its children leave are passed over.
 */
final class ReflectionHandler
  extends ElementHandler
{
  public ReflectionHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
