/*
 * Has no start or end work, so a prstTxWarp element changes nothing.
 */
package com.tf.show.filter.drawingml.im;


/**
 * Text warped to a preset shape (prstTxWarp). Not read yet: the element and what its children leave are passed over.
 */
final class PresetTextWarpHandler
  extends ElementHandler
{
  public PresetTextWarpHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
