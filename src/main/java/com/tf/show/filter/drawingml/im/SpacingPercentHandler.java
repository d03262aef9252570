/*
 * Overrides neither start nor end, so an spcPct element gets only the default handling that
 * ElementHandler gives.
 */
package com.tf.show.filter.drawingml.im;


/**
 * Line or paragraph spacing in percent (spcPct). Not read yet: the element and what its children leave are passed over.
 */
final class SpacingPercentHandler
  extends ElementHandler
{
  public SpacingPercentHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
