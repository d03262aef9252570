/*
 * Has no start or end work, so an sp3d element changes nothing.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A 3-D shape (sp3d). Not read yet: the element and what its children leave are passed over.
 */
final class Shape3DHandler
  extends ElementHandler
{
  public Shape3DHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
