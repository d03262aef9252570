/*
 * Holds just a constructor, so this element leaves StyleData and the shape unchanged here.
 */
package com.tf.show.filter.drawingml.im;


/**
 * The top bevel of a 3-D shape (bevelT). Not read yet: the element and what its children leave are passed over.
 */
final class BevelTopHandler
  extends ElementHandler
{
  public BevelTopHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
