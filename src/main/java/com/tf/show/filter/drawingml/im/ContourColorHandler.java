/*
 * Has only a constructor, so this element leaves the shape and StyleData unchanged.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The contour colour of a 3-D shape (contourClr). Not read yet: the element and what its children leave are passed over.
 */
final class ContourColorHandler
  extends ElementHandler
{
  public ContourColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
