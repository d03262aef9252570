/*
 * Has only a constructor, so meeting this element changes neither StyleData nor the shape through
 * this class.
 */
package com.tf.show.filter.drawingml.im;


/**
 * A picture's opacity (alphaModFix amt). Not read yet: the element and what its children leave are passed over.
 */
final class AlphaModFixHandler
  extends ElementHandler
{
  public AlphaModFixHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
