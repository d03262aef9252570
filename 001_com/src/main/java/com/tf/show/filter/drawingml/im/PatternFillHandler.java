package com.tf.show.filter.drawingml.im;


/**
 * A pattern fill (pattFill). Not read yet: the element and what its children leave are passed over.
 */
final class PatternFillHandler
  extends ElementHandler
{
  public PatternFillHandler(DrawingMLSaxHandler saxHandler)
  {
    super(saxHandler, new String[0]);
  }
}
