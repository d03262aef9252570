/*
 * Overrides neither start nor end, so a tile element gets only the default handling that
 * ElementHandler gives.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A picture tiled over the shape (tile). Not read yet: the element and what its children leave are passed over.
 */
final class TileHandler
  extends ElementHandler
{
  public TileHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
