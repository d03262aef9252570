/*
 * Overrides neither start nor end, so an up element gets only the default handling that
 * ElementHandler gives.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The up vector of a 3-D scene's camera (up). Not read yet: the element and what its children leave are passed over.
 */
final class UpVectorHandler
  extends ElementHandler
{
  public UpVectorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
