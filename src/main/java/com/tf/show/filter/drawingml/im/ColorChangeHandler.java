/*
 * Has only a constructor, so the picture's colours are not changed by this class.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A picture colour made transparent (clrChange). Not read yet: the element and what its children leave are passed over.
 */
final class ColorChangeHandler
  extends ElementHandler
{
  public ColorChangeHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
