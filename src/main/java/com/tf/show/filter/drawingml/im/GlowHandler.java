/*
 * Declares no child tags and keeps the inherited empty start and end, so a glow element stores
 * nothing.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A glow around a shape (glow). Not read yet: the element and what its children leave are passed over.
 */
final class GlowHandler
  extends ElementHandler
{
  public GlowHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
