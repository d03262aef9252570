/*
 * Overrides neither start nor end, so a tab element gets only ElementHandler's default handling.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A tab stop (tab). Not read yet: the element and what its children leave are passed over.
 */
final class TabHandler
  extends ElementHandler
{
  public TabHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
