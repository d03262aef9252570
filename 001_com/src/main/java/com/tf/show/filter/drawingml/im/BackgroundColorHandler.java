package com.tf.show.filter.drawingml.im;


/**
 * The background colour of a pattern fill (bgClr). Not read yet: the element and what its children leave are passed over.
 */
final class BackgroundColorHandler
  extends ElementHandler
{
  public BackgroundColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
