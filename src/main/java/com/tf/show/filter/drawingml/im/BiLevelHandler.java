/*
 * Has only a constructor; nothing in this class reads the element or changes shared state.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A picture turned to black and white at a threshold (biLevel). Not read yet: the element and what its children leave are passed over.
 */
final class BiLevelHandler
  extends ElementHandler
{
  public BiLevelHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
