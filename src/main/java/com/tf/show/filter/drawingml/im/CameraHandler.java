/*
 * Has only a constructor; meeting this element changes no shared state here.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The camera of a 3-D scene (camera). Not read yet: the element and what its children leave are passed over.
 */
final class CameraHandler
  extends ElementHandler
{
  public CameraHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
