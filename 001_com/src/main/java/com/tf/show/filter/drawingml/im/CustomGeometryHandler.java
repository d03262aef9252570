package com.tf.show.filter.drawingml.im;


/**
 * A shape's own geometry (custGeom). Not read yet: the element and what its children leave are passed over.
 */
final class CustomGeometryHandler
  extends ElementHandler
{
  public CustomGeometryHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
