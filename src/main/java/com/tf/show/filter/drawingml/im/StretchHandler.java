/*
 * Overrides neither start nor end, so a stretch element sets nothing of its own in StyleData.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A picture stretched over the shape (stretch), which is how pictures are drawn.
 */
final class StretchHandler
  extends ElementHandler
{
  public StretchHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
