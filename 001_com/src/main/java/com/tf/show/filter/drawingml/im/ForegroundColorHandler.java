package com.tf.show.filter.drawingml.im;


/**
 * The foreground colour of a pattern fill (fgClr). Not read yet: the element and what its children leave are passed over.
 */
final class ForegroundColorHandler
  extends ElementHandler
{
  public ForegroundColorHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
