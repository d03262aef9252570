/*
 * Overrides neither start nor end, so an spcPts element gets only the default handling that
 * ElementHandler gives.
 */
package com.tf.show.filter.drawingml.im;


/**
 * Line or paragraph spacing in points (spcPts). Not read yet: the element and what its children leave are passed over.
 */
final class SpacingPointsHandler
  extends ElementHandler
{
  public SpacingPointsHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
