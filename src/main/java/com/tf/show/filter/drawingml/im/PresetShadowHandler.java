/*
 * Has no start or end work, so a prstShdw element changes nothing.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A preset shadow (prstShdw). Not read yet: the element and what its children leave are passed over.
 */
final class PresetShadowHandler
  extends ElementHandler
{
  public PresetShadowHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
