/*
 * Defines only a constructor; no attribute of this element is read and no shared state changes
 * here.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The anchor point of a 3-D scene's backdrop (anchor). Not read yet: the element and what its children leave are passed over.
 */
final class AnchorHandler
  extends ElementHandler
{
  public AnchorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
