/*
 * Overrides neither start nor end, so a snd element gets only the default handling that
 * ElementHandler gives.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A sound played with a hyperlink (snd). Not read yet: the element and what its children leave are passed over.
 */
final class SoundHandler
  extends ElementHandler
{
  public SoundHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
