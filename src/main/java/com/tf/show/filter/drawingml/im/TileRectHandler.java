/*
 * Overrides neither start nor end, so a tileRect element gets only the default handling that
 * ElementHandler gives.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The tile rectangle of a gradient (tileRect). Not read yet: the element and what its children leave are passed over.
 */
final class TileRectHandler
  extends ElementHandler
{
  public TileRectHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
